/*
 * Base of the plugin hook classes. Each subclass lists methods by name and optional parameter
 * types. buildClass then generates a subclass of the target class whose matching methods all
 * delegate to this instance's intercept, and the override chain picks the behaviour. Here the
 * context methods are hooked: service intents move onto host slots, actions accepted by
 * PluginApk.isLoadableClass gain a ".bdtv" suffix at both registration and broadcast, and
 * getPackageManager returns a wrapper. resolveActivityIntent, shared with the subclasses, sends
 * plugin activity launches to the host's RoomActivity.
 */
package com.baidu.avatar.room.hook;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.avatar.log.Logger;
import com.baidu.avatar.room.PluginApk;
import com.baidu.avatar.room.packagemanager.PackageManagerWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.ClassFileVersion;
import net.bytebuddy.android.AndroidClassLoadingStrategy;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.instrumentation.MethodDelegation;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.AllArguments;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.Origin;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.RuntimeType;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.SuperCall;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.This;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

public abstract class ProxyBase {
    /**
     * Built on the first getPackageManager call and returned afterwards. Because it lives on the
     * proxy, every object of the generated class shares it.
     */
    private PackageManager packageManager;

    PluginApk plugin;
    /**
     * Target class name, used by ActivityProxy to look up the plugin's activity record.
     */
    String targetName;
    /**
     * Holds MethodSpec entries in registration order, and buildClass hooks each one.
     */
    private List methodSpecs;
    private Class targetClass;
    private String proxyName;

    public ProxyBase(PluginApk plugin, String proxyClassName, Class targetClass) {
        this.plugin = plugin;
        methodSpecs = new ArrayList();
        proxyName = proxyClassName;
        this.targetClass = targetClass;
        targetName = targetClass.getName();
        // Registered for every subclass, ahead of the subclass's own hooks.
        addMethod("startService");
        addMethod("stopService");
        addMethod("bindService");
        addMethod("unbindService");
        addMethod("getPackageManager");
        addMethod("registerReceiver",BroadcastReceiver.class,
                        IntentFilter.class);
        addMethod("unregisterReceiver");
        addMethod("sendBroadcast", Intent.class);
    }

    /**
     * Passes a null type array, so buildClass matches by name only and every overload is hooked.
     */
    protected final void addMethod(String name) {
        addMethod(name, null);
    }

    protected final void addMethod(String name, Class... parameterTypes) {
        methodSpecs.add(new MethodSpec(name, parameterTypes));
    }

    protected final Class buildClass() {
        // Every generated object calls back into this same proxy, and the subclass's intercept
        // override is the one that runs.
        MethodDelegation handler = MethodDelegation.to(this);
        // For example, proxyName "p.Slot1" yields the class "p.Slot1Sub"; ServiceProxy strips
        // these three letters back off.
        String proxySubName = proxyName + "Sub";
        DynamicType.Builder<?> builder =
                new ByteBuddy(ClassFileVersion.JAVA_V6)
                        .subclass(targetClass).name(proxySubName);
        for (Object specObject : methodSpecs) {
            MethodSpec spec = (MethodSpec) specObject;
            // With types given, only the overload taking exactly those types matches.
            ElementMatcher.Junction matcher = ElementMatchers.named(spec.name);
            if (spec.parameterTypes != null) {
                 matcher = matcher.and(ElementMatchers.takesArguments(spec.parameterTypes));
            }

            builder = builder.method(matcher).intercept(handler);
        }
        // Loaded with the plugin's class loader and dex directory so the subclass
        // resolves against the plugin's classes.
        return builder.make().load(plugin.dexClassLoader,
                        new AndroidClassLoadingStrategy(plugin.dexOptDir))
                                .getLoaded();
    }

    @RuntimeType
    public Object intercept(@AllArguments Object[] arguments, @Origin Method method,
            @This Object o, @SuperCall Callable<?> callable) {
        String methodName = method.getName();
        Logger.info("ContextInterceptor", "name " + methodName);

        try {
            if ("startService".equals(methodName)) {
                Intent intent = (Intent) arguments[0];
                // Implicit intents are first resolved against the plugin's declared service
                // filters. An intent that still has no component is sent on unchanged.
                if (intent.getComponent() == null) {
                    resolveServiceIntent(intent);
                }

                ComponentName comp = intent.getComponent();
                if (comp != null) {
                    String pkg = comp.getPackageName();

                    // Only components in the plugin package or the host package are remapped;
                    // any other intent passes through untouched.
                    if (plugin.packageName.equals(pkg)
                            || plugin.hostPackageName.equals(pkg)) {
                        final String className = comp.getClassName();
                        // An existing slot for the class is reused, so starting class X twice maps
                        // both calls to the same slot; otherwise a new slot is allocated. If none
                        // is left, the error is logged and the intent keeps its plugin component.
                        String service = plugin.getSlotForService(className);
                        if (service == null) {
                            service = plugin.allocServiceSlot(className);
                        }
                        if (service != null) {
                            intent.setComponent(new ComponentName(plugin.hostPackageName, service));
                        } else {
                            Logger.error("xxx",
                                    "not enough service slot");
                        }
                    }
                }
                return callable.call();
            } else if ("stopService".equals(methodName)) {
                Intent intent = (Intent) arguments[0];
                if (intent.getComponent() == null) {
                    resolveServiceIntent(intent);
                }

                ComponentName comp = intent.getComponent();
                if (comp != null) {
                    String pkg = comp.getPackageName();

                    if (plugin.packageName.equals(pkg)
                            || plugin.hostPackageName.equals(pkg)) {
                        final String className = comp.getClassName();
                        // Unlike start and bind, no slot is allocated here. A service without a
                        // slot is logged and stopped under its original component.
                        String service = plugin.getSlotForService(className);

                        if (service != null) {
                            intent.setComponent(new ComponentName(plugin.hostPackageName,
                                    service));
                        } else {
                            Logger.error("xxx",
                                    "stopping service not started");
                        }
                    }
                }
                return callable.call();
            } else if ("bindService".equals(methodName)) {
                Intent intent = (Intent) arguments[0];
                int flags = (int) arguments[2];
                if (intent.getComponent() == null) {
                    resolveServiceIntent(intent);
                }

                ComponentName comp = intent.getComponent();
                if (comp != null) {
                    String pkg = comp.getPackageName();

                    if (plugin.packageName.equals(pkg)
                            || plugin.hostPackageName.equals(pkg)) {
                        final String className = comp.getClassName();
                        String service = plugin.getSlotForService(className);
                        if (service == null) {
                            service = plugin.allocServiceSlot(className);
                        }
                        if (service != null) {
                            intent.setComponent(new ComponentName(plugin.hostPackageName, service));
                        } else {
                            Logger.error("xxx",
                                    "not enough service slot");
                        }
                    }
                }
                return callable.call();
            } else if ("unbindService".equals(methodName)) {
                return callable.call();
            } else if ("getPackageManager".equals(methodName)) {
                // The original getPackageManager runs only on the first call; later calls return
                // the cached wrapper directly.
                if (packageManager == null) {
                    PackageManager originalPackageManager =  (PackageManager) callable.call();
                        packageManager = new PackageManagerWrapper(plugin, originalPackageManager);
                    }
                return packageManager;
            } else if ("registerReceiver".equals(methodName)) {
                // The filter is rewritten in place before registration, so the caller's
                // IntentFilter object keeps the renamed actions.
                prepareReceiverFilter((IntentFilter) arguments[1]);
                return callable.call();
            } else if ("unregisterReceiver".equals(methodName)) {
                return callable.call();

            } else if ("sendBroadcast".equals(methodName)) {
                Intent intent = (Intent) arguments[0];
                String action = intent.getAction();
                // For example, an accepted action A is sent as A.bdtv, matching filters rewritten
                // by prepareReceiverFilter or by ApplicationProxy's static registration.
                if (PluginApk.isLoadableClass(action)) {
                    action = action + ".bdtv";
                }
                intent.setAction(action);
                return callable.call();
            }
        } catch (Exception e) {
            // Exceptions are logged and thrown on to the caller.
            Logger.error("xxx", Log.getStackTraceString(e));
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        // Returned for any method name not handled above.
        return null;
    }

    protected final void resolveActivityIntent(Intent intent) {
        // Implicit intents are matched against each plugin activity's filters in activityNames
        // order. The first match wins, and the outer loop stops once a component is set.
        if (intent.getComponent() == null) {
            List actList =  plugin.activityNames;
            for (int i = 0; i < actList.size() && intent.getComponent() == null; ++i) {
                String actName = (String) actList.get(i);
                for (IntentFilter intentFilter : (ArrayList<IntentFilter>) plugin.getActivityRecord(actName).intentFilters) {
                    // IntentFilter.match returns a positive value on success and a negative code
                    // on failure. With a null resolver and resolve false, no MIME type is looked
                    // up from the intent's data.
                    if (intentFilter.match(null, intent, false, "") > 0) {
                        ComponentName name = new ComponentName(plugin.packageName, actName);
                        intent.setComponent(name);
                        break;
                    }
                }
            }
        }

        ComponentName comp = intent.getComponent();
        if (comp != null) {
            String pkg = comp.getPackageName();
            // Plugin or host activities are recorded with pushStartingActivity and then launched
            // as the host's RoomActivity. Components of other packages are left as they are.
            if (plugin.packageName.equals(pkg)
                    || plugin.hostPackageName.equals(pkg)) {
                plugin.pushStartingActivity(comp.getClassName());
                intent.setComponent(new ComponentName(plugin.hostPackageName, "com.baidu.avatar.room.RoomActivity"));
            }
        }
    }

    private void resolveServiceIntent(Intent intent) {
        List serList =  plugin.serviceNames;
        // Called only for intents without a component. The loop ends at the first declared service
        // whose filter matches, and the intent is left unchanged if none does.
        for (int i = 0; i < serList.size() && intent.getComponent() == null; ++i) {
            String serName = (String) serList.get(i);
            for (IntentFilter intentFilter : (ArrayList<IntentFilter>) plugin.getServiceRecord(serName).intentFilters) {
                if (intentFilter.match(null, intent, false, "") > 0) {
                    ComponentName name = new ComponentName(plugin.packageName, serName);
                    intent.setComponent(name);
                    break;
                }
            }
        }
    }

    private static void prepareReceiverFilter(IntentFilter intentFilter) {
        Iterator<String> iterator = intentFilter.actionsIterator();
        // A null iterator leaves the filter unchanged.
        if (iterator != null) {
            List<String> newActions = new ArrayList<String>();
            while (iterator.hasNext()) {
                String action = iterator.next();
                Logger.info("xxx", "action " + action);
                if (PluginApk.isLoadableClass(action)) {
                    iterator.remove();
                    newActions.add(action + ".bdtv");
                }
            }
            // New actions are added only after iteration, so the list changes under the iterator
            // only through its own remove.
            for (String newAction : newActions) {
                intentFilter.addAction(newAction);
            }
        }
    }
}
