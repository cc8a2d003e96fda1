/*
 * Prepares the application object for each Robolectric test before the real start code runs. It
 * clears the cached singleton of five managers by reflection, gives the host package a signature,
 * and then hands over to TVGameApplication.onCreate.
 */
package com.baidu.tvgame;

import com.baidu.tvgame.business.BusinessManager;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.download.DownloadFileManager;

import android.content.pm.Signature;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests and the start get it: Robolectric takes Test + the manifest's Application.
 * Robolectric keeps statics from one test to the next while each test has a new application,
 * database and files, so the managers' singletons are dropped before the app starts and opens them
 * again on this test's database. The host's package gets a signature, as every installed package
 * has on a device (the installed-games table reads it).
 */
public class TestTVGameApplication extends TVGameApplication {

    @Override
    public void onCreate() {
        for (Class<?> type : new Class<?>[] { DatabaseManager.class, DownloadFileManager.class,
                TVGameManager.class, BusinessManager.class, GamepadKeymapManager.class }) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                // Passing null as the target works only for a static field, so each listed class
                // must declare a static field named instance. A missing field fails the run
                // through the AssertionError.
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] { new Signature("0a0b0c") };
        // This call must come last, so the start code builds its managers only after the old
        // singletons are cleared and the signature is in place.
        super.onCreate();
    }
}
