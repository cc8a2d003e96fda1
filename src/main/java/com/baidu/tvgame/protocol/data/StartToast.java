/*
 * Holds one server-config entry whose fields bear the config's own key names; the getters turn the
 * id string into a long and the two int flags into booleans.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.NoProGuard;
import com.baidu.tvgame.device.ValueUtils;

/**
 * Startup toast entry of the server config ("tv_toast"): the text shown, its time window in
 * seconds, and whether it is on and shown again on every day (is_cycle) or once.
 */
public class StartToast implements NoProGuard {

    private String id;
    private String content;
    private long start_time;
    private long end_time;
    /**
     * Both flags are ints, and any non-zero value reads as true.
     */
    private int enabled;
    private int is_cycle;

    public long getId() {
        // The id is kept as a string and converted on each call, with 0 passed as the default.
        return ValueUtils.convertValue(id, 0l);
    }

    public String getContent() {
        return content;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public boolean isEnable() {
        return enabled != 0;
    }

    public boolean is_cycle() {
        return is_cycle != 0;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", content=" + content + ", start_time=" + start_time
                + ", end_time=" + end_time + ", enable=" + enabled + ", is_cycle=" + is_cycle + "}";
    }
}
