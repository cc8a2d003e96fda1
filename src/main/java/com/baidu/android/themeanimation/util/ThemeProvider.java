package com.baidu.android.themeanimation.util;

import android.os.Handler;

/**
 * The host that a theme runs in, handed to ThemeDefaults. The cover player has none and passes
 * null; nothing in this app implements it.
 */
public abstract class ThemeProvider extends Handler {
}
