/*
 * Resources over the plugin's AssetManager, built in PluginApk.loadPlugin with the host's display
 * metrics and configuration; getLayout only delegates to the base implementation.
 */
package com.baidu.avatar.room;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;

final class PluginResources extends Resources {

    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public final XmlResourceParser getLayout(int id) {

        return super.getLayout(id);
    }

}
