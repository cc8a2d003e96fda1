/*
 * Stub activity that finishes itself as soon as onCreate runs; PluginClassLoader serves a proxy of
 * a plugin activity under this class name instead.
 */
package com.baidu.avatar.room;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.android.teleplus.debug.LogEx;

public class RoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogEx.enter();
        super.onCreate(savedInstanceState);

        finish();

    }

    @Override
    protected void onDestroy() {
        LogEx.enter();
        super.onDestroy();
    }
}
