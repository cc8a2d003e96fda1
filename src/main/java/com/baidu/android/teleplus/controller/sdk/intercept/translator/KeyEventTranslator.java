/*
 * Remaps key codes per device from a keymap held by an InputConfigManager, which reset loads when
 * the instance is built. Lookup is by key code, and a missing or identical mapping returns the
 * event unchanged. Non-key and unsupported events pass through as they are.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.translator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.baidu.android.teleplus.controller.sdk.SdkContext;
import com.baidu.android.teleplus.controller.sdk.intercept.ConfigManager;
import com.baidu.android.teleplus.controller.sdk.intercept.InputConfigManager;
import com.baidu.android.teleplus.debug.LogEx;

/**
 * Remaps key codes per device, using a keymap string read from GAME_PACKAGE's shared preferences.
 * It only acts on key events that ConfigManager reports as supported.
 */
public class KeyEventTranslator implements EventTranslator {

    private static final String KEYMAP_PREFS_FILE = "keymap_config_file";
    private static final String KEYMAP_KEY = "keymap";
    private static final String GAME_PACKAGE = "com.baidu.tvgame";
    /**
     * Holds the parsed keymap; only reset replaces it through setConfig, so a later reset picks up
     * changes to the preferences.
     */
    private InputConfigManager keymapConfig = new InputConfigManager();

    private KeyEventTranslator() {
        // Loads the keymap once when the singleton is created.
        reset();
    }

    public static EventTranslator getInstance() {
        if (InstanceHolder.INSTANCE == null) {
            synchronized (InstanceHolder.class) {
                if (InstanceHolder.INSTANCE == null) {
                    InstanceHolder.INSTANCE = new KeyEventTranslator();
                }
            }

        }
        return InstanceHolder.INSTANCE;
    }

    @Override
    public InputEvent translate(InputEvent event) {
        LogEx.d("sdk", "custom translator receive: " + event.toString());
        if (ConfigManager.getInstance().isSupportedEvent(event) && (event instanceof KeyEvent)) {
            KeyEvent keyEvent = (KeyEvent) event;
            SparseIntArray keyMap = findKeyMap(event);
            int code = keyEvent.getKeyCode();
            // Unlike DeviceEventTranslator, the lookup uses the key code, never the scan code; no
            // keymap or no entry yields 0.
            code = keyMap == null ? 0 : keyMap.get(code);
            if (code == 0 || keyEvent.getKeyCode() == code) {
                return event;
            }
            // Only the code is replaced; the scan code and the other fields come from the input
            // event.
            keyEvent = new KeyEvent(keyEvent.getDownTime(),
                    keyEvent.getEventTime(),
                    keyEvent.getAction(),
                    code,
                    keyEvent.getRepeatCount(),
                    keyEvent.getMetaState(),
                    keyEvent.getDeviceId(),
                    keyEvent.getScanCode(),
                    keyEvent.getFlags(),
                    keyEvent.getSource()
            );
            LogEx.d("sdk", "===> custom key: " + keyEvent.toString());
            return keyEvent;
        }
        return event;
    }

    private SparseIntArray findKeyMap(InputEvent event) {
        InputDevice inputDevice = event.getDevice();
        SparseIntArray keymap = null;
        if (inputDevice != null) {
            String id = keymapConfig.getDeviceKey(inputDevice);
            keymap = keymapConfig.getKeyCodes(id);
        }
        return keymap;
    }

    @Override
    public void reset() {
        String keymap = null;
        try {
            // Without an SdkContext the keymap stays null.
            if (SdkContext.getInstance() != null) {
                // If GAME_PACKAGE is not installed, keymap stays null and setConfig still runs
                // with null.
                Context keyMapContext = SdkContext.getInstance().createPackageContext(GAME_PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
                // Reads the keymap string from the preferences file of GAME_PACKAGE; a missing key
                // gives null.
                keymap = keyMapContext != null
                        ? keyMapContext.getSharedPreferences(KEYMAP_PREFS_FILE, Context.MODE_WORLD_READABLE)
                        .getString(KEYMAP_KEY, null)
                        : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogEx.d("sdk", GAME_PACKAGE + " not exists");
        }
        // Runs on every path, so the config is replaced even when nothing was read.
        keymapConfig.setConfig(keymap);
    }

    private static class InstanceHolder {
        private static KeyEventTranslator INSTANCE = null;
    }

}
