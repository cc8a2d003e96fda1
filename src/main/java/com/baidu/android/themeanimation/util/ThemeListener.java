/*
 * Callbacks for a theme's start, progress, stop and time ticks.
 */
package com.baidu.android.themeanimation.util;

import android.text.format.Time;

public interface ThemeListener {
	
	void onStart();
	
	void onProgress(int progress);
	
	void onStop();
	
	void onTimeTick(Time time);
	
}
