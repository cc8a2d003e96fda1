package com.baidu.avatar;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.LoadedApk;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.text.TextUtils;

import com.baidu.android.teleplus.service.ServiceManager;
import com.baidu.avatar.log.Logger;
import com.baidu.avatar.room.PluginApk;
import com.baidu.avatar.room.PluginClassLoader;
import com.baidu.avatar.room.ScopedClassLoader;
import com.baidu.avatar.room.hook.ApplicationProxy;
import com.baidu.avatar.util.ReflectUtil;
import com.baidu.avatar.util.UncaughtHandler;
import com.baidu.avatar.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Entry.
 */
public class Avatar {

    /**
     * Start to run APK.
     * 
     * @param context   context
     * @param apkPath   APK file path
     * 
     * @return true if success, else false
     */
    public static boolean run(Context context, String apkPath) {
        // The path goes into the shared prefs before RoomActivity starts. load(), running in that
        // activity's process, reads it back and removes it.
        boolean result = false;

        // A null or missing path only shows a toast. Nothing is stored and false is returned.
        if (null == apkPath || !new File(apkPath).exists()) {
            Utils.showToast(context, "APK file not exists!");
            
        } else {
            Utils.putPref(context, "pref_apk_path", apkPath);

            Intent intent = new Intent();
            intent.setClassName(context, "com.baidu.avatar.room.RoomActivity");
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            result = true;
        }

        return result;
    }

    /**
     * With no stored path, a process whose name ends in ":navi" exits and any other process starts
     * ServiceManager; both return false. Otherwise it consumes the path, points the host's
     * LoadedApk at the plugin APK, and swaps in the plugin class loader and Application. It
     * returns true even when those steps fail, since failures are only logged.
     */
    public static boolean load(Context context) {
        String apkPath = Utils.getPref(context, "pref_apk_path");

        if (TextUtils.isEmpty(apkPath)) {
            int pid = android.os.Process.myPid();

            // Stays "" when no running process matches this pid.
            String processName = "";
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                    break;
                }
            }
            Logger.info("xxx", "host run " + processName);
            if (null != processName && processName.endsWith(":navi")) {
                Logger.info("xxx", "host exit " + processName);
                System.exit(0);

                return false;
            } else {
                ServiceManager.startService(context);
            }

            return false;
        }

        Logger.info("xxx", "navi run ");
        // The path is removed before any loading, so a crash below does not relaunch the same
        // plugin the next time this process starts.
        Utils.removePref(context, "pref_apk_path");

        PluginApk plugin = new PluginApk(context, apkPath);
        Logger.info("xxx", "loadApk begin");

        // Log uncaught exceptions and exit the process
        new UncaughtHandler();

        plugin.loadPlugin();

        plugin.hostPackageName = plugin.hostContext.getPackageName();
        LoadedApk loadedApk = ActivityThread.currentActivityThread().getPackageInfo(plugin.hostContext.getPackageName(), null,
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

        // From here on, the host's LoadedApk resolves data, code, resources and native libraries
        // to the plugin's paths.
        ReflectUtil.setField(loadedApk, "mDataDir", plugin.dataDir.getAbsolutePath());
        ReflectUtil.setField(loadedApk, "mDataDirFile", plugin.dataDir);
        ReflectUtil.setField(loadedApk, "mAppDir", plugin.apkPath);
        ReflectUtil.setField(loadedApk, "mResDir", plugin.apkPath);
        ReflectUtil.setField(loadedApk, "mResources", plugin.resources);
        ReflectUtil.setField(loadedApk, "mLibDir", plugin.getNativeLibDir().getAbsolutePath());

        ApplicationInfo applicationInfo = plugin.packageInfo.applicationInfo;
        // setField returns the host's previous ApplicationInfo. It is null only if that field
        // could not be read, and then the next line throws.
        ApplicationInfo old = (ApplicationInfo) ReflectUtil.setField(loadedApk, "mApplicationInfo", applicationInfo);

        // The host's class name, package name, task affinity and uid are kept so the system still
        // sees the host package. Only paths and the process name come from the plugin.
        applicationInfo.className = old.className;
        applicationInfo.dataDir = plugin.dataDir.getAbsolutePath();
        applicationInfo.sourceDir = plugin.apkPath;
        applicationInfo.publicSourceDir = plugin.apkPath;
        applicationInfo.packageName = old.packageName;

        PackageManager pm = plugin.hostContext.getPackageManager();
        try {
            // The process name comes from RoomActivity's manifest entry, the process this code
            // runs in. If the lookup fails, the plugin's own value stays.
            ActivityInfo acInfo = pm.getActivityInfo(new ComponentName(plugin.hostContext,
                    "com.baidu.avatar.room.RoomActivity"), PackageManager.GET_ACTIVITIES);
            applicationInfo.processName = acInfo.processName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        applicationInfo.taskAffinity = old.taskAffinity;
        applicationInfo.uid = old.uid;

        plugin.loadedApk = loadedApk;
        // The host class loader is read here, before mClassLoader is replaced below, and becomes
        // the scope under the plugin loader.
        plugin.hostClassLoader = plugin.loadedApk.getClassLoader();

        // dexOptDir is "<dataDir>/.dex", the dex optimized directory.
        // The library path given to DexClassLoader comes from getNativeLibDir().
        plugin.dexOptDir = new File(plugin.dataDir, ".dex");

        if (!plugin.dexOptDir.exists()) {
            plugin.dexOptDir.mkdirs();
        }

        String dexPath = plugin.apkPath;
        String optimizedDirectory = plugin.dexOptDir.getAbsolutePath();

        // If this fails, dexClassLoader keeps its earlier value and the block below may fail at
        // loadClass. Both failures are only logged.
        try {
            plugin.pluginClassLoader = new PluginClassLoader(plugin, new ScopedClassLoader(plugin.hostClassLoader));
            plugin.dexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, plugin.getNativeLibDir()
                    .getAbsolutePath(), plugin.pluginClassLoader);
            ReflectUtil.setField(plugin.loadedApk, "mClassLoader", plugin.dexClassLoader);
            Thread.currentThread().setContextClassLoader(plugin.dexClassLoader);
        } catch (Exception e) {
        	Logger.warn("", Utils.stackTraceToString(e));
        }

        // A plugin without its own Application class gets a plain android.app.Application.
        if (plugin.applicationClassName == null) {
            plugin.applicationClassName = Application.class.getName();
        }
        try {
            Class<?> clazz = plugin.dexClassLoader.loadClass(plugin.applicationClassName);
            plugin.application = ApplicationProxy.createApplication(plugin, clazz);
            // The host's Application is taken out. Its base context is reused for the plugin app,
            // then repointed at the host LoadedApk and the plugin resources.
            Application app = (Application) ReflectUtil.setField(loadedApk, "mApplication", plugin.application);
            ReflectUtil.setField(plugin.application, "mLoadedApk", loadedApk);

            ReflectUtil.setField(plugin.application, "mBase", app.getBaseContext());
            ReflectUtil.setField(app.getBaseContext(), "mPackageInfo", loadedApk);
            ReflectUtil.setField(app.getBaseContext(), "mResources", plugin.resources);
            ReflectUtil.setField(app.getBaseContext(), "mOuterContext", plugin.application);

            ActivityThread activityThread = (ActivityThread) ReflectUtil.getField(loadedApk, "mActivityThread");
            ReflectUtil.setField(activityThread, "mInitialApplication", plugin.application);

            @SuppressWarnings("unchecked")
            ArrayList<Application> allApplications = (ArrayList<Application>) ReflectUtil.getField(activityThread,
                    "mAllApplications");
            // Replacing instead of adding keeps a single application for this process in
            // mAllApplications.
            allApplications.remove(app);
            allApplications.add(plugin.application);

            // onCreate runs only after every swap above, so the plugin sees its own context from
            // the start.
            plugin.application.onCreate();
        } catch (Exception e) {
        	Logger.warn("", Utils.stackTraceToString(e));
        }

        plugin.pushStartingActivity(plugin.launcherActivityName);

        return true;
    }

    /**
     * Cached state is keyed by the MD5 of the path. Native libraries go to "lib" under the
     * directory named after the plugin's package. Always returns true.
     */
    public static boolean install(Context context, String apkPath) {
        String apkKey = Utils.md5(apkPath);

        PackageInfo info = PluginApk.parsePackageInfo(context, apkKey, apkPath);
        File dataDir = context.getDir(info.packageName, Context.MODE_PRIVATE);
        PluginApk.extractNativeLibs(context, apkPath, new File(dataDir, "lib"), apkKey);

        return true;
    }

    public static boolean uninstall(Context context, String apkPath) {
        return uninstall(context, apkPath, true);
    }

    /**
     * Returns true for any non-empty path, even when nothing was deleted. The data directory is
     * found only through the package info saved under the MD5 key. Without it, only the prefs and
     * optionally the APK are removed.
     */
    public static boolean uninstall(Context context, String apkPath, boolean deleteApkFile) {
        boolean result = false;

        if (!TextUtils.isEmpty(apkPath)) {
            result = true;

            String apkKey = Utils.md5(apkPath);

            Parcel source = Utils.loadParcel(context, apkKey, "packageInfo");
            if (null != source) {
                // Rewind before reading the unmarshalled data.
                source.setDataPosition(0);
                PackageInfo pkgInfo = PackageInfo.CREATOR.createFromParcel(source);

                File dataDir = context.getDir(pkgInfo.packageName, Context.MODE_PRIVATE);
                deleteRecursively(dataDir);
            }

            Utils.clearPrefsFile(context, apkKey);
            Utils.removePref(context, apkKey + "_hasExtractSo");
            if (deleteApkFile) {
                File apk = new File(apkPath);
                if (apk.exists()) {
                    apk.delete();
                }
            }
        }

        return result;
    }

    /**
     * Recursively delete {@code dir} and everything in it.
     */
    private static boolean deleteRecursively(File dir) {
        boolean result = false;

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return result;
                }
            }
        }

        result = dir.delete();

        return result;
    }
}
