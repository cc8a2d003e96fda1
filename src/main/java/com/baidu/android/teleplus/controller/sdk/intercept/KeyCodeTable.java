package com.baidu.android.teleplus.controller.sdk.intercept;

import android.view.KeyEvent;

/**
 * Key codes by name, as KeyEvent.keyCodeToString writes them in the key maps ("KEYCODE_BUTTON_A",
 * or the number of a code that has no name).
 */
public class KeyCodeTable {

    /**
     * The key code of the name, 0 when the name is unknown.
     */
    public static int codeOf(String name) {
        return name == null ? 0 : KeyEvent.keyCodeFromString(name);
    }
}
