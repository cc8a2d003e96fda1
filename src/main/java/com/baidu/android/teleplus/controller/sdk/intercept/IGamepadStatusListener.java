package com.baidu.android.teleplus.controller.sdk.intercept;

/**
 * Told whether any gamepad (USB or virtual) is connected.
 */
public interface IGamepadStatusListener {
    void onGamepadStatusChange(boolean connected);
}
