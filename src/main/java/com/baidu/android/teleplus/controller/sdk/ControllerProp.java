/*
 * Lists the property ids exchanged with the controller service. Each id travels as the constant's
 * ordinal, so reordering the constants changes the numbers used.
 */
package com.baidu.android.teleplus.controller.sdk;

/**
 * Controller属性
 * 
 */
public class ControllerProp {
    /**
     * 支持的控制台属性
     */
    public enum PROP {
        /**
         * 无效的属性
         */
        INVALID,

        /**
         * Controller的数目
         */
        CONTROLLER_NUM,

        /**
         * 已加载的Virtual Gamepad（或游戏）的信息
         */
        VIRTUAL_GAMEPAD_INFO,

        /**
         * 判断Service是否连接上
         */
        TELEPLUS_SERVICE_BINDED,

        /**
         * 当前活动的虚拟手柄的evdev id
         */
        VIRTUAL_GAMEPAD_EVDEV_ID;

        /**
         * Only ordinal 1 maps back to CONTROLLER_NUM. Any other number, including 3 for
         * TELEPLUS_SERVICE_BINDED, gives INVALID.
         */
        public static PROP from(int i) {
            if (CONTROLLER_NUM.ordinal() == i)
                return CONTROLLER_NUM;
            return INVALID;
        }
    }
}
