/*
 * Records what happens to the game screen, both in logcat and in a text view. GameService and
 * GameReceiver write into the view through the static show, using the most recently created
 * activity.
 */
package com.example.samplegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * A stand-in game: shows its title and a line for each thing that happens to it (the keys it
 * gets, its service starting, its receiver's broadcast).
 */
public class GameActivity extends Activity {

    /**
     * Set in onCreate and never cleared. Before any activity exists, show writes to logcat only.
     */
    static GameActivity current;

    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        log = (TextView) findViewById(R.id.log);
        current = this;
        // The service is started on every onCreate, so each creation leads to a "service started"
        // line and a ping.
        startService(new Intent(this, GameService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the default handling so the activity can still close. Every other key is
        // consumed and logged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        show("key " + keyCode);
        return true;
    }

    static void show(String line) {
        Log.i("SampleGame", line);
        if (current != null) {
            current.log.append(line + "\n");
        }
    }
}
