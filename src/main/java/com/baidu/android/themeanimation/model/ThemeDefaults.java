/*
 * Captures the device's screen size and the theme file and resource paths into ThemeConfig at
 * construction, then applyDefaults seeds SettingsStore with the values ThemeConfig exposes, the
 * current time and starting values for date display and music control visibility. applyDefaults
 * reads static ThemeConfig.widthPx and heightPx, so it should run after the constructor has called
 * init.
 */
package com.baidu.android.themeanimation.model;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.android.themeanimation.factory.SettingsStore;
import com.baidu.android.themeanimation.util.ThemeConfig;
import com.baidu.android.themeanimation.util.ThemeProvider;

public class ThemeDefaults {
	
	private ThemeProvider themeProvider;
	private SettingsStore settingsStore;
	private Context context;

	public ThemeDefaults(Context context, ThemeProvider themeProvider, String themeFile, String staticRes, String dynamicRes) {
		
		this.context = context;
		this.themeProvider = themeProvider;
		settingsStore = SettingsStore.getInstance();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		// getRealMetrics reports the full display size, including areas taken by system bars, not
		// just the app window.
		wm.getDefaultDisplay().getRealMetrics(displayMetrics);
		ThemeConfig.getInstance().init(displayMetrics, themeFile, staticRes, dynamicRes);
	}

	public void applyDefaults() {
		settingsStore.put(11, ThemeConfig.widthPx);
		settingsStore.put(12, ThemeConfig.heightPx);
		settingsStore.put(13, System.currentTimeMillis());
		settingsStore.put("music_control.visibility", 0L);
		settingsStore.put("date_position_y", 0L);
		settingsStore.put("text_size_date", 14L);
		settingsStore.put("show_date", 1L);
		// The pattern gives the full year, unpadded month and day, then the full weekday name.
		settingsStore.put("date_format", "yyyy/M/d EEEE");
		settingsStore.put(14, 0L);
		settingsStore.put(15, 0L);
	}
}
