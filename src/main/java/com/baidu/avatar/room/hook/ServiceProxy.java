/*
 * Builds the generated subclass for a plugin service class. Activity launches from the service go
 * through resolveActivityIntent. After the original onDestroy runs, the service's slot mapping is
 * removed and the slot goes back on plugin.freeServiceSlots. Other context hooks fall through to
 * ProxyBase.
 */
package com.baidu.avatar.room.hook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.avatar.log.Logger;
import com.baidu.avatar.room.PluginApk;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.AllArguments;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.Origin;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.RuntimeType;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.SuperCall;
import net.bytebuddy.instrumentation.method.bytecode.bind.annotation.This;

public final class ServiceProxy extends ProxyBase {
    /**
     * The generated class name is the proxy name plus "Sub", and onDestroy relies on this to
     * recover the slot.
     */
    public static Class buildProxy(PluginApk plugin, String proxyName, Class targetClass) {
        return new ServiceProxy(plugin, proxyName, targetClass).buildClass();
    }

    private ServiceProxy(PluginApk plugin, String proxyName, Class targetClass) {
        super(plugin, proxyName, targetClass);
        addMethod("onCreate");
        addMethod("startActivity", Intent.class);
        addMethod("startActivity", Intent.class, Bundle.class);
        addMethod("onDestroy");
    }

    @Override
    @RuntimeType
    public final Object intercept(@AllArguments Object[] arguments, @Origin Method method,
            @This Object o, @SuperCall Callable<?> callable) {
        String methodName = method.getName();
        Logger.info("service", "service func:" + methodName);

        try {
            if ("onCreate".equals(methodName)) {
                // onCreate adds nothing here, and its void result is dropped.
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
            } else if ("onDestroy".equals(methodName)) {
                callable.call();

                // strip the "Sub" suffix of the generated class to get the slot name
                String serviceClassName = o.getClass().getName();
                // For example, generated class "p.Slot1Sub" has length 10, so substring(0, 7)
                // gives "p.Slot1".
                String proxyName = serviceClassName.substring(0,
                        serviceClassName.length() - 3);
                // The reverse map is cleared and the slot freed only if a service was mapped to
                // it, so a repeated onDestroy does not add the slot twice.
                String service = (String) plugin.slotToService.remove(proxyName);
                if (service != null) {
                    plugin.serviceToSlot.remove(service);
                    plugin.freeServiceSlots.add(proxyName);
                }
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
