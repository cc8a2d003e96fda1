package com.baidu.avatar.util;

public final class ReflectUtil {

    /**
     * Get a field from the specified object, usually class's field.
     * 
     * @param obj   instance of the object
     * @param name  field name
     * 
     * @return field value if exists, else null
     */
    public static Object getField(Object obj, String name) {
        Object result = null;

        FieldRef fieldRef = new FieldRef(name).bind(obj);
        try {
            result = fieldRef.getValue();
        } catch (NoSuchFieldException e) {
            Utils.printException(e);
            result = null;
        } catch (IllegalAccessException e) {
            Utils.printException(e);
            result = null;
        } catch (IllegalArgumentException e) {
            Utils.printException(e);
            result = null;
        }
        
        return result;
    }

    /**
     * Set new field value and return old value.
     * 
     * @param obj       instance of the object
     * @param name      field name
     * @param newValue  new field value
     * 
     * @return old value if it could be read, else null
     */
    public static Object setField(Object obj, String name, Object newValue) {
        Object result = null;

        FieldRef fieldRef = new FieldRef(name).bind(obj);
        try {
            result = fieldRef.getValue();

            // getValue already resolved the field, so this returns at once.
            fieldRef.resolveField();
            if (fieldRef.field == null) {
                throw new NoSuchFieldException();
            }
            fieldRef.field.set(fieldRef.target, newValue);
        } catch (NoSuchFieldException e) {
            Utils.printException(e);
        } catch (IllegalAccessException e) {
            Utils.printException(e);
        } catch (IllegalArgumentException e) {
            /*
             * IllegalArgumentException will be thrown if the cast is not
             * possible.
             */
        	Utils.printException(e);
        }

        return result;
    }
}
