package com.baidu.avatar.room;

import android.content.pm.ServiceInfo;

/**
 * 用于记录service组件在manifest里注册的和自定义的属性
 *
 */
public final class ServiceRecord extends ComponentRecord {

    // 启动一个组件需要的信息
    public ServiceInfo serviceInfo;

}
