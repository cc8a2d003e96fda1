package com.baidu.avatar.room.hook;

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

/**
 * Adds no hooked methods of its own, so every registered call goes to ProxyBase. That method
 * logs a failure and throws it on, as this one does.
 */
public class DefaultProxy extends ProxyBase {
    public DefaultProxy(PluginApk plugin, String proxyClassName, Class targetClass) {
        super(plugin, proxyClassName, targetClass);
    }

    @Override
    @RuntimeType
    public Object intercept(@AllArguments Object[] arguments, @Origin Method method,
            @This Object o, @SuperCall Callable<?> callable) {
        try {
            return super.intercept(arguments, method, o, callable);
        }catch (Exception e) {
           Logger.error("xxx", Log.getStackTraceString(e));
           throw e;
        }
    }
}
