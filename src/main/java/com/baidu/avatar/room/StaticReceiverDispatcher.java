/*
 * Host BroadcastReceiver that forwards each broadcast to the plugin receiver stored in
 * plugin.staticReceivers under the intent's exact action, calling that receiver's onReceive
 * directly.
 */
package com.baidu.avatar.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.avatar.log.Logger;

/**
 * 接收注册在AndroidManifest的广播消息，按action直接分发给对应插件接收者的onReceive方法
 */
public final class StaticReceiverDispatcher extends BroadcastReceiver {

    private PluginApk plugin;

    public StaticReceiverDispatcher(final PluginApk plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        Logger.info("RoomCustomReceiver", "getIntent: " + intent.getAction());

        // Broadcasts are dropped without delivery when no receivers are registered, when the
        // action is empty, or when no receiver matches the action.
        if (plugin.staticReceivers == null || plugin.staticReceivers.size() == 0) {
            return;
        }
        Logger.info("xxxreceiver", "dispatchStaticBroadcast " + intent.getAction());
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        BroadcastReceiver receiver = (BroadcastReceiver) plugin.staticReceivers.get(action);
        if (receiver != null) {
            // The plugin's actions were registered and sent with ".bdtv" added; it gets its own back.
            if (action.endsWith(".bdtv")) {
                // E.g. com.x.PING.bdtv reaches the plugin as com.x.PING on a copy, leaving the
                // received intent itself unchanged.
                intent = new Intent(intent).setAction(action.substring(0, action.length() - ".bdtv".length()));
            }
            // The plugin receiver gets hostContext rather than the context passed to this
            // broadcast, and runs inside this call.
            receiver.onReceive(plugin.hostContext, intent);
        }

    }

}
