/*
 * Logs its start and broadcasts PING on every start command. START_NOT_STICKY means the system
 * does not restart it after it is killed. Binding is not offered.
 */
package com.example.samplegame;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Says it started and pings the game's receiver. */
public class GameService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GameActivity.show("service started");
        sendBroadcast(new Intent(GameReceiver.PING));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
