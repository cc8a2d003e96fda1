/*
 * One map shared through getInstance by every caller. Numeric ids and string names are separate
 * keys, so an id never collides with a name, and numbers parsed from command text are stored as
 * Long.
 */
package com.baidu.android.themeanimation.factory;

import com.baidu.android.themeanimation.util.NameUtil;

import java.util.HashMap;

/**
 * The theme's variables: built-in ones under numeric ids, the others under their names. Numbers
 * are kept as Long.
 */
public class SettingsStore {

    private static final SettingsStore instance = new SettingsStore();

    final HashMap<Object, Object> values = new HashMap<Object, Object>();

    public static SettingsStore getInstance() {
        return instance;
    }

    /**
     * Looks up string keys only; a value stored by put(int, …) sits under an Integer key and is
     * not found here.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public void put(int id, Object value) {
        values.put(id, value);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public void setNumber(String name, int value) {
        values.put(name, Long.valueOf(value));
    }

    public void setString(String name, String value) {
        values.put(name, value);
    }

    /** Sets the property "target.member" (just "target" without a member) to the value. */
    public void runCommand(String target, String member, String value) {
        // With target "clock" and member "hour" the key is "clock.hour"; a null member leaves just
        // "clock".
        String name = member == null ? target : target + "." + member;
        // "12" becomes Long 12, while "12.5", or text past the int range, fails isNumber and is
        // stored as the String itself.
        values.put(name, NameUtil.isNumber(value) ? Long.valueOf(value) : value);
    }
}
