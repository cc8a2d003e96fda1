/*
 * Connects an app to the controller service through a SoloClient binding, and relays the service's
 * key, motion, state and property callbacks to one SdkEventListener, optionally on a Handler's
 * thread. The constructor starts the service and binds to it. onServiceConnected stores the proxy,
 * reports the bound state and the controller count as property callbacks, and registers the binder
 * listener. onServiceDisconnected clears the proxy and binds again. The getters use the proxy only
 * while it is non-null and otherwise fall back to a default. onResume registers the listener,
 * onPause unregisters it, and onDestroy also unbinds.
 */
package com.baidu.android.teleplus.controller.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.android.globalsingleton.SoloClient;
import com.baidu.android.teleplus.util.Logger;
import com.baidu.android.teleplus.service.ServiceManager;

/**
 * 连接各类控制台并监听其控制事件的客户端实现类。 调用：初始化 --> setListener --> 需要时设置事件监听回调 -->
 * onResume --> onPause -->onDestroy
 * 
 * <p>
 * 服务断开后自动重新绑定；未连接时调用返回默认值（字符串属性返回空串）。
 * 
 */
public class ControllerClient {
	public static final int SERVICE_ID = 10001;

	/**
	 * The same instance is passed to both registerListener and unregisterListener. Its methods run
	 * on the thread that delivers the binder call, so each one either posts to handler or calls
	 * eventListener inline.
	 */
	private IControllerListener listener = new IControllerListener.Stub() {

		// eventListener is checked when the event arrives, not when the posted Runnable runs.
		// Events that arrive while it is null are dropped, not queued.
		private void postEvent(final BaseEvent event) {
			if (eventListener != null) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							deliverEvent(event);
						}
					});
				} else {
					deliverEvent(event);
				}
			}
		}

		// Dispatches by runtime type, and a BaseEvent of any other type is ignored.
		private void deliverEvent(BaseEvent event) {
			if (event instanceof ControllerKeyEvent) {
				eventListener.onKeyEvent((ControllerKeyEvent) event);

			} else if (event instanceof ControllerMotionEvent) {
				eventListener.onMotionEvent((ControllerMotionEvent) event);

			} else if (event instanceof StateEvent) {
				eventListener.onStateEvent((StateEvent) event);
			}
		}

		@Override
		public void onPropertyChanged(final int prop, final String value) {
			// Follows the same thread rule as postEvent. onServiceConnected also calls this method
			// directly, so locally made property reports reach the app the same way.
			if (eventListener != null) {
				if (handler != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							eventListener.onProperty(prop, value);
						}
					});
				else
					eventListener.onProperty(prop, value);
			}
		}

		@Override
		public void onKeyEvent(ControllerKeyEvent e) {
			postEvent(e);
		}

		@Override
		public void onMotionEvent(ControllerMotionEvent e) {
			postEvent(e);
		}

		@Override
		public void onStateEvent(StateEvent e) {
			postEvent(e);
		}

	};

	/**
	 * Null before the first connection, after a disconnect and after onDestroy. isConnected tests
	 * exactly this field.
	 */
	private IControllerService2 service;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			Logger.log("ControllerService connected.");

			// asInterface returns null for a null binder, so the check below then reports "0".
			service = IControllerService2.Stub.asInterface(iservice);
			try {
				// This calls the local stub, not the service, so the catch only satisfies the
				// declared RemoteException.
				if (isConnected())
					listener.onPropertyChanged(
							ControllerProp.PROP.TELEPLUS_SERVICE_BINDED.ordinal(), "1");
				else
					listener.onPropertyChanged(
							ControllerProp.PROP.TELEPLUS_SERVICE_BINDED.ordinal(), "0");
			} catch (RemoteException e) {
			}
			// Registration runs on every connection, so after a rebind the listener is active
			// again without waiting for onResume.
			registerListener();

			int prop_id = ControllerProp.PROP.CONTROLLER_NUM.ordinal();
			// If the call fails, an empty string is reported rather than the null default.
			String info = getStringProp(prop_id, null);
			try {
				listener.onPropertyChanged(prop_id, info);
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.log("ControllerService disconnected.");
			// Once the proxy is cleared, every getter falls back until the rebind below connects
			// again.
			service = null;
			Intent intent = new Intent(ServiceManager.ACTION);
			soloClient.bindServiceOnce(serviceConnection, intent);
		}
	};

	/**
	 * Set by the constructor or by setListenerWithHandler, and read on binder threads when
	 * callbacks arrive.
	 */
	private SdkEventListener eventListener;
	private Handler handler;

	private SoloClient soloClient;

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            Context/Activity
	 */
	public ControllerClient(Context context) {
		this(context, null, null);
	}

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            Context/Activity
	 * @param handler
	 *            回调 {@link SdkEventListener} 的线程， null 则直接在回调线程调用。
	 * @param listener
	 *            事件监听
	 */
	public ControllerClient(Context context, SdkEventListener listener,
			Handler handler) {

		// The SoloClient kept here is reused to rebind in onServiceDisconnected and to unbind in
		// onDestroy.
		soloClient = ServiceManager.getSoloClient(context);
		ServiceManager.startService(context);
		
		this.eventListener = listener;
		this.handler = handler;

		// 开始绑定控制台服务。
		Intent intent = new Intent(ServiceManager.ACTION);
		// service stays null until onServiceConnected runs, so calls made right after construction
		// return their defaults.
		soloClient.bindServiceOnce(serviceConnection, intent);
	}

	/**
	 * Does nothing while disconnected. A RemoteException is only printed, and the caller is not
	 * told.
	 */
	private void registerListener() {
		if (isConnected())
			try {
				service.registerListener(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	private void unregisterListener() {

		if (isConnected())
			try {
				service.unregisterListener(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	/**
	 * 获取控制台属性。
	 * 
	 * @param prop_id
	 *            {@link ControllerProp.PROP}
	 * @param defValue
	 *            默认值
	 * @return 属性值。
	 */
	public int getIntProp(int prop_id, int defValue) {
		// Example: getIntProp(CONTROLLER_NUM.ordinal(), 0) returns 0 before the service has bound.
		if (isConnected())
			try {
				return service.getIntProp(prop_id, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		// When disconnected or the call fails, the result is defValue.
		return defValue;
	}

	/**
	 * 获取控制台属性。
	 * 
	 * @param prop_id
	 *            {@link ControllerProp.PROP}
	 * @param defValue
	 *            默认值
	 * @return 属性值
	 */
	public String getStringProp(int prop_id, String defValue) {
		// The local fallback is an empty string, not defValue. defValue is used only when it is
		// sent to the service.
		if (isConnected())
			try {
				return service.getStringProp(prop_id, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return "";
	}

	/**
	 * 设置默认事件监听。
	 */
	public void setListener(SdkEventListener listener) {
		// A null handler makes callbacks run inline on the binder thread.
		setListenerWithHandler(listener, null);
	}

	/**
	 * 设置默认事件监听及回调线程。
	 * 
	 * @param handler
	 *            回调SdkEventListener的线程。
	 * @param listener
	 */
	public void setListenerWithHandler(SdkEventListener listener, Handler handler) {
		// Replaces both fields, so the next callback uses the new pair. Passing a null listener
		// stops delivery.
		this.handler = handler;
		this.eventListener = listener;
	}

	/**
	 * 是否已连接上控制台服务。
	 * 
	 * @return true 已连接，否则未连接。
	 */
	public boolean isConnected() {

		return service != null;
	}

	/**
	 * 获取控制台参数。
	 * 
	 * @param op_id
	 *            参数ID
	 * @param defValue
	 *            默认值
	 * @return 参数值
	 */
	public int getIntOption(int op_id, int defValue) {
		if (isConnected())
			try {
				return service.getIntOption(op_id, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		// When disconnected or the call fails, the result is defValue.
		return defValue;
	}

	/**
	 * Activity生命周期函数。
	 */
	public void onResume() {
		Logger.log("onResume");
		registerListener();
	}

	/**
	 * defValue is an int. It is sent to the service as an int and widened to float when returned
	 * locally.
	 */
	public float getFloatProp(int prop_id, int defValue) {
		
		if (isConnected())
			try {
				return service.getFloatProp(prop_id, defValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		// When disconnected or the call fails, the result is defValue.
		return defValue;
				
	}

	/**
	 * Activity生命周期函数。
	 */
	public void onPause() {
		Logger.log("onPause");
		unregisterListener();
	}

	/**
	 * Activity生命周期函数。
	 */
	public void onDestroy() {
		Logger.log("onDestroy");
		// Unregistering needs the proxy, so it must run before service is cleared below.
		unregisterListener();
		soloClient.unbindService();
		soloClient = null;
		service = null;
	}

}
