package com.baidu.android.teleplus.controller.driver.impl;

/**
 * Stand-in for the evdev (/dev/input) gamepad device that the controller service writes into when
 * evdev is supported. EvdevLibrary says it is not, so none is created.
 */
public class EvdevDriver {
}
