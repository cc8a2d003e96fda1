package com.baidu.tvgame.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.UpdateInfo;

import contentserver.ContentServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManangerTest {

    /** The manual check, as the Settings page's box runs it, once the SDK's worker has answered. */
    private static List<Intent> checkUpdate(Application app) throws InterruptedException {
        shadowOf(app).clearBroadcastIntents();
        UpdateMananger.INSTANCE.doManualCheckUpdate(new Handler(Looper.getMainLooper()));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("clientupdate".equals(thread.getName())) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void manualCheckBroadcastsOnlyAVersionNewerThanTheInstalledOne() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ClientUpdater.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        try {
            List<Intent> sent = checkUpdate(app);
            assertEquals(1, sent.size());
            assertEquals("action_bdc_update_msg", sent.get(0).getAction());
            assertEquals("1.1", ((UpdateInfo) sent.get(0).getSerializableExtra("intent_extra_update_info")).versionName);

            // The catalog's version 2 is installed already.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
            assertTrue(checkUpdate(app).isEmpty());
        } finally {
            server.stop();
        }
    }
}
