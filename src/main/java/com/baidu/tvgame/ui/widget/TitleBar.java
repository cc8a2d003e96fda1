/*
 * Status strip inflated from a layout, showing the clock, the network type with Wi-Fi strength, an
 * animated download indicator and a gamepad count. start registers receivers for minute ticks and
 * connectivity changes plus a download task observer, then refreshes each display once; stop
 * removes them, and the started flag turns repeated calls into no-ops. Download events only post a
 * refresh to the view's message queue, and the gamepad count is read when the view is attached or
 * passed to refreshGamepadIcon.
 */
package com.baidu.tvgame.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.teleplus.controller.sdk.intercept.GamepadUtil;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.debug.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

 public class TitleBar extends RelativeLayout {
 	private static int sInstances = 0;
 	
 	private TextView timeText;
 	private ImageView wifiImage;
 	private ImageView downloadImage;
 	private ImageView gamepadImage;
 	private TextView gamepadText;
 	
 	private AnimationDrawable downloadAnim;
 	
 	private WifiManager wifiManager;
 	
 	/**
 	 * True while the receivers and the observer are registered, so start and stop each act only
 	 * once per pair.
 	 */
 	private boolean started;
 	
 	public TitleBar(Context context) {
 		super(context);
 		initViews();
 	}
 	
 	public TitleBar(Context context, AttributeSet attrs) {
 		super(context, attrs);
 		initViews();
 	}
 	
 	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
 		super(context, attrs, defStyle);
 		initViews();
 	}
 	
 	private void initViews() {
 		inflate(getContext(), R.layout.title_bar, this);
 		wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
 		timeText = (TextView) findViewById(R.id.timeText);
 		wifiImage = (ImageView) findViewById(R.id.wifiImage);
 		// The image level selects the state shown: 0 for no network, 1 to 3 for Wi-Fi strength, 4
 		// for Ethernet.
 		wifiImage.setImageResource(R.drawable.wifi_indicator);
 		downloadImage = (ImageView) findViewById(R.id.downloadImage);
 		gamepadImage = (ImageView) findViewById(R.id.gamePadImage);
 		gamepadText = (TextView) findViewById(R.id.gamepadText);
 		gamepadImage.setEnabled(false);
 		started = false;
 	}
 	
 	private void updateWifiIcon() {
 		NetworkInfo net = ((ConnectivityManager) getContext()
 						.getSystemService(Context.CONNECTIVITY_SERVICE))
 						.getActiveNetworkInfo();
 
 		// A connected Ethernet network is checked first and takes precedence over Wi-Fi.
 		if ((net != null) && net.isConnected()
 						&& net.getType() == ConnectivityManager.TYPE_ETHERNET) {
 			wifiImage.setImageLevel(4);
 		} else if ((net != null) && net.isConnected()
 						&& net.getType() == ConnectivityManager.TYPE_WIFI) {
 			WifiInfo info = wifiManager.getConnectionInfo();
 			if (info.getBSSID() != null) {
 				// With 3 levels the result is 0 to 2, shown as levels 1 to 3; if no BSSID is
 				// reported, the icon keeps its previous level.
 				int strength = WifiManager.calculateSignalLevel(
 								info.getRssi(), 3);
 				if (strength < 3) {
 					wifiImage.setImageLevel(strength + 1);
 				}
 			}
 		} else {
 			wifiImage.setImageLevel(0);
 		}
 	}
 	
 	/**
 	 * 防止多次调用
 	 */
 	public void start() {
 		if (!started) {
 			
 			Logger.logFlow();
 			started =  true;
 			
 			// Each display is refreshed right after its source is registered, so it is current
 			// before the first event arrives.
 			IntentFilter tickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
 			getContext().registerReceiver(timeTickReceiver, tickFilter);
 			updateTime();
 			
 			IntentFilter filter = new IntentFilter(
 							WifiManager.WIFI_STATE_CHANGED_ACTION);
 			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
 			getContext().registerReceiver(connectivityReceiver, filter);
 			updateWifiIcon();
 			
 			DownloadFileManager.getInstance().addListener(downloadListener);
 			updateDownloadIcon();
 		}
 	}
 	
 	private void updateDownloadMargin() {
 		LayoutParams params = (LayoutParams) downloadImage.getLayoutParams();
 		// The download icon gets a right margin only while the gamepad icon is visible.
 		if (gamepadImage.getVisibility() == VISIBLE) {
 			params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.wifi_margin_right), 0);
 		} else {
 			params.setMargins(0, 0, 0, 0);
 		}
 		downloadImage.setLayoutParams(params);
 	}
 	
 	private void updateDownloadIcon() {
 		if (DownloadFileManager.getInstance().hasActiveTask()) {
 			// One AnimationDrawable is reused, and run() is called only when it is not running, so
 			// repeated refreshes during an active task do not restart it.
 			if (downloadAnim == null) {
 				downloadAnim = (AnimationDrawable) getResources().getDrawable(R.anim.download_anim);
 			}
 			if (!downloadAnim.isRunning()) {
 				downloadImage.setVisibility(View.VISIBLE);
 				downloadImage.setImageDrawable(downloadAnim);
 				downloadAnim.run();
 			}
 			updateDownloadMargin();
 		} else {
 			if (downloadAnim != null && downloadAnim.isRunning()){
 				downloadAnim.stop();
 			}
 			downloadImage.setVisibility(View.GONE);
 		}
 	}
 	
 	Runnable downloadRunnable = new Runnable() {
 		@Override
 		public void run() {
 			updateDownloadIcon();
 		}
 	};
 	
 	private void scheduleDownloadUpdate() {
 		// Removing before posting merges a burst of start and finish events into a single refresh.
 		this.removeCallbacks(downloadRunnable);
 		this.post(downloadRunnable);
 	}
 	
 	public void stop(){
 		// Unregisters only when started, because unregistering a receiver that is not registered
 		// throws IllegalArgumentException.
 		if (started) {
 			Logger.logFlow();
 			started = false;
 			getContext().unregisterReceiver(timeTickReceiver);
 			getContext().unregisterReceiver(connectivityReceiver);
 			DownloadFileManager.getInstance().removeListener(downloadListener);
 		}
 	}
 	
 	@Override
 	protected void onAttachedToWindow() {
 		super.onAttachedToWindow();
 		// The count is USB gamepads plus virtual ones; it stays 0 when no application instance is
 		// available.
 		int count = 0;
 		TVGameApplication app = (TVGameApplication) TVGameApplication.getApplication();
 		if (app != null) {
 			GamepadUtil gamepadUtils = app.getInputInterceptor().getGamepadUtil();
 			int usbCount = gamepadUtils.getUsbGamepadList().size(); 
 			int virtualCount = gamepadUtils.getVirtualGamepadNum();
 			count = usbCount + virtualCount;
 		}
 		
 		refreshGamepadIcon(count);
 	}
 	
 	public void refreshGamepadIcon(final int count) {
 		Logger.debug("refreshGamepadIcon: ", String.valueOf(count));
 		// 0 hide  1 show  大于1 显示数字
 		if (count == 0) {
 			gamepadText.setVisibility(View.GONE);
 			gamepadImage.setVisibility(View.GONE);
 			
 		} else if (count == 1) {
 			gamepadText.setVisibility(View.GONE);
 			gamepadImage.setVisibility(View.VISIBLE);
 			
 		} else if (count > 1) {
 			gamepadText.setVisibility(View.VISIBLE);
 			
 			
 			findViewById(R.id.gamepadFrame).requestLayout();
 			gamepadText.post(new Runnable() {
 				
 				@Override
 				public void run() {
 					gamepadText.setText(getContext().getString(R.string.gamepad_num, count));
 					
 				}
 			});
 			
 			gamepadImage.setVisibility(View.VISIBLE);
 		}
 		// Runs on every branch because the gamepad icon's visibility decides the download icon's
 		// margin.
 		updateDownloadMargin();
 	}
 	
 	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
 		
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			updateWifiIcon();
 		}
 	};
 	
 	/**
 	 * Only task start and finish trigger a refresh; progress updates are ignored.
 	 */
 	DownloadFileManager.TaskObserver downloadListener = new DownloadFileManager.TaskObserver(-1) {
 		@Override
 		public void onStart(long taskId) {
 			scheduleDownloadUpdate();
 		}
 		
 		@Override
 		public void onProgress(long taskId, long progress, long max) {
 		}
 		
 		@Override
 		public void onFinish(long taskId, int error) {
 			scheduleDownloadUpdate();
 		}
 	};
 	
 	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
 		
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			updateTime();
 		}
 	};
 	
 	@SuppressLint("SimpleDateFormat")
 	private void updateTime() {
 		// 24-hour time in the default time zone, such as 09:05, refreshed on each minute tick.
 		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
 		String time = format.format(new Date(System.currentTimeMillis()));
 		timeText.setText(time);
 	}
 }
