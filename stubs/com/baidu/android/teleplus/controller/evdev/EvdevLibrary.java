package com.baidu.android.teleplus.controller.evdev;

/**
 * Stand-in for the evdev/uinput native library, which needs /dev/uinput and a system or root
 * process. Here it is neither supported nor enabled, so input goes to the SDK's listeners.
 */
public class EvdevLibrary {
    public static boolean isSupported() {
        return false;
    }

    public static boolean isEnabled() {
        return false;
    }

    /**
     * The name prefix of the input devices that the library creates.
     */
    public static String getTag() {
        return "teleplus-evdev";
    }
}
