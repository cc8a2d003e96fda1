/*
 * Answers app queries about gamepads and reports one combined connected flag to a status listener.
 * Virtual gamepad data comes as string properties from the ControllerClient, keyed by PROP ordinal
 * plus an index argument. Names and support checks go to the ConfigManager singleton, and USB data
 * to the UsbStatusDetector singleton. The reported status is true when a USB gamepad is connected
 * or virtual gamepads are active. USB changes reach it through usbListener once a listener is set,
 * and controller-count changes arrive through updateGamepadNum.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import android.view.InputDevice;

import com.baidu.android.teleplus.controller.sdk.ControllerClient;
import com.baidu.android.teleplus.controller.sdk.ControllerProp;
import com.baidu.android.teleplus.controller.sdk.service.TeleplusService;
import com.baidu.android.teleplus.util.Logger;
import com.baidu.android.teleplus.controller.utils.StackTraces;

import java.util.Collection;

public class GamepadUtil {
    /**
     * Static, so shared by every instance; only updateGamepadNum sets it.
     */
    private static boolean gamepadActive = false;
    private ControllerClient propertyStore;
    private IGamepadStatusListener statusListener;

    private int gamepadNum = 0;
    /**
     * Registered with the USB detector only while a status listener is set, so USB changes trigger
     * a status report only then.
     */
    private UsbStatusDetector.StatusListener usbListener = new UsbStatusDetector.StatusListener() {
        @Override
        public void onStatusChanged() {
            updateGamepadStatus();
        }
    };

    public GamepadUtil(ControllerClient propertyStore) {
        this.propertyStore = propertyStore;
    }

    /**
     * get gamepad name
     * 
     * @param device
     * @return gamepad name
     */
    public String getGamepadName(InputDevice device) {
        return ConfigManager.getInstance().getDeviceName(device);
    }

    public Collection getUsbGamepadList() {
        return UsbStatusDetector.getInstance().getCompatibleDevices();
    }

    /**
     * get virtual gamepad evdev id by index
     * 
     * @param index
     * @return evdev id
     */
    public int getVirtualGamepadEvdevId(int index) {
        // Returns 0 when there is no property store or the property is not a number; a null
        // property also ends here, as Integer.valueOf(null) throws NumberFormatException.
        int id = 0;
        if (propertyStore != null) {
            try {
                id = Integer.valueOf(propertyStore.getStringProp(
                        ControllerProp.PROP.VIRTUAL_GAMEPAD_EVDEV_ID.ordinal(),
                        String.valueOf(index)));
            } catch (NumberFormatException e) {
            }
        }
        return id;
    }

    /**
     * get info of all virtual gamepads
     */
    public String getVirtualGamepadInfo() {
        if (propertyStore != null) {
            return propertyStore.getStringProp(ControllerProp.PROP.VIRTUAL_GAMEPAD_INFO.ordinal(),
                    null);
        }
        return null;
    }

    /**
     * get virtual gamepad info by index
     * 
     * @param index
     * @return gamepad info
     */
    public String getVirtualGamepadInfo(int index) {
        if (propertyStore != null) {
            return propertyStore.getStringProp(ControllerProp.PROP.VIRTUAL_GAMEPAD_INFO.ordinal(),
                    String.valueOf(index));
        }
        return null;
    }

    /**
     * get gamepad num from dispatcher
     */
    public int getVirtualGamepadNum() {
        return gamepadNum;
    }

    public void setGamepadStatusListener(IGamepadStatusListener listener) {
        // Registers with the USB detector for a non-null listener; null unregisters it.
        statusListener = listener;
        if (statusListener != null) {
            UsbStatusDetector.getInstance().addListener(usbListener);
        } else {
            UsbStatusDetector.getInstance().removeListener(usbListener);
        }
    }

    public void stop() {
        TeleplusService.getInstance().stop();
        // Unregisters only while a status listener is set, matching when setGamepadStatusListener
        // registered it.
        if (statusListener != null) {
            UsbStatusDetector.getInstance().removeListener(usbListener);
        }
    }

    public boolean support(InputDevice device) {
        return ConfigManager.getInstance().isSupportedDevice(device);
    }

    public void updateGamepadNum(String num) {
        try {
            int newNum = Integer.parseInt(num);
            int oldNum = gamepadNum;
            gamepadNum = newNum;
            // The stored count always changes, but status is recomputed only when it crosses zero:
            // 0 to 2 sets gamepadActive true and reports, 2 to 3 returns early, and 3 to 0 sets it
            // false and reports.
            if (gamepadNum == oldNum || (gamepadNum > 0 && oldNum > 0)) {
                return;
            }
            gamepadActive = gamepadNum != 0;
            updateGamepadStatus();
        } catch (NumberFormatException e) {
            // Non-numeric text leaves the stored count unchanged.
            Logger.error(StackTraces.format(e));
        }
    }

    public void updateGamepadStatus() {
        if (statusListener == null) {
            return;
        }
        if (UsbStatusDetector.getInstance().isConnected() || gamepadActive) {
            statusListener.onGamepadStatusChange(true);
        } else {
            statusListener.onGamepadStatusChange(false);
        }
    }
}
