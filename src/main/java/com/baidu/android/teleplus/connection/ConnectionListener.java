package com.baidu.android.teleplus.connection;

import com.baidu.android.teleplus.device.DeviceInfo;

/**
 * Connection Event Listener
 */
public interface ConnectionListener {

    /**
     * Connected Callback
     * 
     * @param sc connection
     */
    void onConnected(Connection sc);

    /**
     * Progress Callback
     * 
     * @param sc connection
     */
    void onProgress(Connection sc, int progress, int bytes);

    /**
     * Device Info Update
     * 
     * @param info Device Info
     */
    void onDeviceInfo(Connection sc, DeviceInfo info);

    /**
     * Disconnected Callback
     * 
     * @param sc connection
     */
    void onDisconnected(Connection sc);

    /**
     * Closed Callback
     * 
     * @param sc connection
     */
    void onClosed(Connection sc);
}
