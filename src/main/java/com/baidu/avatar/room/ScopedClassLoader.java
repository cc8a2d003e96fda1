/*
 * Loads com.baidu.avatar classes through the host loader and all others through the host loader's
 * parent, so other classes found only by the host loader are not visible through it.
 */
package com.baidu.avatar.room;

public final class ScopedClassLoader extends ClassLoader {

    private ClassLoader hostClassLoader;

    public ScopedClassLoader(ClassLoader hostClassLoader) {
        this.hostClassLoader = hostClassLoader;
    }

    /**
     * loadClass below does not call this method.
     */
    @Override
    protected final Class findClass(String name) {
        return null;
    }

    @Override
    public final Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class result = null;

        // com.baidu.avatar 的类由宿主加载，其余类委托给宿主的父加载器
        if (name.startsWith("com.baidu.avatar")) {
            result = hostClassLoader.loadClass(name);
        } else {
            result = hostClassLoader.getParent().loadClass(name);
        }

        return result;
    }
}
