/*
 * Sets the static application instance first. Then, only when Avatar.load returns false, it reads
 * sandbox mode, sets up event tracking, builds the disk cache and the shared image loader, creates
 * the database and download managers, and turns off controller service auto-stop. It also lazily
 * creates one InputInterceptor with D-pad compatibility, which resetInterceptor drops so that the
 * next getInputInterceptor builds a new one.
 */
package com.baidu.tvgame;

import android.app.Application;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;
import com.baidu.android.teleplus.service.ServiceManager;
import com.baidu.avatar.Avatar;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.cache.CacheManager;
import com.baidu.tvgame.debug.CacheConfig;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.PreferenceUtils;
import com.baidu.tvgame.device.ThreadPools;
import com.baidu.tvgame.download.DownloadFileManager;

public class TVGameApplication extends FrontiaApplication
{
    /**
     * Null until onCreate's setup branch runs, and stays null when Avatar.load returns true.
     */
    public static ImageLoader imageLoader;

    /** The manifest's signature permission: only apps signed as this one send or receive the app's own broadcasts. */
    public static final String APP_BROADCAST_PERMISSION = "com.baidu.tvgame.permission.APP_BROADCAST";

    private static Application instance = null;

    private InputInterceptor inputInterceptor;

    public boolean ready = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.logFlow();

        // Set before anything else so that getApplication works for the singletons created below,
        // such as DatabaseManager, whose constructor reads it.
        instance = this;

        if (!Avatar.load(this))
        {
            initSandboxMode();

            EventTracker.setup();

            // The cache must exist before the image loader is built, because the loader takes
            // CacheManager.getCache().
            CacheManager.init(getCacheDir());
            imageLoader = new ImageLoader(ThreadPools.getRequestQueue(), CacheManager.getCache());

            // Called only to create the database session during startup; the returned instance is
            // not kept.
            DatabaseManager.getInstance();

            DownloadFileManager.getInstance();

            ServiceManager.setServiceAutoStop(false);
        }

        Logger.logExit();
    }

    public void resetInterceptor()
    {
        inputInterceptor = null;
    }

    public InputInterceptor getInputInterceptor()
    {
        if (inputInterceptor == null)
        {
            inputInterceptor = new InputInterceptor(this);
            inputInterceptor.addFlag(InputInterceptor.FLAG_DPAD_COMPAT);
        }
        return inputInterceptor;
    }

    public static Application getApplication()
    {
        return instance;
    }

    private void initSandboxMode()
    {
        // Reads "sandbox_mode" into sandboxMode and uses 1 when the value is unset.
        CacheConfig.sandboxMode = PreferenceUtils.getValue(getApplication(),
                "sandbox_mode",
                1);
    }
}
