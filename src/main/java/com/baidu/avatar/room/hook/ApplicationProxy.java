/*
 * Builds and instantiates a generated subclass of the plugin's Application class. Its onCreate
 * hook registers the plugin's manifest-declared receivers on the host context before the original
 * onCreate runs. One StaticReceiverDispatcher is registered for every filter, and a per-action map
 * names the plugin receiver for each action; both are stored on the plugin. startActivity calls
 * are redirected through resolveActivityIntent, and the remaining context hooks fall to ProxyBase.
 */
package com.baidu.avatar.room.hook;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.baidu.avatar.log.Logger;
import com.baidu.avatar.room.PluginApk;
import com.baidu.avatar.room.ReceiverRecord;
import com.baidu.avatar.room.StaticReceiverDispatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.AllArguments;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.Origin;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.RuntimeType;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.SuperCall;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.This;

public final class ApplicationProxy extends ProxyBase {
    private ApplicationProxy(PluginApk plugin, Class baseClass) {
        // The proxy name is the base class's own name, so the generated class is that name plus
        // "Sub".
        super(plugin, baseClass.getName(), baseClass);
        addMethod("onCreate");
        addMethod("startActivity", Intent.class);
        addMethod("startActivity", Intent.class, Bundle.class);
    }

    /**
     * Returns null if the generated class cannot be instantiated; the stack trace is only printed.
     */
    public static Application createApplication(PluginApk plugin, Class baseClass) {
        Class clazz =  new ApplicationProxy(plugin, baseClass).buildClass();
        Application application = null;
        try {
            application = (Application) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return application;
    }

    @Override
    @RuntimeType
    public final Object intercept(@AllArguments Object[] arguments,
            @Origin Method method,
            @This Object o,
            @SuperCall Callable<?> callable) {
        String methodName = method.getName();
        try {
            if ("onCreate".equals(methodName)) {
                // Skipped entirely when no receivers are declared, which leaves receiverDispatcher
                // and staticReceivers as they were.
                if (plugin.receiverRecords != null && plugin.receiverRecords.size() != 0) {
                    Logger.info("xxxReceiver", "registerStaticReceiver ");
                    plugin.receiverDispatcher = new StaticReceiverDispatcher(plugin);
                    // Entries from any earlier registration are dropped before the map is rebuilt.
                    plugin.staticReceivers.clear();
                    for (Map.Entry entry : (Set<Map.Entry>) plugin.receiverRecords.entrySet()) {
                        ReceiverRecord record = (ReceiverRecord) entry.getValue();
                        Logger.info("xxxReceiver", "registerAction " + entry.getKey() + " value: " + record.intentFilters);
                        try {
                            // Creates one receiver instance per declared class, loaded through the
                            // plugin's class loader and shared by all its filters and actions. A
                            // class that fails to load or instantiate is printed and skipped, and
                            // the loop goes on with the next record.
                            BroadcastReceiver receiver = (BroadcastReceiver)plugin.dexClassLoader.loadClass((String) entry.getKey()).newInstance();
                            for (IntentFilter intentFilter : (ArrayList<IntentFilter>) record.intentFilters) {
                                Logger.info("xxxReceiver", "registerAction filter" + intentFilter);
                                Iterator<String> iterator = intentFilter.actionsIterator();
                                List<String> newActions = new ArrayList<String>();
                                while (iterator != null && iterator.hasNext()) {
                                    String action = iterator.next();
                                    Logger.info("xxxReceiver", "registerAction " + action);
                                    // An accepted action is renamed with a ".bdtv" suffix, the
                                    // same rename ProxyBase applies in sendBroadcast and
                                    // registerReceiver, so plugin broadcasts still match. The map
                                    // is keyed by the action as registered: accepted action A is
                                    // removed, A.bdtv is added, and staticReceivers maps A.bdtv to
                                    // the receiver.
                                    if (PluginApk.isLoadableClass(action)) {
                                        iterator.remove();
                                        action = action + ".bdtv";
                                        newActions.add(action);
                                    }
                                    plugin.staticReceivers.put(action, receiver);
                                }
                                // New actions are added after the loop, so the action list changes
                                // under the iterator only through its own remove.
                                for (String newAction : newActions) {
                                    intentFilter.addAction(newAction);
                                }
                                // The dispatcher, not the plugin receiver, is registered against
                                // the host context, once per filter.
                                plugin.hostContext.registerReceiver(plugin.receiverDispatcher, intentFilter);
                            }
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The result is dropped because Application.onCreate is void.
                callable.call();
            } else if ("startActivity".equals(methodName)) {
                // Both overloads carry the intent first, so each is rewritten the same way.
                if (arguments.length == 1) {
                    Intent intent = (Intent) arguments[0];
                    resolveActivityIntent(intent);
                } else if (arguments.length == 2) {
                    Intent intent = (Intent) arguments[0];
                    resolveActivityIntent(intent);
                }
                callable.call();
            } else {
                return super.intercept(arguments, method, o, callable);
            }
        } catch (Exception e) {
            Logger.error("xxx", Log.getStackTraceString(e));
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        return null;
    }

}
