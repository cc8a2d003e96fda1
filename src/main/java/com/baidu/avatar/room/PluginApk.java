/*
 * Holds the runtime state for one plugin APK and builds most of it in loadPlugin. loadPlugin
 * creates an AssetManager and PluginResources over the APK, gets PackageInfo from a parcel cache
 * or PackageManager, makes activity and service records from it, lets ManifestParser add intent
 * filters and find the launcher activity, then extracts native libraries into the plugin's data
 * directory. The class also keeps a FIFO queue of activity names for PluginClassLoader, a two-way
 * map between host RoomService slots and plugin service classes, and static helpers that classify
 * class names.
 */
package com.baidu.avatar.room;

import android.app.Application;
import android.app.LoadedApk;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;
import com.baidu.avatar.log.Logger;
import com.baidu.avatar.util.ResourceTracker;
import com.baidu.avatar.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

public final class PluginApk {

    // 宿主的运行环境
    public Context hostContext;

    // 插件自己的类加载机制，遵循双亲委托模型
    public PluginClassLoader pluginClassLoader;

    // 用于加载插件工程里的DEX
    public DexClassLoader dexClassLoader;

    // 基本信息
    public String packageName;
    public String apkPath;
    public ClassLoader hostClassLoader;
    public PackageInfo packageInfo;
    public String launcherActivityName;

    // 组件列表
    public List activityNames = new ArrayList<String>();
    private Map activityRecords = new HashMap<String, ActivityRecord>();
    public List serviceNames = new ArrayList<String>();
    private Map serviceRecords = new HashMap<String, ServiceRecord>();
    public Map receiverRecords = new HashMap<String, ReceiverRecord>();

    // 按action分发的静态广播接收者
    public Map staticReceivers = new HashMap<String, BroadcastReceiver>();

    // hook回调的状态和变量
    private List startingActivities = new LinkedList<String>();
    public int activityCount = 0;

    // 资源文件
    public File dataDir;
    public File dexOptDir;
    public String hostPackageName;
    private String apkKey;

    // 宿主service槽位的分配
    public List freeServiceSlots = new LinkedList<String>();
    public Map slotToService = new HashMap<String, String>();
    /**
     * slotToService and serviceToSlot are the two directions of one mapping, written together by
     * allocServiceSlot.
     */
    public Map serviceToSlot = new HashMap<String, String>();

    AssetManager assets;
    public Resources resources;
    private ManifestParser manifestParser;

    public BroadcastReceiver receiverDispatcher; // 按action分发给插件接收者的宿主接收者
    public Application application; // 插件工程的application实例
    private int iconRes;
    public String applicationClassName;
    private int labelRes;
    public Bundle metaData;
    public int defaultTheme;

    public InputInterceptor inputInterceptor;
    public LoadedApk loadedApk;

    /**
     * The four host service slots are listed in order and allocServiceSlot hands them out from the
     * front, so the first allocation gets RoomService1.
     */
    public PluginApk(Context hostContext, String apkPath) {

        // 初始化从宿主工程申请的service的名称
        freeServiceSlots.add("com.baidu.avatar.room.RoomService1");
        freeServiceSlots.add("com.baidu.avatar.room.RoomService2");
        freeServiceSlots.add("com.baidu.avatar.room.RoomService3");
        freeServiceSlots.add("com.baidu.avatar.room.RoomService4");

        this.hostContext = hostContext;

        this.apkPath = apkPath;
        // The MD5 of the path keys both the cached PackageInfo parcel and the native-library
        // extraction flag.
        this.apkKey = Utils.md5(apkPath);

        manifestParser = new ManifestParser(this);

        inputInterceptor = new InputInterceptor(this.hostContext.getApplicationContext());
    }

    /**
     * 获取指定activity类的名称注册的组件信息
     * 
     * @param className
     * @return
     */
    public final ActivityRecord getActivityRecord(String className) {
        Logger.info("getApkActivityInfo", "activity = " + className);
        // Keys are ActivityInfo.name values, which PackageManager gives fully qualified; an
        // unknown or relative name returns null.
        return (ActivityRecord) activityRecords.get(className);
    }

    /**
     * 获取指定service类的名称注册的组件信息
     * 
     * @param className
     * @return
     */
    public final ServiceRecord getServiceRecord(String className) {
        return (ServiceRecord) serviceRecords.get(className);
    }

    /**
     * 取出一个Activity名称
     * 
     * @return
     */
    public final String popStartingActivity() {

        Logger.traceCaller();

        String name = null;
        try {
            // Takes the oldest pushed name first; on an empty list remove(0) throws, which becomes
            // a logged null so PluginClassLoader falls back to the launcher activity.
            name = (String) startingActivities.remove(0);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("xxx", "mStartingActivityList is empty");
        }

        return name;
    }

    /**
     * 存入一个Activity名称,记录启动这个名称
     * 
     * @param activityClassName
     */
    public final void pushStartingActivity(String activityClassName) {

        Logger.traceCaller();

        // Each push is matched by one RoomActivity class load, which pops it; names left over are
        // served to later loads in order.
        startingActivities.add(activityClassName);
    }

    /**
     * Order matters: packageName and the records must exist before parseManifest, and dataDir
     * before getNativeLibDir. A PackageInfo failure is logged by the inner catch, so manifest
     * parsing and extraction still run, with packageName and dataDir left null.
     */
    public final void loadPlugin() {

        try {
            // 加载普通资源
            assets = AssetManager.class.newInstance();
            // addAssetPath is a hidden AssetManager method reached by reflection; it points the
            // new asset manager at the plugin APK.
            Method addAssetPathMethod = assets.getClass().getMethod("addAssetPath", String.class);
            addAssetPathMethod.invoke(assets, apkPath);

            Resources superRes = hostContext.getResources();
            // Display metrics and configuration come from the host, so plugin resources resolve
            // for the same screen and locale.
            resources = new PluginResources(assets, superRes.getDisplayMetrics(), superRes
                    .getConfiguration());

            try {
                Logger.info("xxx", "parsePackageInfo begin");
                packageInfo = parsePackageInfo(hostContext, apkKey, apkPath);
                packageName = packageInfo.packageName;

                // Context.getDir creates the directory when needed, with the platform's app_
                // prefix on the package name; native libraries go into its lib subfolder.
                dataDir = hostContext.getDir(packageName, Context.MODE_PRIVATE);

                ApplicationInfo ai = packageInfo.applicationInfo;

                Logger.info("xxx", "meta-data:");
                applicationClassName = ai.className;
                defaultTheme = ai.theme;
                labelRes = ai.labelRes;
                iconRes = ai.icon;
                metaData = ai.metaData;

                Logger.info("#####", "applicationInfo: nativeLibraryDir = "
                        + ai.nativeLibraryDir + ";sharedLib= " + ai.sharedLibraryFiles);

                // The same lib path replaces nativeLibraryDir on the application info and, below,
                // on each activity's and service's own application info, so the plugin looks for
                // .so files where extractNativeLibs writes them.
                String extractSoDir = getNativeLibDir().getAbsolutePath();
                ai.nativeLibraryDir = extractSoDir;

                Logger.info("#####", "applicationInfo: nativeLibraryDir = "
                        + ai.nativeLibraryDir + ";sharedLib= " + ai.sharedLibraryFiles);

                // Each activity is listed by name and given a record; a later entry with the same
                // name replaces the earlier record.
                if (packageInfo.activities != null && packageInfo.activities.length > 0) {
                    ActivityInfo[] activityInfos = packageInfo.activities;
                    for (ActivityInfo activityInfo : activityInfos) {
                        activityNames.add(activityInfo.name);

                        if (activityInfo.applicationInfo != null) {
                            ApplicationInfo pluginAppInfo = activityInfo.applicationInfo;
                            pluginAppInfo.nativeLibraryDir = extractSoDir;
                        }

                        ActivityRecord record = new ActivityRecord();
                        record.activityInfo = activityInfo;
                        activityRecords.put(activityInfo.name, record);
                    }
                }
                if (packageInfo.services != null && packageInfo.services.length > 0) {
                    ServiceInfo[] serviceInfos = packageInfo.services;
                    for (ServiceInfo serviceInfo : serviceInfos) {
                        serviceNames.add(serviceInfo.name);

                        if (serviceInfo.applicationInfo != null) {
                            ApplicationInfo pluginAppInfo = serviceInfo.applicationInfo;
                            pluginAppInfo.nativeLibraryDir = extractSoDir;
                        }

                        ServiceRecord record = new ServiceRecord();
                        record.serviceInfo = serviceInfo;
                        serviceRecords.put(serviceInfo.name, record);
                    }
                }
            } catch (Exception e) {
                Logger.warn("", Utils.stackTraceToString(e));
            }

            // 解析AndroidManifest
            manifestParser.parseManifest();

            // Only valid after parseManifest; null when no activity declares a MAIN plus LAUNCHER
            // filter.
            launcherActivityName = manifestParser.launcherActivityName;

            // 释放so库
            extractNativeLibs(hostContext, apkPath, getNativeLibDir(), apkKey);

        } catch (Exception e) {
            Logger.warn("", Utils.stackTraceToString(e));
        }
    }

    public final File getNativeLibDir() {

        // With dataDir null the result is the relative path lib.
        return new File(dataDir, "lib");
    }

    /**
     * 解压插件APK中的native库到app私有目录
     * 
     * @param hostContext
     * @param apkPath
     * @param nativeLibDir
     * @param apkKey
     */
    public static void extractNativeLibs(Context hostContext, String apkPath, File nativeLibDir,
            String apkKey) {

        // 已经解压过则跳过
        String flag = apkKey + "_hasExtractSo";
        if (Utils.getBoolPref(hostContext, flag)) {
            return;
        } else {
            if (!nativeLibDir.exists()) {
                nativeLibDir.mkdirs();
            }
        }

        String libsPrefix = "lib" + File.separatorChar;
        Map soEntryNames = new HashMap<String, String>();
        ResourceTracker tracker = new ResourceTracker();
        try {
            JarInputStream jis = new JarInputStream(new FileInputStream(apkPath));
            tracker.track(jis);
            ZipEntry ze = jis.getNextEntry();
            while (null != ze) {
                String name = ze.getName();
                if (name.startsWith(libsPrefix) && name.endsWith(".so")) {
                    // A second slash is required after lib/, so a file placed directly under lib/
                    // is ignored.
                    int index = name.indexOf(File.separatorChar, libsPrefix.length());
                    if (index != -1) {
                        // 比如:name
                        // =lib/armeabi/libcompatibility_vel_gl_vm.bdmap.3.0.3.so
                        // arch=armeabi
                        String arch = name.substring(libsPrefix.length(), index);
                        // soName=libcompatibility_vel_gl_vm.bdmap.3.0.3.so
                        String soName = name.substring(index + 1);
                        // With CPU_ABI armeabi-v7a and CPU_ABI2 armeabi, lib/armeabi/libx.so and
                        // lib/armeabi-v7a/libx.so both map to libx.so, and the primary one wins
                        // whatever their order: it is put unconditionally, while the secondary is
                        // put only when nothing is stored yet. Entries for other ABIs are ignored.
                        if (!Build.CPU_ABI.equals(arch)) {

                            // 次选ABI只在主ABI没有同名库时使用
                            if (Build.CPU_ABI2.equals(arch)) {

                                if (soEntryNames.get(soName) == null) {
                                    soEntryNames.put(soName, name);
                                }
                            }
                        } else {
                            soEntryNames.put(soName, name);
                        }
                    }
                }
                ze = jis.getNextEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tracker.releaseAll();
        }

        // A second pass is needed because JarInputStream reads forward only, and the chosen set is
        // final only after the first pass has seen all entries.
        tracker = new ResourceTracker();
        try {
            JarInputStream jis = new JarInputStream(new FileInputStream(apkPath));
            tracker.track(jis);
            ZipEntry ze = jis.getNextEntry();
            while (null != ze) {
                boolean extract = false;
                String name = ze.getName();
                // Full entry names are matched against the chosen values, so only the selected
                // ABI's copy of each library is written.
                if (soEntryNames.containsValue(name)) {
                    extract = true;
                }
                if (extract) {
                    copyZipEntry(name, jis, nativeLibDir);
                }

                ze = jis.getNextEntry();
            }

            // Set only when the second pass finishes without an exception; copyZipEntry rethrows,
            // so a failed copy leaves the flag unset and the next loadPlugin tries again.
            Utils.setPrefFlag(hostContext, apkKey + "_hasExtractSo");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tracker.releaseAll();
        }

    }

    // 将zip文件io拷贝出来的文件拷贝到指定的输出目录
    private static void copyZipEntry(String name, JarInputStream jis, File outputDir) throws IOException {

        // Keeps only the file name, so lib/armeabi/libx.so becomes libx.so in outputDir,
        // overwriting any earlier file of that name.
        String soName = name.substring(name.lastIndexOf(File.separatorChar) + 1);
        ResourceTracker tracker = new ResourceTracker();
        try {
            File libFile = new File(outputDir, soName);
            FileOutputStream fos = new FileOutputStream(libFile);
            tracker.track(fos);
            byte[] buf = new byte[1024 * 4];
            for (;;) {
                // read on a JarInputStream returns -1 at the end of the current entry, not of the
                // archive, so exactly one entry is copied, in 4 KB chunks.
                int numRead = jis.read(buf);
                if (numRead == -1) {
                    break;
                }
                fos.write(buf, 0, numRead);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            tracker.releaseAll();
        }
    }

    /**
     * 缓存插件的packageinfo,避免PackageManager.getPackageArchiveInfo的开销
     * 
     * @param hostContext
     * @param apkKey
     * @param apkPath
     */
    public static PackageInfo parsePackageInfo(Context hostContext, String apkKey, String apkPath) {
        // The cache is keyed by apkKey and the name packageInfo; a miss parses the APK and stores
        // the result, a hit rebuilds PackageInfo from the stored bytes.
        Parcel data = Utils.loadParcel(hostContext, apkKey, "packageInfo");
        PackageInfo packageInfo;
        if (null == data) {
            Logger.info("xxx", "parsePackageInfo getPackageArchiveInfo");
            data = Parcel.obtain();
            // getPackageArchiveInfo returns null for an APK it cannot parse; writeToParcel then
            // throws, nothing is cached, and loadPlugin's inner catch logs it.
            packageInfo = hostContext.getPackageManager().getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_CONFIGURATIONS
                            | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS
                            | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_SERVICES | PackageManager.GET_SIGNATURES);
            packageInfo.writeToParcel(data, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            Utils.saveParcel(hostContext, apkKey, "packageInfo", data);
        } else {
            Logger.info(
                    "xxx",
                    "parsePackageInfo createFromParcel size=" + data.dataSize() + " cap="
                            + data.dataCapacity() + " ava=" + data.dataAvail() + " pos="
                            + data.dataPosition());
            // createFromParcel reads from the current position, so it is moved to the start first.
            data.setDataPosition(0);
            packageInfo = PackageInfo.CREATOR.createFromParcel(data);
        }
        if (null != data) {
            data.recycle();
        }
        data = null;

        return packageInfo;
    }

    public static boolean isPluginService(String serviceClassName) {

        // True only for the four slot names listed in the constructor, e.g. RoomService3 gives
        // true, RoomService5 or null gives false.
        if (serviceClassName != null
                && (serviceClassName.equals("com.baidu.avatar.room.RoomService1")
                        || serviceClassName.equals("com.baidu.avatar.room.RoomService2")
                        || serviceClassName.equals("com.baidu.avatar.room.RoomService3") || serviceClassName
                            .equals("com.baidu.avatar.room.RoomService4"))) {
            return true;
        }

        return false;

    }

    /**
     * Takes the first free slot and records the pair both ways; returns null with no change when
     * no slot is left. Calling it twice for one class takes two slots, and serviceToSlot keeps the
     * later one.
     */
    public final String allocServiceSlot(String className) {

        String slot = null;
        // 为插件的service分配一个宿主service槽位
        if (!freeServiceSlots.isEmpty()) {
            slot = (String) freeServiceSlots.remove(0);

            slotToService.put(slot, className);
            serviceToSlot.put(className, slot);
        }

        return slot;
    }

    public final String getSlotForService(String className) {
        // Null for a class that never got a slot.
        return (String) serviceToSlot.get(className);
    }

    /**
     * 过滤插件apk中不需要热加载的class
     */
    public static boolean isLoadableClass(String className) {

        // Rejects names starting with android or ending in .bdtv, e.g.
        // android.support.v4.app.Fragment and androidx.core.X give false, com.x.Main gives true.
        if (!className.startsWith("android") && !className.endsWith(".bdtv")) {
            return true;
        }
        return false;
    }
}
