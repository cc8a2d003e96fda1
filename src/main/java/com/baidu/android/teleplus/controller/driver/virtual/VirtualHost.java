package com.baidu.android.teleplus.controller.driver.virtual;

/**
 * What a virtual driver runs for: it names where the phone's touches go.
 */
public interface VirtualHost {
    Object getTouchTarget();
}
