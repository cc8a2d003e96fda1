/*
 * Reflective method call that searches the target's class chain.
 */
package com.baidu.android.teleplus.controller.utils;

import java.lang.reflect.Method;

public class ReflectionUtil {

    /**
     * Calls the named method, declared on the target's class or a superclass, whatever its access.
     * Returns its result, or null when there is no such method or the call fails.
     */
    public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) {
        // getDeclaredMethod sees private methods but not inherited ones, so the loop climbs one
        // superclass per try until it finds a match or passes Object.
        for (Class cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                // Null types mean a method with no parameters.
                Method method = cls.getDeclaredMethod(name, types != null ? types : new Class[0]);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
