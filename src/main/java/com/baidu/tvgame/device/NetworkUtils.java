/*
 * Reports whether the device currently has a connected network of a kind usable for traffic.
 */
package com.baidu.tvgame.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		boolean isNetworkOn = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			isNetworkOn = false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// True only for a connected active network of type Wi-Fi, Ethernet or mobile; any
			// other type, no active network, or a missing connectivity service gives false.
			if ((info != null) && (info.isConnected())) {
				int type = info.getType();
				if (ConnectivityManager.TYPE_WIFI == type) {
					isNetworkOn = true;
				} else if (ConnectivityManager.TYPE_ETHERNET == type) {
					isNetworkOn = true;
				} else if (ConnectivityManager.TYPE_MOBILE == type) {
					isNetworkOn = true;
				}
			}

		}

		return isNetworkOn;
	}
}
