/*
 * Checks that the SD card receiver updates stored downloads on unmount and on mount. Rows are
 * inserted through the DAO with a card placement, and the receiver is called directly with each
 * media intent. The broadcast the app passes on is read back from the shadow application. state()
 * renders a row as its card placement and its status, so one string covers both fields.
 */
package com.baidu.tvgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.dao.DownloadDao;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final DownloadDao dao = DatabaseManager.getInstance().getSession().getDownloadDao();

    /**
     * Inserts a download whose path and temp path lie under a card folder in the app's files;
     * status and placement come from the caller, and the other fields are fixed.
     */
    private long insert(String name, int status, String place) {
        File dir = new File(app.getFilesDir(), "card");
        return dao.insert(new Download(null, name, "http://host/" + name, new File(dir, name).getPath(), "TVGame",
                0L, 10L, 0L, name, "", true, status, "", new File(dir, "tmp/" + name).getPath(), place));
    }

    /**
     * The card's broadcast, handed to the manifest's receiver as the system does (Robolectric
     * registers manifest receivers by action only, so a broadcast with data would miss it), and
     * the SD change that the app sends on.
     */
    private int send(String action) {
        new SdReceiver().onReceive(app, new Intent(action, Uri.parse("file:///mnt/sdcard")));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The receiver runs synchronously, so the last broadcast recorded is the one it just
        // passed on.
        Intent change = sent.get(sent.size() - 1);
        assertEquals("com.baidu.tvgame.SDCARD_CHANGE", change.getAction());
        return change.getIntExtra("sdcard_status", 0);
    }

    private String state(long id) {
        Download row = dao.load(id);
        return row.getIsSDcard() + " " + row.getStatus();
    }

    @Test
    public void unmountMarksCardDownloadsMissingAndMountBringsBackThoseStillThere() throws Exception {
        long done = insert("racer.apk", 3, "SDCARD_HASFILE");
        long partial = insert("rally.apk", 1, "SDCARD_HASFILE");
        long internal = insert("tennis.apk", 3, "SDCARD_NOT");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(2, send(Intent.ACTION_MEDIA_UNMOUNTED));
        assertEquals("SDCARD_NOFILE 4", state(done));
        assertEquals("SDCARD_NOFILE 4", state(partial));
        assertEquals("SDCARD_NOT 3", state(internal));

        // The card comes back with the finished file on it; the partial one is gone.
        File apk = new File(dao.load(done).getPath());
        // Only the finished download's file is created before mounting, so the mount finds it
        // while the partial download stays missing.
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, send(Intent.ACTION_MEDIA_MOUNTED));
        assertEquals("SDCARD_HASFILE 3", state(done));
        assertEquals("SDCARD_NOFILE 4", state(partial));
    }
}
