/*
 * Base activity that routes key and motion events through a shared InputInterceptor from
 * TVGameApplication before normal dispatch. A static count of live instances controls the
 * interceptor. The first instance created resumes it, and when the last is destroyed,
 * InstrumentationMgr is released, the interceptor is finished, its listeners are cleared and the
 * application resets it. Each resumed instance installs its listeners and removes them on pause,
 * so callbacks reach the foreground instance. The input listener maps gamepad and virtual-gamepad
 * keys to navigation keys, injects them through InstrumentationMgr, and toasts virtual gamepad
 * connects and disconnects.
 */
package com.baidu.tvgame.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.controller.sdk.intercept.IGamepadStatusListener;
import com.baidu.android.teleplus.controller.sdk.intercept.IInputEventListener;
import com.baidu.android.teleplus.controller.sdk.intercept.InputInterceptor;
import com.baidu.tvgame.GamepadKeymapManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.device.InstrumentationMgr;
import com.baidu.tvgame.ui.utils.TVToast;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKActivity extends Activity {
	/**
	 * Shared by all instances. onCreate and onDestroy must stay paired for it to reach zero when
	 * the last instance goes.
	 */
	private static int activeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InputInterceptor interceptor = getInterceptor();
		// Only the first instance resumes the interceptor; later ones use it already running.
		if (interceptor != null && activeCount == 0) {
			interceptor.resume();
		}
		activeCount++;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activeCount--;
		if (activeCount == 0) {
			InstrumentationMgr.getInstance().release();
			InputInterceptor interceptor = getInterceptor();
			if (interceptor != null) {
				interceptor.finish();
				// Listeners are cleared so the finished interceptor keeps no reference to this
				// activity.
				interceptor.setInputEventListener(null);
				interceptor.getGamepadUtil().setGamepadStatusListener(null);
				Application application = TVGameApplication.getApplication();
				if (application instanceof TVGameApplication) {
					((TVGameApplication) application).resetInterceptor();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		InputInterceptor interceptor = getInterceptor();
		if (interceptor != null) {
			interceptor.setInputEventListener(getInputListener());
			// getGamepadListener returns null here, so unless a subclass overrides it, this clears
			// the gamepad listener rather than setting one.
			interceptor.getGamepadUtil().setGamepadStatusListener(getGamepadListener());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputInterceptor interceptor = getInterceptor();
		if (interceptor != null) {
			interceptor.setInputEventListener(null);
			interceptor.getGamepadUtil().setGamepadStatusListener(null);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		InputInterceptor interceptor = getInterceptor();

		// The interceptor sees the event first; true means it consumed the event, and normal
		// dispatch is skipped.
		if (interceptor != null && interceptor.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		InputInterceptor interceptor = getInterceptor();

		if (interceptor != null && interceptor.dispatchGenericMotionEvent(event)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Returns null when the application is not a TVGameApplication.
	 */
	private InputInterceptor getInterceptor() {
		InputInterceptor interceptor = null;
		Application application = TVGameApplication.getApplication();
		if (application instanceof TVGameApplication) {
			interceptor = ((TVGameApplication) application).getInputInterceptor();
		}
		return interceptor;
	}

	public class GamepadStatusListener implements IGamepadStatusListener {

		@Override
		public void onGamepadStatusChange(boolean isConnect) {
			refreshGamepads();
		}

		/**
		 * Sets the mode to the number of USB gamepads and refreshes their key maps, e.g. two pads
		 * give setMode(2). With no pads, the maps are cleared and the mode is set to 0.
		 */
		private void refreshGamepads() {
			Collection usbGamepadList = getInterceptor().getGamepadUtil().getUsbGamepadList();
			if (usbGamepadList != null && usbGamepadList.size() > 0) {
				GamepadKeymapManager.getInstance().setMode(usbGamepadList.size());
				GamepadKeymapManager.getInstance().refreshGamepadStatus(getInterceptor().getGamepadUtil());
			} else {
				GamepadKeymapManager.getInstance().clearKeyMaps();
				GamepadKeymapManager.getInstance().setMode(0);
			}
		}
	}

	/**
	 * Virtual gamepad names keyed by controller id. The map is static, so a disconnect seen by any
	 * instance can name a pad that connected under another.
	 */
	protected static HashMap<Integer, String> controllerNames = new HashMap<Integer, String>();

	protected IInputEventListener inputListener = new IInputEventListener() {

		@Override
		public boolean onSDKTouchEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onSDKStateEvent(StateEvent ev) {
			// 连接
			if (ev.getValue() == 1) {
				EventTracker.trackEvent011103();
				// The name comes from the controller info JSON; unparsable info or an empty name
				// means no entry and no toast.
				String controllerInfo = getInterceptor().getGamepadUtil().getVirtualGamepadInfo(ev.getControllerId());
				JSONObject json = null;
				try {
					json = new JSONObject(controllerInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String name = null;
				if (json != null) {
					name = json.optString("name");
				}
				if (!TextUtils.isEmpty(name)) {
					controllerNames.put(ev.getControllerId(), name);
					TVToast.showWithDuration(getString(R.string.virtual_gamepad_connected_prompt, name), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
				}

			}
			// 断开连接
			if (ev.getValue() == 0) {
				String name = controllerNames.get(ev.getControllerId());
				if (!TextUtils.isEmpty(name)) {
					TVToast.showWithDuration(getString(R.string.virtual_gamepad_disconnected_prompt, name), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT, 3000L);
					// Removed after the toast, so a repeated disconnect for the same id shows
					// nothing.
					controllerNames.remove(ev.getControllerId());

				}
			}
			// 连接(value=1)和断开(value=0)
			return false;
		}

		@Override
		public boolean onSDKKeyEvent(KeyEvent ev) {
			// The return value tells the interceptor whether the key is consumed.
			boolean consume = false;
			int keycode = ev.getKeyCode();
			int mappedKeycode = -1;
			boolean isController = false;
			boolean passToActivity = false;
			// ENTER and BUTTON_A become DPAD_CENTER, and BUTTON_B becomes BACK. L2 and R2 keep
			// their codes but are marked to go straight to the activity. X, Y, L1, R1, START and
			// SELECT stay unmapped at -1.
			switch (keycode) {
				case KeyEvent.KEYCODE_BACK:
					mappedKeycode = KeyEvent.KEYCODE_BACK;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					mappedKeycode = KeyEvent.KEYCODE_DPAD_UP;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					mappedKeycode = KeyEvent.KEYCODE_DPAD_DOWN;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					mappedKeycode = KeyEvent.KEYCODE_DPAD_LEFT;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					mappedKeycode = KeyEvent.KEYCODE_DPAD_RIGHT;
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					mappedKeycode = KeyEvent.KEYCODE_DPAD_CENTER;
					break;
				case KeyEvent.KEYCODE_BUTTON_A:
					isController = true;
					mappedKeycode = KeyEvent.KEYCODE_DPAD_CENTER;
					break;
				case KeyEvent.KEYCODE_BUTTON_B:
					mappedKeycode = KeyEvent.KEYCODE_BACK;
					isController = true;
					break;
				case KeyEvent.KEYCODE_BUTTON_X:
				case KeyEvent.KEYCODE_BUTTON_Y:
				case KeyEvent.KEYCODE_BUTTON_L1:
				case KeyEvent.KEYCODE_BUTTON_R1:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
					// do nothing now
					break;
				case KeyEvent.KEYCODE_BUTTON_L2:
					mappedKeycode = KeyEvent.KEYCODE_BUTTON_L2;
					passToActivity = true;
					break;
				case KeyEvent.KEYCODE_BUTTON_R2:
					mappedKeycode = KeyEvent.KEYCODE_BUTTON_R2;
					passToActivity = true;
					break;
			}
			// Unmapped keys are swallowed only when they come from a physical gamepad; keys from
			// other sources are passed on.
			if (mappedKeycode == -1) {
				if ((ev.getSource() & (InputDevice.SOURCE_GAMEPAD)) == InputDevice.SOURCE_GAMEPAD && !getInterceptor().isFromVirtual(ev)) {
					consume = true;
				}
			} else {
				InputInterceptor interceptor = getInterceptor();

				// Physical non-controller keys: L2 and R2 go to the activity directly and are
				// consumed, while the others return false so normal dispatch handles them.
				if (interceptor != null && !interceptor.isFromVirtual(ev) && !isController) {
					if (passToActivity) {
						// Calls Activity's own dispatch, which bypasses the override above, so the
						// interceptor does not see the key again.
						SDKActivity.super.dispatchKeyEvent(ev);
						consume = true;
					} else {
						consume = false;
					}
				} else {
					// 虚拟手柄或手柄按键：转换为对应按键后注入
					InstrumentationMgr.getInstance().enqueueKeyEvent(new KeyEvent(ev.getAction(), mappedKeycode));
					consume = true;
				}
			}

			return consume;
		}

		@Override
		public boolean onSDKGenericMotionEvent(MotionEvent ev) {
			return false;
		}
	};

	protected IInputEventListener getInputListener() {
		return inputListener;
	};

	protected GamepadStatusListener getGamepadListener() {
		return null;
	}
}
