/*
 * Wraps SharedPreferences with generic put and get helpers that pick the typed accessor from the
 * runtime class of the value or default. putValue and getValue always use the tvgame_preference
 * file, while the InFile variants take any file name and fall back to that file when the name is
 * empty.
 */
package com.baidu.tvgame.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 用于存储一些共用的配置信息，存储采用SharedPreferences
 */
public class PreferenceUtils {

	public static <T> void putValue(Context context, String key, T value) {
		putValueInFile(context, key, value, "tvgame_preference");
	}

	public static <T> T getValue(Context context, String key, T defaultValue) {
		return getValueFromFile(context, key, defaultValue,
				"tvgame_preference");
	}

	/**
	 * 向SharedPreferences中存储数据
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            key
	 * @param value
	 *            要存的值
	 * @param preferenceFile
	 *            偏好设置文件
	 */
	public static <T> void putValueInFile(Context context, String key, T value,
			String preferenceFile) {
		// An empty key or a null context makes the write a no-op.
		if (TextUtils.isEmpty(key) || context == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				TextUtils.isEmpty(preferenceFile) ? "tvgame_preference"
						: preferenceFile, Context.MODE_PRIVATE).edit();

		// Only Integer, String, Boolean, Long and Float are stored, each committed synchronously;
		// any other type, or null, is silently dropped.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value).commit();
		} else if (value instanceof String) {
			editor.putString(key, (String) value).commit();
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value).commit();
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value).commit();
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value).commit();
		}
	}

	public static <T> T getValueFromFile(Context context, String key,
			T defaultValue, String preferenceFile) {
		// Returns null here, not defaultValue, when the context is null or the key is empty.
		if (context == null || TextUtils.isEmpty(key)) {
			return null;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				TextUtils.isEmpty(preferenceFile) ? "tvgame_preference"
						: preferenceFile, Context.MODE_PRIVATE);

		T retvalue = null;
		// The default's class chooses the accessor, so reading a long needs a Long default such as
		// Long.valueOf(0); a null or unsupported default returns null, and reading a key stored
		// with another type makes SharedPreferences throw ClassCastException.
		if (defaultValue instanceof Integer) {
			retvalue = (T) Integer.valueOf(preferences.getInt(key,
					(Integer) defaultValue));
		} else if (defaultValue instanceof Boolean) {
			retvalue = (T) Boolean.valueOf(preferences.getBoolean(key,
					(Boolean) defaultValue));
		} else if (defaultValue instanceof String) {
			retvalue = (T) preferences.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Float) {
			retvalue = (T) Float.valueOf(preferences.getFloat(key,
					(Float) defaultValue));
		} else if (defaultValue instanceof Long) {
			retvalue = (T) Long.valueOf(preferences.getLong(key,
					(Long) defaultValue));
		}
		return retvalue;
	}
}
