/*
 * A lazy singleton: the first getInstance builds it from the application context, reading the
 * android id, package info and display metrics once. Later changes, such as a new screen size, are
 * not seen while the instance lives.
 */
package com.baidu.tvgame.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.tvgame.TVGameApplication;

/**
 * The app's identity as the server sees it: the device's id (cuid), the user agent (screen size,
 * Android release and app version), the channel it was shipped through (from and cfrom), and the
 * installed version. Read once, from the application.
 */
public final class AppConfig {

    /** The channel of this build. */
    private static final String CHANNEL = "default";

    /**
     * Guarded by the synchronized getInstance, so only one instance is built.
     */
    private static AppConfig instance = null;

    private final String cuid;
    private final String ua;
    private int versionCode;
    private String version = "";

    private AppConfig(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null or empty id becomes "0".
        cuid = TextUtils.isEmpty(androidId) ? "0" : androidId;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // versionCode and version keep their initial values if the lookup throws.
            versionCode = info.versionCode;
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // an installed app always finds itself
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1920x1080 device on release 4.4 with versionName 2.1 gives
        // "1920_1080_android_4.4_2.1"; the pixel sizes follow the orientation at creation.
        ua = metrics.widthPixels + "_" + metrics.heightPixels + "_android_"
                + android.os.Build.VERSION.RELEASE + "_" + version;
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(TVGameApplication.getApplication());
        }
        return instance;
    }

    public String getCuid() {
        return cuid;
    }

    public String getUa() {
        return ua;
    }

    /**
     * from, cfrom and channel all return the same constant.
     */
    public String getFrom() {
        return CHANNEL;
    }

    public String getCfrom() {
        return CHANNEL;
    }

    public String getChannel() {
        return CHANNEL;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }
}
