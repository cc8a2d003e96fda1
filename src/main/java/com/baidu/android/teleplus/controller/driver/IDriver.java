package com.baidu.android.teleplus.controller.driver;

import android.content.Context;
import android.os.Handler;

/**
 * A source of controller input (a device driver): it reports its connection and input state to its
 * listener, and the controller service gives it a controller id while it is loaded.
 */
public interface IDriver {
    enum DeviceType {
        VIRTUAL
    }

    DeviceType getDeviceType();

    void setDeviceId(int deviceId);

    int getDeviceId();

    void init(Context context, Handler handler, Object host);

    void setListener(IDeviceListener listener);

    IDeviceListener getListener();

    /**
     * The same as setListener, as the controller service calls it.
     */
    void setDeviceListener(IDeviceListener listener);

    IDeviceListener.ConnectState getConnectState(int which);

    Object getHost();

    /**
     * The device object behind the driver.
     */
    Object getDevice();

    int getControllerId();

    void setControllerId(int controllerId);

    boolean start();

    void stop();

    void resume();

    void pause();

    IDeviceListener.InputState getInputState();
}
