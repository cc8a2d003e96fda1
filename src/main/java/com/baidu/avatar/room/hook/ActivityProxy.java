/*
 * Builds the generated subclass for a plugin activity class and keeps per-activity bookkeeping
 * around its lifecycle. Creation raises the plugin's live activity count, applies the manifest's
 * activity info, orientation and theme, and binds controller input to the new activity, all before
 * the original onCreate runs. Destruction lowers the count and may end the process. Activity
 * launches are rewritten by resolveActivityIntent before the original call, and every hook not
 * handled here falls through to ProxyBase.
 */
package com.baidu.avatar.room.hook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.avatar.log.Logger;
import com.baidu.avatar.room.PluginApk;
import com.baidu.avatar.util.ReflectUtil;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.AllArguments;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.Origin;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.RuntimeType;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.SuperCall;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.This;

/**
 * Generated-subclass interceptor for plugin activities. Each hooked call lands in intercept, which
 * adjusts plugin state and then runs the original method through the callable.
 */
public final class ActivityProxy extends DefaultProxy {
    /**
     * Returns the generated class, named proxyName plus "Sub". A single proxy instance serves
     * every object of that class.
     */
    public static Class buildProxy(PluginApk plugin,
            String proxyName, Class targetClass) {
        return new ActivityProxy(plugin, proxyName, targetClass).buildClass();
    }

    private ActivityProxy(PluginApk plugin,
            String proxyName, Class targetClass) {
        super(plugin, proxyName, targetClass);
        // These four are matched by name alone, so every overload with that name is hooked.
        // startActivityForResult is hooked only in its Intent, int, Bundle form.
        addMethod("onCreate");
        addMethod("onDestroy");
        addMethod("onPostCreate");
        addMethod("startActivityForResult", Intent.class, Integer.TYPE, Bundle.class);
        addMethod("onConfigurationChanged");
    }

    @Override
    @RuntimeType
    public final Object intercept(@AllArguments Object[] arguments,
            @Origin Method method,
            @This Object o,
            @SuperCall Callable<?> callable) {
        String methodName = method.getName();
        Logger.info("xxx", "activity func:" + methodName);

        try {
            if ("onCreate".equals(methodName)) {
                // Live plugin activity count. It is paired with the decrement in onDestroy, which
                // ends the process when the count reaches zero outside a configuration change.
                plugin.activityCount++;

                ActivityInfo actInfo = plugin.getActivityRecord(targetName).activityInfo;
                Activity act = (Activity) o;
                // Replaces the activity's own info with the plugin's declared record, if it has
                // one, so the orientation and theme below come from the plugin manifest.
                if (actInfo != null) {
                    ReflectUtil.setField(act, "mActivityInfo", actInfo);
                    Logger.info("xxx", "info: " + actInfo.configChanges
                            + " screenOrientation: " + actInfo.screenOrientation);
                }

                // The component becomes the class declaring the intercepted onCreate, inside the
                // activity's own package. Code that reads getIntent().getComponent() then sees
                // that class rather than the component the activity was launched with.
                String name = method.getDeclaringClass().getName();
                ComponentName comp = new ComponentName(act, name);
                act.getIntent().setComponent(comp);

                // The activity's own theme is used if nonzero, else plugin.defaultTheme if
                // nonzero, else the theme is left as is. This all runs before callable.call(), so
                // orientation and theme are set before the plugin's onCreate inflates any views.
                int themeResId = plugin.defaultTheme;
                int actTheme = actInfo == null ? 0 : actInfo.theme;
                int actOrientation = actInfo == null ? 0 : actInfo.screenOrientation;
                if (actInfo != null) {
                    act.setRequestedOrientation(actOrientation);
                }

                // theme
                if (actTheme != 0) {
                    act.setTheme(actTheme);
                } else {
                    if (themeResId != 0) {
                        act.setTheme(themeResId);
                    }
                }

                // Binds controller input from the plugin's interceptor to this activity.
                plugin.inputInterceptor.setInputEventListener(new ActivityInputListener(this, act));
                Logger.info("xxx", "onCreaet input");

                return callable.call();
            } else if ("onPostCreate".equals(methodName)) {
                // The original onPostCreate is void, so its result is dropped and null is returned
                // at the end.
                callable.call();
            } else if ("startActivityForResult".equals(methodName)) {
                Intent intent = (Intent) arguments[0];
                resolveActivityIntent(intent);
                return callable.call();
            } else if ("onDestroy".equals(methodName)) {
                plugin.activityCount--;
                Logger.info("xxx", "mActivityCount = " + plugin.activityCount);

                // The original onDestroy completes before the count is checked. Destroying the
                // last activity, unless it is being recreated for a configuration change, then
                // ends the whole process with exit code 0.
                Object ret = callable.call();
                if (plugin.activityCount <= 0 && !((Activity) o).isChangingConfigurations()) {
                    Logger.info("xxx", "exit");
                    System.exit(0);
                }
                return ret;
            } else if ("onConfigurationChanged".equals(methodName)) {
                return callable.call();
            } else if ("dispatchGenericMotionEvent".equals(methodName)) {
                Logger.info("sdkactivity", "dispatchGenericMotionEvent = " + arguments[0]);
                // With an interceptor, the event is handed to it and reported as consumed without
                // calling the original dispatch.
                if (plugin.inputInterceptor != null) {
                    plugin.inputInterceptor.dispatchGenericMotionEvent((MotionEvent)arguments[0]);
                    return true;
                } else {
                    return callable.call();
                }
            } else if ("dispatchKeyEvent".equals(methodName)) {
                Logger.info("sdkactivity", "dispatchKeyEvent = " + arguments[0]);
                if (plugin.inputInterceptor != null) {
                    plugin.inputInterceptor.dispatchKeyEvent((KeyEvent)arguments[0]);
                    return true;
                } else {
                    return callable.call();
                }
            } else {
                // Service, receiver, broadcast and package-manager hooks from ProxyBase, reached
                // through DefaultProxy.
                return super.intercept(arguments, method, o, callable);
            }
        } catch (Exception e) {
            Logger.error("xxx", Log.getStackTraceString(e));
            // Checked exceptions from the original call are wrapped in RuntimeException, since
            // intercept declares none. Runtime exceptions pass through unchanged.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }

        return null;
    }
}
