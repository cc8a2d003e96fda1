/*
 * An empty Service subclass with no work of its own, giving this slot a class to create.
 */
package com.baidu.avatar.room;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Host service slot 2 (manifest, process ":navi"). In the room process PluginClassLoader hands
 * out a proxy of the plugin service mapped to this slot in its place.
 */
public class RoomService2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
