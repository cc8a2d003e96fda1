/*
 * Broadcast receiver that passes each received intent's extras bundle, by reflection, to every
 * method registered through register, in registration order.
 */
package com.baidu.android.themeanimation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.themeanimation.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MusicControlReceiver extends BroadcastReceiver {

	/**
	 * Static, so every registration is shared by all instances of this receiver for the life of
	 * the process.
	 */
	static ArrayList<ListenerEntry > receivers = new ArrayList<ListenerEntry>();

	public static void register(final Object object, final Method method) {
		receivers.add(new ListenerEntry(object, method));
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.debug("MusicControlReceiver", "onReceive: " + intent.getAction());
		final Bundle extras = intent.getExtras();
		for (final ListenerEntry entry : receivers) {
			// A failing listener is printed and skipped so the rest still run; extras may be null
			// when the intent carries none.
			try {
				entry.method.invoke(entry.target, extras);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

}
