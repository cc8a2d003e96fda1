/*
 * Class loader for a plugin, parented to the host loader, that swaps the host's stub component
 * class names for proxies of plugin classes. A RoomActivity load pops the next queued activity
 * name from PluginApk, or uses the launcher activity, and a load of one of the four RoomService
 * slots looks up the plugin service assigned to that slot. Either class is loaded from the
 * plugin's dexClassLoader and wrapped by ActivityProxy or ServiceProxy, while other names follow
 * normal parent-first delegation.
 */
package com.baidu.avatar.room;

import android.util.Log;

import com.baidu.avatar.log.Logger;
import com.baidu.avatar.room.hook.ActivityProxy;
import com.baidu.avatar.room.hook.ServiceProxy;

public final class PluginClassLoader extends ClassLoader {

    private PluginApk plugin;
    /**
     * Counts nested parent delegations in progress, read by buildIndent.
     */
    private int callDepth = 0;

    public PluginClassLoader(PluginApk plugin, ClassLoader hostClassLoader) {
        super(hostClassLoader);
        this.plugin = plugin;
    }

    /**
     * 加载插件的Activity和Service
     */
    @Override
    protected final Class findClass(String className) throws ClassNotFoundException {

        Class clazz = null;

        // RoomActivity用于hook热加载的所有Activity
        boolean loadActivity = "com.baidu.avatar.room.RoomActivity".equals(className);
        // RoomService用于hook热加载的所有service
        boolean loadService = PluginApk.isPluginService(className);

        // Each RoomActivity load consumes one queued name, so pushStartingActivity must run once
        // before each launch for the intended class to come back.
        if (loadActivity || loadService) {
            String realClassName = null;
            if (loadActivity) {
                String activityClassName = plugin.popStartingActivity();
                if (activityClassName == null) {
                    activityClassName = plugin.launcherActivityName;
                }

                // Returning null here makes loadClass fall back to normal delegation for the stub
                // name.
                if (!plugin.activityNames.contains(activityClassName)) {
                    Logger.warn("xxx", "activity not exists: " + activityClassName);
                    return clazz;
                }
                realClassName = activityClassName;
            } else if (loadService) {
                // Null when the slot was never allocated; contains(null) is then false and null is
                // returned.
                realClassName = (String) plugin.slotToService.get(className);

                if (!plugin.serviceNames.contains(realClassName)) {
                    Logger.error("xxx", "service not exists: " + realClassName);
                    return clazz;
                }
            }

            try {

                /**
                 * 在此处执行加载
                 */
                clazz = plugin.dexClassLoader.loadClass(realClassName);

                if (loadActivity) {
                    clazz = ActivityProxy.buildProxy(plugin, className, clazz);

                } else if (loadService) {
                    clazz = ServiceProxy.buildProxy(plugin, className, clazz);
                }

                Logger.info("found class", realClassName);

            } catch (ClassNotFoundException e) {
                clazz = null;
                String errMsg = Log.getStackTraceString(e);
                Logger.error("xxx", errMsg);
            }
        } else {
            // Thrown for every other name, which loadClass reaches only after the parent loader
            // has failed.
            throw new ClassNotFoundException(className);
        }

        return clazz;
    }

    @Override
    protected final Class loadClass(String className, boolean resolve) throws ClassNotFoundException {

        Class result = null;

        String indent = buildIndent() + className;

        // This name is answered with the host's RoomService1 class without consulting the plugin
        // or the parent.
        if ("com.baidu.android.teleplus.service.TelePlusService".equals(className)) {
            result = RoomService1.class;
        } else {
            boolean loadActivity = "com.baidu.avatar.room.RoomActivity".equals(className);
            boolean loadService = PluginApk.isPluginService(className);
            if (loadActivity || loadService) {

                // findClass is called before the parent is asked, so the parent's own stub class
                // is not picked first for these names.
                result = findClass(className);

                // 如果findClass没有成功,则按正常流程执行
                if (null != result) {
                    return result;
                }
            }

            callDepth += 1;
            // Standard delegation: the parent host loader is asked first, then findClass, which
            // throws ClassNotFoundException for all other names.
            result = super.loadClass(className, resolve);
            callDepth -= 1;

        }

        return result;
    }

    /**
     * Depth 0 gives an empty string, 1 gives |---, and 2 gives |-------.
     */
    private String buildIndent() {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < callDepth; i++) {
            if (i == 0) {
                indent.append("|---");
            } else {
                indent.append("----");
            }
        }
        return indent.toString();
    }
}
