/*
 * On the boot-completed broadcast, turns off the controller service's auto-stop and starts that
 * service, then starts FreqStatisticService and the toast service. Every action is logged, and any
 * other action does nothing further.
 */
package com.baidu.tvgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.teleplus.service.ServiceManager;
import com.baidu.tvgame.business.FreqStatisticService;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.ui.utils.ToastService;

public class BootReceiver extends BroadcastReceiver {

    String logTag = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	Logger.info(logTag, "onReceive: " + action);
	if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
	    ServiceManager.setServiceAutoStop(false);
	    ServiceManager.startService(context);
	    // The service intent is built on the application context, not on the receiver's context.
	    Intent serviceIntent = new Intent(TVGameApplication.getApplication(), FreqStatisticService.class);
	    TVGameApplication.getApplication().startService(serviceIntent);
	    ToastService.start(context);
	}
    }
}
