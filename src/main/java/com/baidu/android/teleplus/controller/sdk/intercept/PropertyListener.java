/*
 * Callback that receives a property as an int key and a string value.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

public interface PropertyListener {

    public void dispatchProperty(int key, String value);
}
