/*
 * Drives the whole app as a device would, inside one Robolectric test. start() sets up properties,
 * the server and the hardware; run() launches the first activity, plays phone frames and keys,
 * then prints and draws the result. run(long) acts as the system loop: it idles the main looper
 * against real time and turns each activity or service start or stop the app queued into launch,
 * startService or teardown. stack, services, processOf and process track what runs where.
 * enterProcess snapshots main-process state before a second process starts, and endProcess
 * restores it when that process exits.
 */
package com.baidu.tvgame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.ui.SDKActivity;

import contentserver.ContentServer;
import com.baidu.avatar.AvatarHost;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.baidu.android.teleplus.controller.driver.virtual.TcpServer;
import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;
import com.baidu.android.teleplus.controller.sysbususb.SysBusUsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on the Robolectric host as a person uses a TV box. Not a test (surefire's
 * default includes do not match it); the README's start command runs it:
 *
 *   mvn -q test -Dtest=Start [-Dkeys=DPAD_DOWN,DPAD_CENTER,wait:5000,hold:BUTTON_X,launch,...] [-Dout=target/screen.png]
 *       [-Dactivity=.ui.DebugActivity] [-Dqualifiers=w960dp-h540dp-land-mdpi] [-Dsettle=1500]
 *       [-Dphone=DPAD_DOWN,DPAD_RIGHT,...] [-Dserver=off|slow] [-Dgamepad=NAME]
 *       [-Dinstalled=PACKAGE:VERSIONCODE,...] [-Dqa.enabled=true]
 *
 * It starts the content-server stand-in and points the app's QA setting at it. Robolectric
 * creates the manifest's Application. The harness starts the LAUNCHER activity (or the
 * one given, as am start would), sends the keys one by one to the foreground window, starts each
 * activity and service that the app asks for, as the system would, lets the loopers and worker
 * threads run, then writes a PNG of the screen and prints the foreground activity and its texts.
 * With -Dphone, the phone stand-in (stubs/phone) connects to the app's controller service on
 * 127.0.0.1 as a virtual gamepad and sends those frames, before the keys. -Dgamepad plugs in a USB
 * gamepad, from which the keys' gamepad buttons come; -Dinstalled puts games on the box first;
 * -Dqa.enabled sets the QA setting "enabled". The system's package installer and uninstaller
 * install and remove what the app hands them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AvatarHost.DexClassLoaderShadow.class, AvatarHost.ArchivePackageManagerShadow.class,
        AvatarHost.LoadedApkShadow.class, AvatarHost.InputInjectionShadow.class })
public class Start {

    // Activity controllers in launch order; the last is the foreground activity, and showTask
    // reports the first and last as the task.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // Running services by class name, so a repeated start of the same service only calls
    // onStartCommand.
    private final Map<String, Service> services = new HashMap<>();
    private Application app;
    private InputDevice gamepad;
    // Names of the app processes already started; enterProcess starts a process only when its name
    // is new.
    private final java.util.Set<String> processes = new java.util.HashSet<>();
    /** The process each activity and service runs in, and the one that runs code now. */
    private final Map<Object, String> processOf = new HashMap<>();
    private String process;
    /** The main process's memory that another process of the app changes in this one JVM. */
    private Map<Object, Map<Field, Object>> mainMemory;
    // The activity thread's application list as it was in the main process, restored together with
    // mainLoader and mainHandler when another process ends.
    private List<Application> mainApplications = new ArrayList<>();
    private ClassLoader mainLoader;
    private Thread.UncaughtExceptionHandler mainHandler;
    /** The real time (System.nanoTime) that the main looper's clock has moved with up to now. */
    private static long clockAt;

    /**
     * System.exit from a process of the app other than the main one: that process ends. An Error,
     * which the app's code does not catch on its way.
     */
    private static class ProcessExit extends Error {
    }

    @Test
    public void start() throws Exception {
        // bindService creates and binds the real service from the manifest.
        System.setProperty("robolectric.bindRealServices", "true");
        // Animation frames come as the clock moves, as on a display. Unpaused, Robolectric moves the
        // clock on for each frame it posts, so that one idle plays an animation to its end.
        ShadowChoreographer.setPaused(true);
        // The default qualifiers give a 960 by 540 dp landscape mdpi screen.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w960dp-h540dp-land-mdpi"));
        app = RuntimeEnvironment.getApplication();
        // The content-server stand-in; the app finds it through its QA setting (InitTask loads it).
        ContentServer server = new ContentServer(new File("stubs/contentserver"), 0);
        System.out.println("content server at " + server.getUrl());
        // slow and off are checked separately, and any other value leaves the server at full
        // speed.
        if ("slow".equals(System.getProperty("server"))) {
            // -Dserver=slow: APKs come at 500 bytes a second, so that a download is seen in progress.
            server.apkRate = 500;
        }
        if ("off".equals(System.getProperty("server"))) {
            // -Dserver=off: the server is down, as with no network.
            server.stop();
            System.out.println("content server stopped");
        }
        app.getSharedPreferences(QAConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl())
                .putBoolean("enabled", Boolean.getBoolean("qa.enabled")).commit();
        // The client-update SDK's update server is the same stand-in.
        app.getSharedPreferences(ClientUpdater.PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        QAConfig.debugMode = true;
        // Installed games and the gamepad are in place before any activity starts, so the app sees
        // them from its first screen.
        installPackages(System.getProperty("installed", ""));
        plugGamepad(System.getProperty("gamepad", ""));
        // The main process is recorded as both started and current; components in other processes
        // go through enterProcess.
        processes.add(app.getPackageName());
        process = app.getPackageName();
        try {
            run();
        } finally {
            // Removes any security manager that enterProcess installed, so it does not outlive the
            // run.
            if (System.getSecurityManager() != null) {
                System.setSecurityManager(null);
            }
        }
    }

    private void run() throws Exception {
        // settle is how long, in milliseconds, the app runs after the launch and after each key;
        // the default is 1500.
        long settle = Long.parseLong(System.getProperty("settle", "1500"));

        String activity = System.getProperty("activity", "");
        Intent intent;
        if (activity.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app.getPackageName(), info.activityInfo.name);
        } else {
            // A leading dot is relative to the package, as with am start: .ui.DebugActivity
            // becomes the app's package name followed by .ui.DebugActivity.
            intent = new Intent().setClassName(app.getPackageName(),
                    activity.startsWith(".") ? app.getPackageName() + activity : activity);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The app is picked with the remote, so its windows open out of touch mode, as on a TV.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
        // Starts the clock from now, so idle moves the main looper's clock only by the real time
        // that passes from here on.
        clockAt = System.nanoTime();
        launch(intent);
        run(settle);

        String phone = System.getProperty("phone", "");
        if (!phone.isEmpty()) {
            runPhone(phone.split("[, ]+"), settle);
        }

        // Keys are split on commas or spaces; an empty property gives one empty entry, which is
        // skipped.
        for (String key : System.getProperty("keys", "").split("[, ]+")) {
            if (key.isEmpty()) {
                continue;
            }
            if (key.startsWith("wait:")) {
                // "wait:MS" lets the app run that long.
                run(Long.parseLong(key.substring(5)));
                continue;
            }
            if (key.equals("launch")) {
                // "launch" starts the LAUNCHER activity again, as picking the app on the home screen does.
                launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                run(settle);
                continue;
            }
            // "hold:KEY" presses the key and keeps it down.
            boolean hold = key.startsWith("hold:");
            key = key.substring(hold ? 5 : 0);
            // Names may be given with or without KEYCODE_, so DPAD_DOWN and KEYCODE_DPAD_DOWN give
            // the same code.
            int code = KeyEvent.keyCodeFromString(key.startsWith("KEYCODE_") ? key : "KEYCODE_" + key);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("unknown key " + key);
            }
            System.out.println((hold ? "hold " : "key ") + key);
            press(code, hold);
            run(settle);
        }

        // top is null once every activity has finished, and then nothing is printed or drawn.
        Activity top = top();
        if (top == null) {
            System.out.println("no activity in front: the app has left");
            return;
        }
        System.out.println("foreground " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        // Texts come from every window, not only the top activity's, so dialogs and toasts are
        // listed too.
        for (ViewRootImpl window : windows()) {
            if (window.getView() != null) {
                collectTexts(window.getView(), texts);
            }
        }
        System.out.print(texts);
        // All windows on screen (activity, dialogs, toasts), composed as the display shows them.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The canvas takes the size of the top activity's decor view; smaller windows are centred
        // on it.
        drawWindows(new Canvas(bitmap));
        File out = new File(System.getProperty("out", "target/screen.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + out + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Runs the phone stand-in against the app's controller service, which the app's gamepad SDK
     * (an InputInterceptor, as the app's screens make one) starts; that SDK's listener prints what
     * reaches it.
     */
    private void runPhone(String[] frames, long settle) throws Exception {
        // An SDKActivity in front already has its own interceptor. Otherwise one is made here, so
        // the controller service runs and whatever arrives is printed.
        if (!(top() instanceof SDKActivity)) {
            listenAsTheSdk(settle);
        }
        final String[] args = new String[frames.length + 2];
        args[0] = "127.0.0.1";
        args[1] = String.valueOf(TcpServer.DEFAULT_PORT);
        System.arraycopy(frames, 0, args, 2, frames.length);
        // PhoneGamepad.main runs on its own thread; an exception from it is printed, and the start
        // goes on.
        Thread thread = new Thread(() -> {
            try {
                phone.PhoneGamepad.main(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
        // The main looper runs in 100 ms steps for as long as the phone thread lives, so the app
        // handles what the phone sends as it arrives.
        while (thread.isAlive()) {
            run(100);
        }
        run(settle);
    }

    /** A screen without the gamepad SDK in front: an SDK whose listener prints what reaches it. */
    private void listenAsTheSdk(long settle) throws Exception {
        InputInterceptor sdk = new InputInterceptor(app, new IInputEventListener() {
            @Override
            public boolean onSDKKeyEvent(KeyEvent event) {
                System.out.println("gamepad key " + (event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ")
                        + keyName(event.getKeyCode()) + " from device " + event.getDeviceId());
                return true;
            }

            @Override
            public boolean onSDKGenericMotionEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onSDKTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onSDKStateEvent(StateEvent event) {
                System.out.println("gamepad " + event.getControllerId() + " state " + event.getValue());
                return false;
            }
        });
        // resume switches the interceptor on; running for settle afterwards lets what it starts
        // come up before the phone connects.
        sdk.addFlag(InputInterceptor.FLAG_DPAD_COMPAT);
        sdk.resume();
        run(settle);
    }

    private static String keyName(int code) throws RuntimeException {
        // Finds by reflection the public KEYCODE_ constant of KeyEvent whose value matches; a code
        // with no constant prints as its number.
        for (Field field : KeyEvent.class.getFields()) {
            try {
                if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return String.valueOf(code);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Key down and up to the focused window, through its input pipeline (focus moves on DPAD). */
    private void press(int code, boolean hold) throws Exception {
        // When no window takes keys, the key is dropped.
        ViewRootImpl root = focusedWindow();
        if (root == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A hold sends only the down, leaving the key pressed for the later steps.
        int[] actions = hold ? new int[] {KeyEvent.ACTION_DOWN} : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP};
        for (int action : actions) {
            try {
                // The looper is idled after each event, so the up arrives only after the down has
                // been handled.
                root.dispatchInputEvent(keyEvent(now, action, code));
                idle();
            } catch (RuntimeException | Error e) {
                // A failure while handling the key is checked for a process exit; any other
                // failure is thrown on from endProcess.
                endProcess(e);
            }
        }
    }

    /** A remote-control key, or a gamepad button from the USB gamepad when one is plugged in. */
    private KeyEvent keyEvent(long now, int action, int code) {
        // With no gamepad plugged in, or for a key that is not a gamepad button, the event comes
        // from the virtual keyboard device with a DPAD source.
        if (gamepad == null || !KeyEvent.isGamepadButton(code)) {
            return new KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                    InputDevice.SOURCE_DPAD);
        }
        // Gamepad buttons carry both the pad's id and the device itself, so code that looks up the
        // event's device gets the USB pad.
        KeyEvent event = new KeyEvent(now, now, action, code, 0, 0, gamepad.getId(), 0, 0, InputDevice.SOURCE_GAMEPAD);
        shadowOf(event).setDevice(gamepad);
        return event;
    }

    /**
     * Games already on the box, "package:versionCode,...": in the package manager before the app
     * starts, as a box that has them installed.
     */
    private void installPackages(String packages) {
        // Each entry is package:versionCode, so com.example.game:12 installs version code 12 with
        // version name 12.0; an entry without a colon throws on the index.
        for (String entry : packages.split("[, ]+")) {
            if (entry.isEmpty()) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = entry.split(":")[0];
            info.versionCode = Integer.parseInt(entry.split(":")[1]);
            info.versionName = info.versionCode + ".0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // Every preinstalled game gets the same fixed signature that systemActivity gives
            // unsigned APKs.
            info.signatures = new Signature[] { new Signature("0a0b0c") };
            shadowOf(app.getPackageManager()).installPackage(info);
            System.out.println("installed " + info.packageName + " " + info.versionName);
        }
    }

    /**
     * A USB gamepad of that name plugged in: an input device, and a device on the USB bus (a folder
     * that stands for /sys/bus/usb/devices). The keys' gamepad buttons then come from it.
     */
    private void plugGamepad(String name) throws Exception {
        if (name.isEmpty()) {
            return;
        }
        // The bus folder holds one port, 1-1, with idVendor and idProduct files. The same IDs,
        // 045e and 028e, are set on the input device below, so the USB view and the input view of
        // the pad agree.
        File port = new File("target/usb/1-1");
        port.mkdirs();
        java.nio.file.Files.write(new File(port, "idVendor").toPath(), "045e".getBytes());
        java.nio.file.Files.write(new File(port, "idProduct").toPath(), "028e".getBytes());
        // devicesDir points the USB manager at target/usb, where 1-1 is the only device.
        SysBusUsbManager.devicesDir = port.getParent();
        // Id 7 is the device id that the gamepad key events carry.
        gamepad = new InputDevice.Builder().setId(7).setName(name).setVendorId(0x45e).setProductId(0x28e)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(gamepad);
        System.out.println("gamepad " + name + " plugged in");
    }

    /** The task in front, as the system reports it to the app (ActivityManager.getRunningTasks). */
    private void showTask() {
        // An empty stack reports no task at all.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // The task's base is the first activity launched, and its top is the last.
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    /** Draws every visible window in z order: dimmed behind where it asks, centred where it is smaller. */
    private static void drawWindows(Canvas canvas) throws Exception {
        // Windows are drawn in list order, so a later window is drawn over the ones before it.
        for (ViewRootImpl root : windows()) {
            View view = root.getView();
            if (view == null || view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dimAmount of 0.6 gives alpha 153: a black layer over everything drawn so far.
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            // A window at 0,0 is centred, as dialogs are; a full-size window gets an offset of 0
            // anyway.
            if (at[0] == 0 && at[1] == 0) {
                at[0] = (canvas.getWidth() - view.getWidth()) / 2;
                at[1] = (canvas.getHeight() - view.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            view.draw(canvas);
            canvas.restore();
        }
    }

    private static List<ViewRootImpl> windows() throws Exception {
        // Reads the private mRoots of WindowManagerGlobal by reflection and returns a copy, so
        // windows added or removed while a caller loops do not disturb it.
        Field field = WindowManagerGlobal.class.getDeclaredField("mRoots");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ViewRootImpl> roots = (List<ViewRootImpl>) field.get(WindowManagerGlobal.getInstance());
        return new ArrayList<>(roots);
    }

    /** The topmost window that takes keys, given the window focus as the window manager would. */
    private static ViewRootImpl focusedWindow() throws Exception {
        List<ViewRootImpl> roots = windows();
        ViewRootImpl focused = null;
        // Scans from the last-added window down. The first visible window without
        // FLAG_NOT_FOCUSABLE wins, so a toast never takes keys from the window beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ViewRootImpl root = roots.get(i);
            View view = root.getView();
            if (focused == null && view != null && view.getVisibility() == View.VISIBLE
                    && view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) view.getLayoutParams()).flags
                            & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                focused = root;
            }
        }
        // Each window is then told whether it has focus, but only where that changed, so no window
        // gets a repeated focus callback.
        for (ViewRootImpl root : roots) {
            if (root.getView() != null && root.getView().hasWindowFocus() != (root == focused)) {
                root.windowFocusChanged(root == focused);
            }
        }
        // Idles so that the focus changes are handled before a key is sent.
        idle();
        return focused;
    }

    private void launch(Intent intent) throws Exception {
        // An implicit intent is resolved first. The resolved class is set on a copy, which leaves
        // the caller's intent unchanged.
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                // Such as the system's package installer, which this host does not have.
                systemActivity(intent);
                return;
            }
            intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Activity top = top();
        // The previous top is paused and stopped unless it is finishing, because run(long) tears
        // down finishing activities itself.
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
            // A stopped activity's window is hidden, as the system does.
            top.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        ComponentInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // The component's process is entered before its class is loaded, so a new process's
        // Application has already run onCreate.
        enterProcess(info);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) load(intent.getComponent().getClassName());
        System.out.println("start activity " + intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // The controller is recorded against its process, so endProcess can remove it if that
        // process exits.
        processOf.put(controller, info.processName);
        stack.add(controller.setup());
        // Called after setup, so the new activity is reported as the top.
        showTask();
    }

    /**
     * What the system's package installer and uninstaller do once the user agrees, for an APK
     * (ACTION_VIEW) or a package (ACTION_DELETE) the app hands them: the package manager adds or
     * removes the package and tells the apps. Other intents that no activity takes are printed.
     */
    private void systemActivity(Intent intent) {
        String pkg;
        String action;
        if (Intent.ACTION_DELETE.equals(intent.getAction())) {
            // The package to remove is the scheme-specific part of the package: URI;
            // package:com.example.game gives com.example.game.
            pkg = intent.getData().getSchemeSpecificPart();
            shadowOf(app.getPackageManager()).deletePackage(pkg);
            action = Intent.ACTION_PACKAGE_REMOVED;
        } else if ("application/vnd.android.package-archive".equals(intent.getType())) {
            // The APK is parsed from its file path with activities and signatures; an archive with
            // no signatures gets the same fixed one as the preinstalled games.
            PackageInfo info = app.getPackageManager().getPackageArchiveInfo(intent.getData().getPath(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                info.signatures = new Signature[] { new Signature("0a0b0c") };
            }
            shadowOf(app.getPackageManager()).installPackage(info);
            pkg = info.packageName;
            action = Intent.ACTION_PACKAGE_ADDED;
        } else {
            System.out.println("no activity for " + intent);
            return;
        }
        System.out.println("system: " + action + " " + pkg);
        // The added or removed broadcast carries a package: URI, as the system's does.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    /** Runs the main looper and gives worker threads time, doing what the system does meanwhile. */
    private void run(long millis) throws Exception {
        // The loop runs at least once, even for 0 ms. It returns only after a final idle, so work
        // posted in the last round is handled.
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            // What the app asked the system for starts before the messages that come due meanwhile,
            // as the system queues it at once.
            boolean acted;
            // Repeats until a round starts, stops and finishes nothing, because a launched
            // activity or service can itself ask for more at once.
            do {
                acted = false;
                ShadowApplication shadowApp = shadowOf(app);
                Intent next = shadowApp.getNextStartedActivity();
                if (next != null) {
                    launch(next);
                    acted = true;
                }
                Intent service = shadowApp.getNextStartedService();
                if (service != null) {
                    startService(service);
                    acted = true;
                }
                Intent stopped = shadowApp.getNextStoppedService();
                // A stop without a component, or for a service that is not running, is dropped; a
                // running service is removed and destroyed.
                if (stopped != null && stopped.getComponent() != null) {
                    Service s = services.remove(stopped.getComponent().getClassName());
                    if (s != null) {
                        s.onDestroy();
                    }
                    acted = true;
                }
                // Finishing activities are destroyed from the top down, and the activity below
                // each one comes back to the front.
                while (!stack.isEmpty() && top().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                    try {
                        done.pause().stop().destroy();
                    } catch (RuntimeException | Error e) {
                        // The top is brought back there.
                        endProcess(e);
                        // endProcess has already removed that process's activities and brought the
                        // new top back, so the loop only rechecks the top.
                        continue;
                    }
                    bringBack();
                    showTask();
                    acted = true;
                }
            } while (acted);
            // Focus is settled each round, so the next key goes to the window now on top; the 50
            // ms sleep gives worker threads time to run.
            focusedWindow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /**
     * Runs the main looper's due messages one at a time, its clock moving with the real one before
     * each, as on a device, so that work which polls the clock (a fling that posts itself until its
     * time is up) ends. Returns when no message is due, or after 200 ms, so that frames which take
     * longer to draw than their interval do not hold the start.
     */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 200 ms budget, in nanoseconds.
        long end = System.nanoTime() + 200_000_000L;
        do {
            long real = System.nanoTime();
            // The looper clock moves by the real time since the last call, so a message posted 16
            // ms ahead comes due after 16 real ms rather than at once.
            ShadowSystemClock.advanceBy(Duration.ofNanos(real - clockAt));
            clockAt = real;
            if (looper.isIdle()) {
                return;
            }
            // One task at a time, so the clock moves again before the next task and a message that
            // reposts itself sees time pass.
            looper.runOneTask();
        } while (System.nanoTime() < end);
    }

    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.out.println("no service for " + intent);
                return;
            }
            // An implicit service intent is resolved within the app's own package.
            intent = new Intent(intent).setClassName(app.getPackageName(), info.serviceInfo.name);
        }
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        // Only the first start creates the service, in its own process; later starts reach the
        // running instance.
        if (service == null) {
            ComponentInfo info = app.getPackageManager().getServiceInfo(intent.getComponent(), 0);
            enterProcess(info);
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) load(name);
            System.out.println("start service " + intent);
            service = Robolectric.buildService(cls, intent).create().get();
            services.put(name, service);
            // Services are recorded by class name, whereas activities are recorded by their
            // controller.
            processOf.put(name, info.processName);
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** Components are loaded by the package's class loader, as the system does. */
    private Class<?> load(String name) throws ClassNotFoundException {
        return AvatarHost.packageLoadedApk(app).getClassLoader().loadClass(name);
    }

    /**
     * A component of another process of the app (android:process) that is not running yet: the
     * system starts that process first, and its Application's onCreate runs. Robolectric has one
     * process, which takes its name.
     */
    private void enterProcess(ComponentInfo info) throws Exception {
        // Set.add returns false for a known process, so each process is started only once until
        // endProcess forgets it.
        if (processes.add(info.processName)) {
            System.out.println("start process " + info.processName);
            // Main-process state is saved before the new process's Application changes it.
            saveMainMemory();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    // process is read at exit time. A System.exit in the main process passes and
                    // ends the JVM. In any other process it becomes a ProcessExit, which press and
                    // run(long) hand to endProcess.
                    if (!app.getPackageName().equals(process)) {
                        throw new ProcessExit();
                    }
                }
            });
            process = info.processName;
            AvatarHost.startProcess(app, info.processName);
            // onCreate runs again under the new process name, so the Application builds its
            // managers anew for that process.
            app.onCreate();
        }
    }

    /**
     * Keeps what the main process holds of the package (its LoadedApk, its Application's context,
     * the app's managers, the thread's applications, loader and crash handler), which another
     * process of the app, on a device in its own memory, changes here in the one JVM they share.
     */
    private void saveMainMemory() throws Exception {
        mainMemory = new HashMap<>();
        // Every instance field of the package's LoadedApk and of the Application's base context,
        // inherited ones included, is kept by reference.
        for (Object holder : new Object[] {AvatarHost.packageLoadedApk(app), app.getBaseContext()}) {
            Map<Field, Object> fields = new HashMap<>();
            for (Class<?> c = holder.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.put(field, field.get(holder));
                    }
                }
            }
            mainMemory.put(holder, fields);
        }
        // The app's managers, which the other process's Application makes again for itself.
        Map<Field, Object> managers = new HashMap<>();
        for (Class<?> c : new Class<?>[] {DatabaseManager.class, com.baidu.tvgame.download.DownloadFileManager.class,
                com.baidu.tvgame.business.TVGameManager.class, com.baidu.tvgame.business.BusinessManager.class,
                GamepadKeymapManager.class}) {
            // Each manager class holds its singleton in a static field named instance; the map
            // keeps the object that each field holds now.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            managers.put(instance, instance.get(null));
        }
        // Start.class only keys this group of fields: they are static, and Field.set ignores the
        // holder for a static field.
        mainMemory.put(Start.class, managers);
        mainApplications = new ArrayList<>(ReflectionHelpers.<List<Application>>getField(
                ActivityThread.currentActivityThread(), "mAllApplications"));
        mainLoader = Thread.currentThread().getContextClassLoader();
        mainHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * System.exit from another process of the app ends that process, as on a device: its
     * activities and services are gone, and the main process has its own memory again. Any other
     * failure is thrown on.
     */
    private void endProcess(Throwable failure) throws Exception {
        Throwable cause = failure;
        // Walks the cause chain, because the ProcessExit may arrive wrapped by the code it passed
        // through.
        while (cause != null && !(cause instanceof ProcessExit)) {
            cause = cause.getCause();
        }
        // With no ProcessExit in the chain, the failure is thrown on as it came; callers pass only
        // a RuntimeException or an Error, so the cast holds.
        if (failure instanceof Error && cause == null) {
            throw (Error) failure;
        } else if (cause == null) {
            throw (RuntimeException) failure;
        }
        String ended = process;
        System.out.println("process " + ended + " ended");
        // Each activity of the ended process has its window removed from the window manager, if
        // still attached, and leaves the stack.
        for (Object component : new ArrayList<>(processOf.keySet())) {
            if (ended.equals(processOf.get(component)) && component instanceof ActivityController) {
                View window = ((ActivityController<?>) component).get().getWindow().getDecorView();
                if (window.isAttachedToWindow()) {
                    WindowManagerGlobal.getInstance().removeView(window, true);
                }
                stack.remove(component);
            }
        }
        // The ended process's services are dropped without onDestroy, as happens when a process is
        // killed.
        services.keySet().removeIf(name -> ended.equals(processOf.get(name)));
        processOf.values().removeIf(ended::equals);
        processes.remove(ended);
        process = app.getPackageName();
        AvatarHost.startProcess(app, process);
        // Writes back every saved field, the static ones through the Start.class entry, so the
        // LoadedApk, the base context and the managers hold what the main process had.
        for (Map.Entry<Object, Map<Field, Object>> holder : mainMemory.entrySet()) {
            for (Map.Entry<Field, Object> field : holder.getValue().entrySet()) {
                field.getKey().set(holder.getKey(), field.getValue());
            }
        }
        ActivityThread thread = ActivityThread.currentActivityThread();
        // The activity thread's first application and application list go back to the main
        // process's, and so do the thread's class loader and crash handler.
        ReflectionHelpers.setField(thread, "mInitialApplication", app);
        List<Application> applications = ReflectionHelpers.getField(thread, "mAllApplications");
        applications.clear();
        applications.addAll(mainApplications);
        Thread.currentThread().setContextClassLoader(mainLoader);
        Thread.setDefaultUncaughtExceptionHandler(mainHandler);
        bringBack();
        showTask();
    }

    /** The activity under the one that went comes back to the front, its window shown again. */
    private void bringBack() {
        if (!stack.isEmpty()) {
            // restart then resume takes the stopped activity through onRestart, onStart and
            // onResume.
            stack.get(stack.size() - 1).restart().resume();
            top().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree, so nothing under it is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Empty texts are skipped. The focused view is marked, and a focused view without
                // text is listed by its class name, so the focus shows even where there is no
                // text.
                out.append(view.isFocused() ? "  [focused] " : "  ").append(text).append('\n');
            }
        } else if (view.isFocused()) {
            out.append("  [focused] ").append(view.getClass().getSimpleName()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
