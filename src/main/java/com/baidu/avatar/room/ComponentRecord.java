/*
 * Holds a component's manifest intent filters as IntentFilter objects, filled by ManifestParser.
 */
package com.baidu.avatar.room;

import java.util.ArrayList;

/**
 * 用于记录组件在manifest里注册的intent-filter
 * 
 */
public class ComponentRecord {

    public ArrayList intentFilters = new ArrayList();
}
