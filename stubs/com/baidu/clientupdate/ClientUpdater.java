package com.baidu.clientupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's client-update SDK (not served by any registry), with the members the
 * app's UpdateMananger calls. The SDK asks an update server whether a newer build of the app
 * exists. The maker's server can't be had: the stand-in asks the one that the "server_url"
 * setting of its PREFS preferences names (the content-server stand-in's clientupdate/latest
 * route), off the main thread. showUpdateTip shows the tip for an update it found, as a plain
 * dialog.
 */
public final class ClientUpdater {

    /** The preferences that hold the update server's address ("server_url"). */
    public static final String PREFS = "clientupdate";

    public interface UpdateListener {
        /** The newer version found, or null when there is none. */
        void onResult(UpdateInfo info);
    }

    /**
     * Asks the update server for the newest version of the app's package, and calls the listener
     * on the main thread: with that version when its code is above the installed one, with null
     * otherwise or on any error.
     */
    public static void checkUpdate(final Context context, boolean manual, final UpdateListener listener) {
        final Context app = context.getApplicationContext();
        new Thread("clientupdate") {
            @Override
            public void run() {
                UpdateInfo info = null;
                try {
                    info = newerVersion(app);
                } catch (Exception e) {
                    Log.w("clientupdate", "check failed: " + e);
                }
                final UpdateInfo result = info;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }.start();
    }

    private static UpdateInfo newerVersion(Context context) throws Exception {
        String server = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("server_url", "");
        String packageName = context.getPackageName();
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "clientupdate/latest?package="
                + URLEncoder.encode(packageName, "UTF-8")).openConnection();
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (answer.getInt("errno") != 0) {
                return null;
            }
            JSONObject latest = answer.getJSONObject("data");
            long installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            long code = latest.getLong("version_code");
            return code > installed ? new UpdateInfo(latest.getString("version_name"), code) : null;
        } finally {
            connection.disconnect();
        }
    }

    public static void showUpdateTip(Context context, UpdateInfo info, DialogInterface.OnKeyListener keyListener) {
        new AlertDialog.Builder(context).setMessage("Version " + info.versionName + " (" + info.versionCode
                + ") of the game centre is available.").setOnKeyListener(keyListener).show();
    }
}
