/*
 * A started service that polls on a Handler. onCreate posts the check at once, each run
 * reschedules itself a minute later, and onDestroy removes it. lastPackage carries the front
 * package from one run to the next, so only a change counts as a launch.
 */
package com.baidu.tvgame.business;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.device.ValueUtils;

import java.util.List;

/**
 * How often and how long the installed games are played. Once a minute it looks at the task in
 * front; when that is an installed game (type 100) it stamps the game's last run, adds the minute
 * to its play time and counts a launch when the game was not in front at the previous look. The
 * recently-played and installed screens read these columns; sandbox games get theirs when they
 * are started (ValueUtils.startGame).
 */
public class FreqStatisticService extends Service {

    /**
     * 60000 ms, used both as the polling delay and as the time credited per check, so totalTimes
     * is in milliseconds.
     */
    private static final long INTERVAL = 60 * 1000;

    private Handler handler;

    private String lastPackage;

    private Runnable check = new Runnable() {
        @Override
        public void run() {
            ActivityManager.RunningTaskInfo top = ValueUtils.getTopTask(FreqStatisticService.this);
            // Null when there is no task or no base activity; the update is skipped, but
            // lastPackage still takes the null.
            String packageName = top == null || top.baseActivity == null ? null : top.baseActivity.getPackageName();
            if (packageName != null) {
                AppInfoDao dao = DatabaseManager.getInstance().getSession().getAppInfoDao();
                List<AppInfo> games = dao.queryBuilder().where(AppInfoDao.Properties.packageName.eq(packageName),
                        AppInfoDao.Properties.isInstall.eq(true), AppInfoDao.Properties.gameType.eq(100)).list();
                if (games.size() > 0) {
                    AppInfo game = games.get(0);
                    game.setLastRun(System.currentTimeMillis());
                    // A null total counts as 0; 120000 becomes 180000.
                    game.setTotalTimes((game.getTotalTimes() == null ? 0 : game.getTotalTimes()) + INTERVAL);
                    if (!packageName.equals(lastPackage)) {
                        game.setLaunchCounts((game.getLaunchCounts() == null ? 0 : game.getLaunchCounts()) + 1);
                    }
                    dao.update(game);
                }
            }
            // Set on every run, game or not, so leaving a game for one check and returning counts
            // as a new launch.
            lastPackage = packageName;
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread that runs onCreate, so the checks and database writes run
        // there.
        handler = new Handler();
        handler.post(check);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so a service the system kills is recreated and onCreate starts the loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
