package com.baidu.clientupdate.c;

import java.io.Serializable;

/**
 * Stand-in for the maker's client-update SDK (not served by any registry), under the name its
 * callers use: the update information that rides as the Serializable extra
 * "intent_extra_update_info" of the "action_bdc_update_msg" broadcast, with what the tip shows.
 */
public class c implements Serializable {

    public final String versionName;
    public final long versionCode;

    public c(String versionName, long versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
