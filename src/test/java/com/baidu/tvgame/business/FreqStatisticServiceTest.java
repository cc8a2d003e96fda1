/*
 * Checks that FreqStatisticService records play of an installed game. An AppInfo row marks the
 * package as an installed game of type 100, and ActivityManager's shadow reports that package's
 * task as both the recent and the running task. After the service is created and a minute of
 * main-looper time passes, the row is reloaded and its last-run time, launch count and total time
 * are checked.
 */
package com.baidu.tvgame.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreqStatisticServiceTest {

    @Test
    public void anInstalledGameInFrontGetsItsLaunchAndItsMinutes() {
        AppInfoDao dao = DatabaseManager.getInstance().getSession().getAppInfoDao();
        AppInfo racer = new AppInfo();
        racer.setPackageName("com.example.game.nightracer");
        racer.setGameType(100);
        racer.setIsInstall(true);
        long id = dao.insert(racer);
        // The game is the task in front.
        ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
        // The recent and running entries both carry id 5, so they describe the same task, whose
        // baseActivity names the game's package.
        recent.id = 5;
        ActivityManager.RunningTaskInfo running = new ActivityManager.RunningTaskInfo();
        running.id = 5;
        running.baseActivity = new ComponentName("com.example.game.nightracer", "Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setRecentTasks(Collections.singletonList(recent));
        shadowOf(am).setTasks(Collections.singletonList(running));

        Robolectric.buildService(FreqStatisticService.class).create();
        // Advances the main looper's clock by one minute, running every message the service
        // schedules in that span without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        // Clearing the session's identity cache makes load read the row back from the database
        // instead of returning the object inserted above.
        DatabaseManager.getInstance().getSession().clear();
        AppInfo played = dao.load(id);
        assertTrue(played.getLastRun() > 0);
        assertEquals(Integer.valueOf(1), played.getLaunchCounts());
        // 2 * 60 * 1000 is 120000 ms, the total the service's own accounting must reach after one
        // simulated minute.
        assertEquals(Long.valueOf(2 * 60 * 1000), played.getTotalTimes());
    }
}
