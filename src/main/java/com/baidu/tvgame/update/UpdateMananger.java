/*
 * Runs update checks as a single enum instance. startAutoCheckUpdate stores the key listener that
 * showUpdateTip later hands on, so a tip shown before any automatic check passes null. Both checks
 * act only when the result is not null: the automatic one sends an empty message to the given
 * handler, and the manual one broadcasts the UpdateInfo. The boolean given to checkUpdate is the
 * only difference between the two requests.
 */
package com.baidu.tvgame.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.UpdateInfo;
import com.baidu.tvgame.TVGameApplication;

/**
 * Updates of the game centre itself, through the client-update SDK. The check at start marks the
 * "check for updates" box (message 2010) when a newer version exists. The check from that box
 * broadcasts the update ("action_bdc_update_msg", read by BaseActivity), so that the screen in
 * front shows its tip through showUpdateTip.
 */
public enum UpdateMananger {
    INSTANCE;

    private DialogInterface.OnKeyListener keyListener;

    public void startAutoCheckUpdate(final Handler handler, DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
        ClientUpdater.checkUpdate(TVGameApplication.getApplication(), false, new ClientUpdater.UpdateListener() {
            @Override
            public void onResult(UpdateInfo info) {
                if (info != null) {
                    // With no update found, nothing is sent.
                    handler.sendEmptyMessage(2010);
                }
            }
        });
    }

    public void doManualCheckUpdate(Handler handler) {
        ClientUpdater.checkUpdate(TVGameApplication.getApplication(), true, new ClientUpdater.UpdateListener() {
            @Override
            public void onResult(UpdateInfo info) {
                if (info != null) {
                    Intent intent = new Intent("action_bdc_update_msg");
                    intent.putExtra("intent_extra_update_info", info);
                    // Sent with the app's broadcast permission, so only receivers that hold it get
                    // the update.
                    TVGameApplication.getApplication().sendBroadcast(intent,
                            TVGameApplication.APP_BROADCAST_PERMISSION);
                }
            }
        });
    }

    public void showUpdateTip(Context context, UpdateInfo info) {
        ClientUpdater.showUpdateTip(context, info, keyListener);
    }
}
