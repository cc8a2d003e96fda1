package com.baidu.clientupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.clientupdate.c.c;

/**
 * Stand-in for the maker's client-update SDK (not served by any registry), with the members the
 * app's UpdateMananger calls. The SDK asks the maker's update server whether a newer build of the
 * app exists; that server can't be had, so a check always answers "none" (the listener gets null).
 * showUpdateTip shows the tip for an update the SDK reported, as a plain dialog.
 */
public final class ClientUpdater {

    public interface UpdateListener {
        /** The newer version found, or null when there is none. */
        void onResult(c info);
    }

    public static void checkUpdate(Context context, boolean manual, UpdateListener listener) {
        listener.onResult(null);
    }

    public static void showUpdateTip(Context context, c info, DialogInterface.OnKeyListener keyListener) {
        new AlertDialog.Builder(context).setMessage("A new version of the game centre is available.")
                .setOnKeyListener(keyListener).show();
    }
}
