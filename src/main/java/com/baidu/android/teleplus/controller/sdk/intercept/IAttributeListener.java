/*
 * Callback receiving named string attributes, such as the ready signal.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

public interface IAttributeListener {
    public void onAttribute(String key, String value);
}
