/*
 * Checks that one broadcast to MusicControlReceiver reaches every object registered with it, each
 * through the Method it supplied. Two Player objects register onControl by reflection, and an
 * explicit intent carrying a command extra is broadcast. Once the main looper is idled, each
 * player must have seen "pause" exactly once. The static receivers collection is cleared after
 * each test so registrations do not carry over.
 */
package com.baidu.android.themeanimation.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicControlReceiverTest {

    public static class Player {
        final List<String> received = new ArrayList<String>();

        /**
         * Must be public for getMethod to find it; records the command extra of each delivery.
         */
        public void onControl(Bundle extras) {
            received.add(extras.getString("command"));
        }
    }

    @After
    public void unregister() {
        MusicControlReceiver.receivers.clear();
    }

    @Test
    public void broadcastReachesEachRegisteredListener() throws Exception {
        Player first = new Player();
        Player second = new Player();
        MusicControlReceiver.register(first, Player.class.getMethod("onControl", Bundle.class));
        MusicControlReceiver.register(second, Player.class.getMethod("onControl", Bundle.class));

        Application app = RuntimeEnvironment.getApplication();
        // Explicit intent aimed at the receiver class; delivery happens when the main looper
        // idles.
        app.sendBroadcast(new Intent(app, MusicControlReceiver.class).putExtra("command", "pause"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[pause]", first.received.toString());
        assertEquals("[pause]", second.received.toString());
    }
}
