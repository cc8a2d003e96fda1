package com.baidu.clientupdate;

import java.io.Serializable;

/**
 * Stand-in for the maker's client-update SDK (not served by any registry): the update
 * information that rides as the Serializable extra
 * "intent_extra_update_info" of the "action_bdc_update_msg" broadcast, with what the tip shows.
 */
public class UpdateInfo implements Serializable {

    public final String versionName;
    public final long versionCode;

    public UpdateInfo(String versionName, long versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
