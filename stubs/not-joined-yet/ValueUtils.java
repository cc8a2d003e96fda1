package com.baidu.tvgame.device;

import android.text.TextUtils;

/**
 * NOT JOINED YET: a temporary stand-in for src/main/java/com/baidu/tvgame/device/ValueUtils.java,
 * which needs the avatar part to compile. It holds a copy of convertValue only, which the data
 * classes call. The app-core issue deletes this file when it joins the real one.
 */
public class ValueUtils {

	public static <T> T convertValue(String val, T dfl) {
		if (!TextUtils.isEmpty(val)) {
			try {
				if (dfl instanceof Boolean)
					dfl = (T) Boolean.valueOf(val);
				else if (dfl instanceof Integer)
					dfl = (T) Integer.valueOf(val);
				else if (dfl instanceof Long)
					dfl = (T) Long.valueOf(val);
				else if (dfl instanceof Float)
					dfl = (T) Float.valueOf(val);
				else if (dfl instanceof Double)
					dfl = (T) Double.valueOf(val);
			} catch (NumberFormatException e) {
			}
		}
		return dfl;
	}
}
