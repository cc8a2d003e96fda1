package com.baidu.tvgame;

import android.app.Application;

import com.baidu.frontia.FrontiaApplication;

/**
 * NOT JOINED YET: a temporary stand-in for src/main/java/com/baidu/tvgame/TVGameApplication.java,
 * which needs the teleplus, avatar and app-core parts to compile. It keeps only getApplication(),
 * which the data and network layer calls. The app-core issue deletes this file when it joins the
 * real one (the build then fails on the duplicate class until it does).
 */
public class TVGameApplication extends FrontiaApplication {

    private static Application instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application getApplication() {
        return instance;
    }
}
