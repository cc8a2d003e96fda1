/*
 * Copies a tag's attributes onto any object by reflection, so a new attribute needs only a public
 * one-String setter on the target class.
 */
package com.baidu.android.themeanimation.util;

import org.xmlpull.v1.XmlPullParser;

/**
 * Hands each attribute of the current tag to the target's String setter of that name (x="5"
 * calls setX("5")). An attribute the target has no setter for is skipped.
 */
public final class AttributeUtil {

    private static final String TAG = "AttributeUtil";

    public static void applyAttributes(XmlPullParser xml, Object target) {
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            String name = xml.getAttributeName(i);
            try {
                // getMethod sees public methods only, inherited ones included, and the parameter
                // must be exactly String.
                target.getClass().getMethod(NameUtil.toMethodName(name), String.class)
                        .invoke(target, xml.getAttributeValue(i));
            } catch (ReflectiveOperationException e) {
                Logger.debug(TAG, "attribute " + name + " skipped: " + e);
            }
        }
    }

    public static void parseAttributes(XmlPullParser xml, Object target) {
        applyAttributes(xml, target);
    }
}
