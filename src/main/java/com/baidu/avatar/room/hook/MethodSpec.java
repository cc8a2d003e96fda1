/*
 * Names one method to hook, with optional exact parameter types.
 */
package com.baidu.avatar.room.hook;

final class MethodSpec {
    String name;
    Class[] parameterTypes;

    public MethodSpec(String method, Class[] types) {
        name = method;
        parameterTypes = types;
    }
}
