package com.baidu.avatar.util;

import java.lang.reflect.Field;

/**
 * Looks up a field by name from the target's runtime class up through its superclasses. The first
 * match wins, so a subclass field hides a same-named superclass field.
 */
public final class FieldRef {

    private String name;
    private Class clazz;

    private boolean resolved;

    Field field;
    Object target = null;

    public FieldRef(String name) {
        this.name = name;
    }

    public final FieldRef bind(Object obj) {
        if (null == obj) {
            throw new IllegalArgumentException("obj cannot be null");
        }
        this.target = obj;

        return this;
    }

    /**
     * Resolution runs once per instance. A failed lookup is remembered and field stays null.
     */
    final void resolveField() {
        if (!resolved) {
            resolved = true;

            if (null != target) {
                clazz = target.getClass();
            }

            while (null != clazz) {
                try {
                    Field field = clazz.getDeclaredField(name);

                    if (null != field) {
                        field.setAccessible(true);
                        this.field = field;
                        return;
                    }
                } catch (Exception e) {
                    // ignore and search next
                } finally {
                    // Also runs after a successful return. That is harmless, because resolved is
                    // already set and clazz is not used again.
                    clazz = clazz.getSuperclass();
                }
            }

        }
    }

    public final Object getValue() throws IllegalAccessException, NoSuchFieldException {
        resolveField();
        if (field == null) {
            throw new NoSuchFieldException();
        }

        try {
            return field.get(target);
        } catch (ClassCastException e) {
            // Rethrown as IllegalArgumentException, which callers catch.
            throw new IllegalArgumentException("unable to cast object");
        }
    }

}
