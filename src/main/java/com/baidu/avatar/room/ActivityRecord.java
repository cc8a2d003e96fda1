/*
 * Ties an activity's parsed ActivityInfo to its manifest intent filters.
 */
package com.baidu.avatar.room;

import android.content.pm.ActivityInfo;

/**
 * 用于记录activity组件在manifest里注册的和自定义的属性
 *
 */
public final class ActivityRecord extends ComponentRecord {

    public ActivityInfo activityInfo;
}
