package com.baidu.tvgame.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.PreferenceUtils;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.protocol.data.StartToast;

import contentserver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {

    private StartToast toast;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2008) {
                toast = (StartToast) msg.obj;
            }
        }
    };

    /** The covers folder holds an unpacked cover: a folder with the cover's XML at its top. */
    private static boolean coverUnpacked() {
        File[] covers = new File(StorageUtils.getBusinessDir()).listFiles();
        return covers != null && covers.length == 1 && new File(covers[0], "animation.xml").exists();
    }

    @Test
    public void configFromTheServerGivesTheToastTheSwitchesAndTheCoverOfTheSplash() throws Exception {
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.loadConfig(app);
        try {
            // As the home screen (initialize) and the start (loadConfig) do.
            BusinessManager manager = BusinessManager.getInstance();
            manager.initialize(app);
            manager.loadConfig(handler);
            for (int i = 0; i < 400 && (toast == null || !coverUnpacked()); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("Welcome to the game centre", toast.getContent());
            assertEquals(1, (int) PreferenceUtils.getValue(app, "category_display", 0));
            assertEquals(1, (int) PreferenceUtils.getValue(app, "sandbox_mode", 0));
            assertTrue(coverUnpacked());
            assertNotNull(manager.generateView(1, app));
            manager.resetAnimation();
        } finally {
            server.stop();
            QAConfig.serverUrl = "";
        }
    }
}
