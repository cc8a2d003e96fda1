/*
 * Writes a line to the game screen when it receives the PING action, and ignores every other
 * action.
 */
package com.example.samplegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The game's manifest receiver. */
public class GameReceiver extends BroadcastReceiver {

    static final String PING = "com.example.samplegame.PING";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PING.equals(intent.getAction())) {
            GameActivity.show("broadcast received");
        }
    }
}
