/*
 * Subclass of SoloClient that describes the service this SDK relies on: it names the service
 * class, reports the host app's package, edition and version 1 and priority 39, and returns null
 * for every required action, permission, receiver and service dependency list.
 */
package com.baidu.android.teleplus.controller.sdk;

import android.content.Context;

import com.baidu.android.globalsingleton.SoloClient;
import com.baidu.android.globalsingleton.log.SoloLog;

public class SDKSoloClient extends SoloClient {
	static {
		// Runs once when the class loads, so SoloLog is disabled before any instance is built.
		SoloLog.setEnabled(false);
	}

	public SDKSoloClient(Context context) {
		super(context);
	}

	@Override
	public String[] actionsRequired(String action) {
		return null;
	}

	@Override
	public String packageName() {
		return mContext.getPackageName();
	}

	@Override
	public String[] permissionsRequired() {
		return null;
	}

	@Override
	public String[] receiverDependency() {
		return null;
	}

	@Override
	public String[] serviceDependency() {
		return null;
	}

	@Override
	public int serviceEdition() {
		return 1;
	}

	@Override
	public String serviceName() {
		return "com.baidu.android.teleplus.service.TelePlusService";
	}

	@Override
	public long servicePriority() {
		return 39;
	}

	@Override
	public int serviceVersion() {
		return 1;
	}

}
