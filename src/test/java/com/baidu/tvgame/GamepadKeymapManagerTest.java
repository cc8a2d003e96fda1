/*
 * Tests the per-pad key map store. The first test saves a map that swaps A and X for a USB pad,
 * refreshes the pad's status, and runs key events through a gamepad input interceptor to see the
 * translated codes reach the listener. The second test checks that the config written to shared
 * preferences covers only pads still in the USB list, while a saved map can still be read back
 * after the cache is cleared. The listener records every key code it is handed into sent.
 */
package com.baidu.tvgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.GamepadUtil;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamepadKeymapManagerTest {

    /**
     * Key codes in the order the interceptor delivered them to the listener.
     */
    private final List<Integer> sent = new ArrayList<Integer>();

    private final IInputEventListener listener = new IInputEventListener() {
        @Override
        public boolean onSDKKeyEvent(KeyEvent event) {
            sent.add(event.getKeyCode());
            return true;
        }

        @Override
        public boolean onSDKGenericMotionEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSDKTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSDKStateEvent(StateEvent event) {
            return false;
        }
    };

    @Test
    public void savedKeyMapChangesWhatKeyEventTranslatorSends() {
        // Id 42 matches the device id that the key events below carry.
        final InputDevice pad = new InputDevice.Builder().setId(42).setName("Pad").setVendorId(0x54c)
                .setProductId(0x5c4).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        // The USB pad as the gamepad SDK lists it.
        GamepadUtil pads = new GamepadUtil(null) {
            @Override
            public Collection getUsbGamepadList() {
                return Collections.singletonList(pad);
            }

            @Override
            public boolean support(InputDevice device) {
                return false;
            }
        };
        GamepadKeymapManager manager = GamepadKeymapManager.getInstance();
        manager.refreshGamepadStatus(pads);
        assertEquals("none", manager.getStatus(pad));

        // The settings screen asks for each key in turn; on this pad X was pressed for A and A for X.
        SparseIntArray keyMap = new SparseIntArray();
        // Starts from the identity map over every key the manager asks for, then swaps A and X, so
        // only those two keys differ.
        for (int code : manager.keyValueArray) {
            keyMap.put(code, code);
        }
        keyMap.put(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_X);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_A);
        // The map is saved for this pad, and the config is written for the listed pads; only after
        // both does a refreshed status report a saved map.
        manager.saveKeyMap(pad, keyMap);
        manager.saveConfigPref(pads);
        manager.refreshGamepadStatus(pads);
        assertEquals("setted", manager.getStatus(pad));

        InputInterceptor interceptor = new InputInterceptor(RuntimeEnvironment.getApplication(), listener);
        try {
            // reloadCustomKeymap makes the interceptor pick up the map saved above before any key
            // is sent.
            interceptor.reloadCustomKeymap();
            for (int code : new int[] { KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B }) {
                long now = SystemClock.uptimeMillis();
                KeyEvent event = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, 42, 0, 0,
                        InputDevice.SOURCE_GAMEPAD);
                // Attaches the pad to the event, so getDevice returns the USB pad itself and not
                // just its id.
                shadowOf(event).setDevice(pad);
                interceptor.dispatchKeyEvent(event);
            }
        } finally {
            // finish releases the interceptor even when a dispatch throws.
            interceptor.finish();
        }
        // Pressing X, A and B gives 96, 99 and 97. X was the key pressed for A, so it sends
        // BUTTON_A (96); A sends BUTTON_X (99); B, mapped to itself, stays 97.
        assertEquals("[96, 99, 97]", sent.toString());
    }

    @Test
    public void keyMapIsPublishedOnlyForItsOwnPadAndAPartOneIsReadBackAfterARestart() throws Exception {
        final InputDevice pad = new InputDevice.Builder().setId(42).setName("Pad").setVendorId(0x54c)
                .setProductId(0x5c4).setSources(InputDevice.SOURCE_GAMEPAD).build();
        InputDevice other = new InputDevice.Builder().setId(43).setName("Other").setVendorId(0x45e)
                .setProductId(0x28e).setSources(InputDevice.SOURCE_GAMEPAD).build();
        GamepadKeymapManager manager = GamepadKeymapManager.getInstance();
        SparseIntArray keyMap = new SparseIntArray();
        keyMap.put(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_X);
        keyMap.put(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_A);
        // The map is saved for the other pad only, and the list passed to saveConfigPref then
        // leaves that pad out.
        manager.saveKeyMap(other, keyMap);

        // The other pad is unplugged; its map stays cached but is no map of the pad still there.
        manager.saveConfigPref(new GamepadUtil(null) {
            @Override
            public Collection getUsbGamepadList() {
                return Collections.singletonList(pad);
            }
        });
        String config = RuntimeEnvironment.getApplication().getSharedPreferences("keymap_config_file",
                Context.MODE_PRIVATE).getString("keymap", "");
        // The config holds an empty array, so other's map was not written under the pad that
        // remains.
        assertEquals(config, 0, new JSONObject(config).getJSONArray("config").length());

        // Next start: the saved map of two keys is read back, the other keys as scan 0.
        manager.clearKeyMaps();
        // clearKeyMaps drops the in-memory maps, so loadKeyMap has to read the saved map back, as
        // after a restart.
        assertTrue(manager.loadKeyMap(other));
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, manager.getKeyMap(other).get(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(0, manager.getKeyMap(other).get(KeyEvent.KEYCODE_BUTTON_B));
    }
}
