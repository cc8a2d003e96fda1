package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the maker's push SDK application base (not served by any registry): a plain
 * Application; the SDK's own setup has nothing to do without its cloud service.
 */
public class FrontiaApplication extends Application {
}
