/*
 * A Runnable that does the app's startup work and reports back through the given handler. Cached
 * home data and, when cache mode is 1, game categories are read from files, with bundled assets as
 * fallback, and posted as messages 2005 and 2006. After that it starts update checks, registers
 * receivers, sends message 2004, requests both data sets from the network through the given
 * listeners, syncs installed apps, loads business config, hands the handler to TVGameManager and
 * restarts downloads, in that order.
 */
package com.baidu.tvgame;

import android.content.DialogInterface;
import android.os.Handler;

import com.baidu.tvgame.business.BusinessManager;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.debug.CacheConfig;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.GameCategory;
import com.baidu.tvgame.protocol.data.HomeData;
import com.baidu.tvgame.protocol.impl.GameCategoryTask;
import com.baidu.tvgame.protocol.impl.HomeDataTask;
import com.baidu.tvgame.update.UpdateMananger;

import java.io.IOException;
import java.io.InputStream;

public class InitTask implements Runnable
{
    private Handler handler;

    private HttpListener<HomeData> homeListener;

    private HttpListener<GameCategory> categoryListener;

    private DialogInterface.OnKeyListener keyListener;

    public InitTask(Handler handler, HttpListener<HomeData> homeListener,
            HttpListener<GameCategory> categoryListener, DialogInterface.OnKeyListener keyListener)
    {
        this.handler = handler;
        this.homeListener = homeListener;
        this.categoryListener = categoryListener;
        this.keyListener = keyListener;
    }

    @Override
    public void run()
    {
        HomeData homeData = (HomeData) ValueUtils.readFromFile(TVGameApplication.getApplication(),
                "home_data.json", HomeData.class);
        // The asset copy is used when the cached file is missing, not ok or not valid; the asset
        // result itself is only checked for null.
        if (homeData == null || !homeData.isOk() || !homeData.isValid())
        {
            try
            {
                Logger.info("InitTask", "try to load home data from assets");
                InputStream input = TVGameApplication.getApplication().getAssets()
                        .open("home_data.json");
                homeData = (HomeData) ValueUtils.readFromStream(TVGameApplication.getApplication(), input,
                        HomeData.class);
            }
            catch (IOException e)
            {
                Logger.error("InitTask", "load assets home data error " + e.getMessage());
            }
        }
        if (homeData != null)
        {
            // Posted only when some home data was read; otherwise nothing is sent and only an
            // error is logged.
            handler.sendMessage(handler.obtainMessage(2005, homeData));
        }
        else
        {
            Logger.error("InitTask", "error, can't load home data");
        }

        // Categories are loaded only in cache mode 1, and the same test gates the category network
        // request below.
        if (CacheConfig.mode == 1)
        {
            GameCategory gameCategory = (GameCategory) ValueUtils.readFromFile(
                    TVGameApplication.getApplication(), "game_category.json", GameCategory.class);
            // Unlike home data, a cached category file is not checked for validity, only for being
            // ok.
            if (gameCategory == null || !gameCategory.isOk())
            {
                try
                {
                    Logger.info("InitTask", "try to load game category from assets game_category.json");
                    InputStream input = TVGameApplication.getApplication().getAssets()
                            .open("game_category.json");
                    gameCategory = (GameCategory) ValueUtils.readFromStream(
                            TVGameApplication.getApplication(), input, GameCategory.class);
                }
                catch (IOException e)
                {
                    Logger.error("InitTask",
                            "load assets game category error " + e.getMessage());
                }
            }
            if (gameCategory != null)
            {
                handler.sendMessage(handler.obtainMessage(2006,
                        gameCategory));
            }
            else
            {
                Logger.error("InitTask", "error, can't load game category");
            }
        }

        if (QAConfig.debugMode)
        {
            QAConfig.loadConfig(TVGameApplication.getApplication());
        }

        UpdateMananger.INSTANCE.startAutoCheckUpdate(handler, keyListener);

        TVGameManager.getInstance().registerReceivers(TVGameApplication.getApplication());
        TVGameManager.getInstance().notifyGameCount();

        // Sent after the local data messages and before the network requests start.
        handler.sendEmptyMessage(2004);

        // Fresh home data arrives through homeListener, independently of the cached copy already
        // posted.
        new HomeDataTask(homeListener).execute();

        if (CacheConfig.mode == 1)
        {
            new GameCategoryTask(categoryListener).execute();
        }
        TVGameManager.getInstance().syncInstalledApps(TVGameApplication.getApplication());
        TVGameManager.getInstance().removeMissingSandboxApps(TVGameApplication.getApplication());

        BusinessManager.getInstance().loadConfig(handler);
        BusinessManager.getInstance().applyCachedConfig();
        
        // Any exception from setHandler is ignored, so the download cleanup below still runs.
        try
        {
            TVGameManager.getInstance().setHandler(handler);
        }
        catch(Exception e)
        {
        }
        
        // Completed tasks are cleaned before the remaining tasks are restarted.
        DownloadFileManager.getInstance().cleanCompletedTasks(
                TVGameApplication.getApplication(), null, null);
        DownloadFileManager.getInstance().restartAllTasks();
    }
}
