/*
 * Shows a diagnostic text screen listing package name, version name and code, screen size and
 * density, SDK level, OS release, manufacturer, model and the QA server URL. Each item goes on its
 * own CRLF-terminated line in a single TextView.
 */
package com.baidu.tvgame.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;

public class DebugActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        TextView textView = (TextView) findViewById(R.id.textView1);
        textView.setText(buildDeviceInfo());
    }

    private String buildDeviceInfo() {
        StringBuilder builder = new StringBuilder();

        // getPackageInfo is the first call that can fail. If it throws, nothing has been appended
        // yet, so the error is logged and the screen shows an empty string.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            builder.append(getPackageName() + "\r\n");
            builder.append(info.versionName + "\r\n");
            builder.append(info.versionCode + "\r\n");
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Width and height are in pixels from the current display metrics, e.g. "screem:
            // 1920x1080".
            builder.append("screem: " + metrics.widthPixels + "x" + metrics.heightPixels + "\r\n");
            builder.append("density: " + metrics.density + "\r\n");
            builder.append("sdk version: " + android.os.Build.VERSION.SDK_INT + "\r\n");
            builder.append("os version: " + android.os.Build.VERSION.RELEASE + "\r\n");
            builder.append("manufacturer : " + Build.MANUFACTURER + "\r\n");
            builder.append("model: " + Build.MODEL + "\r\n");
            builder.append("server url: " + QAConfig.serverUrl + "\r\n");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("DebugActivity", "getSoftWareInfo " + e.getLocalizedMessage());
        }

        return builder.toString();
    }
}
