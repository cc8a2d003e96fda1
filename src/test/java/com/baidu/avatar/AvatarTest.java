/*
 * Runs the sample game APK through the plugin host from start to finish under Robolectric. setUp
 * writes a copy of the APK, with native library entries, into app storage. Each test then
 * installs, runs, loads or uninstalls it through Avatar's static calls. startGame plays the room
 * process: it starts that process, loads the proxy activity class through the package's class
 * loader and drives it with an ActivityController. The controller and the room class loader are
 * kept in fields so that later steps of a test can recreate the activity, start room services or
 * reach the plugin.
 */
package com.baidu.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.avatar.room.PluginApk;
import com.baidu.avatar.util.Utils;
import com.baidu.tvgame.device.InstrumentationMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The sample game (target/game/samplegame.apk) installed, run, played and uninstalled. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AvatarHost.DexClassLoaderShadow.class, AvatarHost.ArchivePackageManagerShadow.class,
        AvatarHost.LoadedApkShadow.class, AvatarHost.InputInjectionShadow.class })
public class AvatarTest {

    // Captured when the test instance is built, before any test calls load(), so that tearDown can
    // put back the handler that load() replaces.
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;
    private File apk;
    // The class loader of the package's LoadedApk once load() has run in the room process; its
    // parent is used to probe for classes and to read the plugin.
    private ClassLoader roomLoader;
    // Kept so that a test can recreate the game activity after startGame has built it.
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As downloaded, with a native library for this device's ABI.
        apk = new File(app.getFilesDir(), "samplegame.apk");
        // Copies every entry of the built APK by name only, so each entry is written again with
        // the output stream's own settings; the native libraries are then appended after them.
        try (ZipFile in = new ZipFile("target/game/samplegame.apk");
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (ZipEntry e : java.util.Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(e.getName()));
                in.getInputStream(e).transferTo(out);
            }
            // The entry under this device's ABI holds ELF header bytes, which the install tests
            // read back from the extracted file; the x86_64 entry holds a single different byte,
            // so a match shows which entry was extracted.
            out.putNextEntry(new ZipEntry("lib/" + Build.CPU_ABI + "/libgame.so"));
            out.write(new byte[] { 0x7f, 'E', 'L', 'F' });
            out.putNextEntry(new ZipEntry("lib/x86_64/libgame.so"));
            out.write(new byte[] { 1 });
        }
    }

    @After
    public void tearDown() {
        // load() installed its exit-on-crash handler; the key injector's thread is a singleton.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        InstrumentationMgr.getInstance().release();
    }

    @Test
    public void installCachesThePackageInfoAndExtractsTheNativeLibraries() throws Exception {
        // install is expected to do two things: extract the library into the game's package
        // directory, and cache the parsed PackageInfo under the MD5 of the APK path.
        assertTrue(Avatar.install(app, apk.getPath()));

        File lib = new File(app.getDir("com.example.samplegame", 0), "lib/libgame.so");
        assertEquals("\u007fELF", new String(Files.readAllBytes(lib.toPath()), "ISO-8859-1"));
        assertNotNull(Utils.loadParcel(app, Utils.md5(apk.getPath()), "packageInfo"));
        assertEquals("1.2", PluginApk.parsePackageInfo(app, Utils.md5(apk.getPath()), apk.getPath()).versionName);
    }

    @Test
    public void aLibraryThatFailedToWriteIsExtractedOnTheNextInstall() throws Exception {
        // A folder where the library goes: its write fails, as on a full disk.
        File lib = new File(app.getDir("com.example.samplegame", 0), "lib/libgame.so");
        // mkdirs turns lib/libgame.so into a directory, so writing the library fails during this
        // install. Deleting the empty directory afterwards frees the path. The second install
        // passes only if the failed one did not record the libraries as extracted.
        lib.mkdirs();
        Avatar.install(app, apk.getPath());
        lib.delete();

        Avatar.install(app, apk.getPath());
        assertEquals("\u007fELF", new String(Files.readAllBytes(lib.toPath()), "ISO-8859-1"));
    }

    @Test
    public void uninstallRemovesTheGame() {
        Avatar.install(app, apk.getPath());

        assertTrue(Avatar.uninstall(app, apk.getPath()));

        // Checks each thing that install left: the app_ directory that getDir makes for the
        // package name, the cached PackageInfo, the extraction flag keyed by the path's MD5, and
        // the downloaded APK itself.
        assertFalse(new File(app.getApplicationInfo().dataDir, "app_com.example.samplegame").exists());
        assertEquals(null, Utils.loadParcel(app, Utils.md5(apk.getPath()), "packageInfo"));
        assertFalse(Utils.getBoolPref(app, Utils.md5(apk.getPath()) + "_hasExtractSo"));
        assertFalse(apk.exists());
    }

    @Test
    public void runOfAMissingFileStartsNothing() {
        // A path that does not exist makes run return false, and no activity intent is queued.
        assertFalse(Avatar.run(app, new File(app.getFilesDir(), "none.apk").getPath()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadOutsideTheRoomStartsTheGamepadService() {
        // In the default process, load() returns false and starts the gamepad controller service
        // instead.
        assertFalse(Avatar.load(app));
        assertEquals("com.baidu.android.teleplus.service.TelePlusService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theGameActivityRunsThroughTheProxyAndShows() throws Exception {
        Activity game = startGame();

        // The activity class loaded from the room loader extends the game's GameActivity, so the
        // superclass is the one checked.
        assertEquals("com.example.samplegame.GameActivity", game.getClass().getSuperclass().getName());
        assertTrue(texts(game).startsWith("Sample Game: press a key"));
    }

    @Test
    public void theGameRecreatedForAConfigurationChangeKeepsRunning() throws Exception {
        startGame();
        // This security manager turns a System.exit in the room process into a failed assertion.
        // Its empty checkPermission lets everything else through, including resetting the manager
        // in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new AssertionError("the room process exited");
            }
        });
        try {
            // recreate destroys and rebuilds the activity as a configuration change does; the text
            // shows that the new instance drew the game screen again.
            assertTrue(texts(controller.recreate().get()).startsWith("Sample Game: press a key"));
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void failuresReachTheGame() throws Exception {
        Activity game = startGame();

        // A probe for an optional class that neither the app nor the game has; a receiver never
        // registered.
        assertThrows(ClassNotFoundException.class,
                () -> roomLoader.getParent().loadClass("com.example.samplegame.OptionalFeature"));
        // An unknown receiver must reach the game's call as the platform's
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> game.unregisterReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }));
    }

    @Test
    public void theGameServiceStartsInARoomSlot() throws Exception {
        Activity game = startGame();

        // The game's service runs in a room slot class whose superclass is the game's GameService;
        // the activity's text then shows that the game saw the start.
        Service service = startRoomService();
        assertEquals("com.example.samplegame.GameService", service.getClass().getSuperclass().getName());
        assertTrue(texts(game), texts(game).contains("service started"));
    }

    @Test
    public void theGameReceiverGetsItsBroadcast() throws Exception {
        Activity game = startGame();
        startRoomService();
        // Broadcast delivery is posted to the main looper, so idling it lets the game's receiver
        // run before the text is read.
        ShadowLooper.idleMainLooper();

        assertTrue(texts(game), texts(game).contains("broadcast received"));
    }

    @Test
    public void aGamepadKeyIsInjectedIntoTheGame() throws Exception {
        Activity game = startGame();
        // plugin is a field of the room loader's parent, read by reflection to reach the gamepad
        // input interceptor the game was given.
        PluginApk plugin = ReflectionHelpers.getField(roomLoader.getParent(), "plugin");

        // A virtual gamepad's BUTTON_A (96), as the controller service hands it to the SDK.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            // The down and the up go through the interceptor to the key injector, whose own thread
            // delivers them to the game later.
            plugin.inputInterceptor.dispatchKeyEvent(new KeyEvent(now, now, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0,
                    10001, 0, 0, InputDevice.SOURCE_GAMEPAD));
        }
        // Polls up to 100 times at 20 ms, about 2 s, because the keys arrive from another thread.
        // Each round idles the main looper so that the game can show key 96.
        for (int i = 0; i < 100 && !texts(game).contains("key 96"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(texts(game), texts(game).contains("key 96"));
    }

    @Test
    public void thePackageManagerAnswersForTheGame() throws Exception {
        Activity game = startGame();

        // Asking for the host app's own package from inside the game returns the game's package
        // info, whose version name is 1.2.
        assertEquals("1.2", game.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
    }

    @Test
    public void thePackageManagerKeepsAnotherPackagesMetaData() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.metaData = new Bundle();
        other.applicationInfo.metaData.putString("channel", "tv");
        // Another package with meta-data is installed before the game starts. The game's package
        // manager must still answer for that package with its meta-data intact.
        shadowOf(app.getPackageManager()).installPackage(other);
        Activity game = startGame();

        assertEquals("tv", game.getPackageManager().getApplicationInfo("com.example.other",
                PackageManager.GET_META_DATA).metaData.getString("channel"));
    }

    /** Install, run, then the room process starts: load() and the activity the system creates. */
    private Activity startGame() throws Exception {
        Avatar.install(app, apk.getPath());
        // run queues the proxy activity's intent. The test then starts the :navi process itself,
        // where load() returns true, before building that activity.
        assertTrue(Avatar.run(app, apk.getPath()));
        Intent intent = shadowOf(app).getNextStartedActivity();

        AvatarHost.startProcess(app, app.getPackageName() + ":navi");
        assertTrue(Avatar.load(app));
        // Room classes are loaded through the package LoadedApk's loader, as the system does for a
        // started component.
        roomLoader = AvatarHost.packageLoadedApk(app).getClassLoader();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> room = (Class<? extends Activity>) roomLoader.loadClass(
                intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(room, intent).setup();
        // Gives the activity window focus, as the system does once the activity is in front.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private Service startRoomService() throws Exception {
        Intent intent;
        // Takes started-service intents in order and drops each one until RoomService1 appears;
        // the loop body is empty because the condition itself consumes each intent.
        while ((intent = shadowOf(app).getNextStartedService()) != null
                && !intent.getComponent().getClassName().equals("com.baidu.avatar.room.RoomService1")) {
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> slot = (Class<? extends Service>) roomLoader.loadClass(
                intent.getComponent().getClassName());
        Service service = Robolectric.buildService(slot, intent).create().get();
        // buildService only creates the service, so onStartCommand is called by hand, with startId
        // 1 for the first start.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    // Joins the text of every TextView in the activity's window, one per line, depth first.
    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
