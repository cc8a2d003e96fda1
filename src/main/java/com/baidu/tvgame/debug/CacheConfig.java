/*
 * Two static, unsynchronized switches shared by the whole process.
 */
package com.baidu.tvgame.debug;

/**
 * Switches read at run time: mode is the home screen's layout (0 without the category tab, 1 with
 * it; HomeActivity sets it from the "category_display" preference), sandboxMode the sandbox switch
 * that TVGameApplication reads from the "sandbox_mode" preference.
 */
public final class CacheConfig {

    /**
     * Starts at 1, so the tab shows until HomeActivity sets it.
     */
    public static int mode = 1;

    public static int sandboxMode;
}
