/*
 * Implements the version-1 controller service, where each client bind creates a numbered
 * controller that borrows a driver from DriverManager. resume and tryResume try to attach a
 * driver, while pause and unbind release it. A controller left without a driver, either on resume
 * or when its driver unloads, waits in activeControllers and is retried in onDriverLoad. Driver
 * input is compared with a per-driver baseline and routed to the owning controller's listener, the
 * evdev sink, or both. The getters read the attached driver's live state.
 */
package com.baidu.android.teleplus.controller.service;

import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.baidu.android.teleplus.controller.service.input.EvdevInputSink;
import com.baidu.android.teleplus.controller.service.input.InputEvent2;
import com.baidu.android.teleplus.controller.service.input.InputSink;
import com.baidu.android.teleplus.controller.service.input.ListenerInputSink;
import com.baidu.android.teleplus.controller.driver.IDeviceListener;
import com.baidu.android.teleplus.controller.driver.IDriver;
import com.baidu.android.teleplus.controller.driver.impl.EvdevDriver;
import com.baidu.android.teleplus.controller.evdev.EvdevLibrary;
import com.baidu.android.teleplus.controller.sdk.ControllerProp;
import com.baidu.android.teleplus.controller.sdk.IControllerListener;
import com.baidu.android.teleplus.controller.sdk.IControllerService;
import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.debug.LogEx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 底层手柄管理服务的实现类
 */
public class ControllerServiceImpl extends IControllerService.Stub
		implements DriverManager.DriverListener, IDeviceListener {

	/**
	 * detachDriver writes the literal -1 rather than this constant.
	 */
	public static final int INVALID_CONTROLLER_ID = -1;

	// controller 的id管理
	private int nextControllerId = 1;

	/**
	 * driver.resume() is posted here, so resume and tryResume return before the driver actually
	 * resumes.
	 */
	private Handler handler;
	// record controllers information
	private SparseArray controllers;
	/**
	 * Holds ids that want a driver but have none. resume adds an id when it cannot attach, and
	 * onDriverUnload adds one when it detaches. onDriverLoad drains the set.
	 */
	private Set activeControllers;
	/**
	 * Holds ids a client paused. refreshControllerNum skips them, and resume, tryResume and unbind
	 * remove them.
	 */
	private Set pausedControllers;
	/**
	 * Maps each loaded driver to the InputState baseline used to find changes in
	 * onInputStateChanged.
	 */
	private Map driverStates;

	/**
	 * attached is true only between a successful attachDriver and detachDriver. driver is not
	 * cleared on detach, and it is passed back to acquireDriver on the next attach.
	 */
	private static class ControllerEntry {
		boolean attached;
		IDriver driver;
		IControllerListener listener;
		ListenerBinding binding;
	}

	public ControllerServiceImpl() {
		handler = new Handler();
		controllers = new SparseArray();
		activeControllers = new HashSet();
		pausedControllers = new HashSet();
		driverStates = new HashMap();
	}

	/**
	 * Nulls every collection, so nothing else may be called afterwards.
	 */
	public void destroy() {
		activeControllers = null;
		controllers = null;
		pausedControllers = null;
		driverStates = null;
	}

	/**
	 * The SparseArray is walked in ascending id order, so the lowest-numbered eligible controller
	 * is the one told the count. A RemoteException is logged and the walk moves on to the next id.
	 */
	private void refreshControllerNum() {
		// only the first non-paused controller with a listener is notified
		for (int i = 0; i < controllers.size(); i++) {
			try {
				LogEx.d("sdk", "refreshGamepadStatus():i=" + i);
				ControllerEntry entry = (ControllerEntry) controllers
						.valueAt(i);

				Integer controllerId = controllers.keyAt(i);
				if (entry != null && entry.listener != null
						&& !pausedControllers.contains(controllerId)) {
					entry.listener.onPropertyChanged(ControllerProp.PROP.CONTROLLER_NUM.ordinal(),
							String.valueOf(DriverManager.getInstance().getControllerCount()));
					return;
				}
			} catch (RemoteException e) {
				LogEx.d("sdk", "refreshGamepadStatus():RemoteException");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDriverLoad(IDriver driver) {
		LogEx.d("sdk", "driver load");

		driver.setDeviceListener(this);
		driverStates.put(driver, new InputState());

		// The waiting set is swapped for a new one before resuming, because resume adds ids that
		// still get no driver back into activeControllers. Adding to the set being iterated would
		// break the iteration. With {1, 2} waiting and only one driver available, the id that
		// fails lands in the new set.
		Set controllersToPatch = activeControllers;
		LogEx.d("sdk", "active controllers:" + activeControllers.size());
		activeControllers = new HashSet();
		for (Iterator iterator = controllersToPatch
				.iterator(); iterator.hasNext();) {
			Integer controllerId = (Integer) iterator.next();
			iterator.remove();
			try {
				resume(controllerId.intValue());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		refreshControllerNum();
	}

	@Override
	public void onDriverUnload(IDriver driver) {
		LogEx.d("sdk", "driver unload");

		int controllerId = driver.getControllerId();
		LogEx.d("sdk", "driver controller id:" + controllerId);
		// A driver with no controller id (-1) skips this. A controller that did lose its driver is
		// queued so the next onDriverLoad resumes it.
		if (controllerId > 0 && detachDriver(controllerId) != null) {
			activeControllers.add(Integer.valueOf(controllerId));
			LogEx.d("sdk", "active controllers:" + activeControllers.size());
		}

		driver.setDeviceListener(null);
		driverStates.remove(driver);

		refreshControllerNum();
	}

	/**
	 * Returns the attached driver, or null when the id is unknown, the controller is already
	 * attached, or acquireDriver gives nothing.
	 */
	private IDriver attachDriver(int controllerId, boolean fromAutoAttach) {
		LogEx.d("sdk", "attach:" + controllerId + ", force:" + fromAutoAttach);
		IDriver attachedDriver = null;
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null && !entry.attached && (attachedDriver = DriverManager
				.getInstance().acquireDriver(entry.driver, fromAutoAttach)) != null) {
			attachedDriver.setControllerId(controllerId);
			entry.driver = attachedDriver;
			entry.attached = true;
		}

		if (entry != null) {
			LogEx.d("sdk",
					String.format("controller %d attached: %b", controllerId,
							entry.attached));
		}

		return attachedDriver;
	}

	/**
	 * Clears the driver's id, returns it to DriverManager, and marks the entry unattached. The
	 * driver is returned so callers can pause it, or null when nothing was attached.
	 */
	private IDriver detachDriver(int controllerId) {
		LogEx.d("sdk", "detach " + controllerId);

		IDriver detachedDriver = null;
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);

		if (entry != null && entry.attached) {
			detachedDriver = entry.driver;
			if (detachedDriver != null) {
				detachedDriver.setControllerId(-1);
				DriverManager.getInstance().releaseDriver(detachedDriver);
			} else {
				detachedDriver = null;
			}
			entry.attached = false;
		}
		return detachedDriver;
	}

	/**
	 * Post-increment, so the first controller is 1. resume then either attaches a driver at once
	 * or queues the id in activeControllers.
	 */
	private int addAutoController(IControllerListener listener) throws RemoteException {
		int controllerId = nextControllerId++;
		LogEx.d("sdk", "auto attach, new controller id:" + controllerId);
		ControllerEntry entry = new ControllerEntry();
		entry.listener = listener;
		controllers.put(controllerId, entry);
		resume(controllerId);
		LogEx.d("sdk", "active controllers:" + activeControllers.size());
		LogEx.d("sdk", "paused controllers:" + pausedControllers.size());
		return controllerId;
	}

	/**
	 * Same as bindWithListener(null): the controller gets no listener and no ListenerBinding.
	 */
	@Override
	public int bind() throws RemoteException {
		return bindWithListener(null);
	}

	// Each client binds on its own binder thread, so binds run one at a time.
	@Override
	public synchronized int bindWithListener(IControllerListener listener) throws RemoteException {
		LogEx.d("sdk", "============>bindWithListener");
		int controllerId;
		try {
			// Ids start at 1, so returning 0 on failure cannot collide with a real controller id.
			controllerId = addAutoController(listener);
			ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
			// A ListenerBinding is made only for a non-null listener, and the controller id is
			// passed in with it.
			if (entry != null && listener != null) {
				entry.binding = new ListenerBinding(controllerId, this, listener);
				entry.binding.link();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			controllerId = 0;
		}
		return controllerId;
	}

	// 资源释放
	@Override
	public void unbind(int controllerId) throws RemoteException {
		LogEx.d("sdk", "===========>unbind");
		// The driver is paused after detaching, because the controller is going away.
		IDriver driver = detachDriver(controllerId);
		if (driver != null) {
			driver.pause();
		}

		// The entry is read before removal so its binding can still be unlinked afterwards.
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		controllers.remove(controllerId);
		activeControllers.remove(Integer.valueOf(controllerId));
		pausedControllers.remove(Integer.valueOf(controllerId));
		LogEx.d("sdk", "active controllers:" + activeControllers.size());
		LogEx.d("sdk", "paused controllers:" + pausedControllers.size());

		if (entry != null && entry.binding != null) {
			entry.binding.unlink();
			entry.binding = null;
		}
	}

	/**
	 * Unlike resume, this acquires with the flag set to false. A failure neither clears the paused
	 * state nor queues the id, and the count is not refreshed.
	 */
	@Override
	public void tryResume(int controllerId) throws RemoteException {
		LogEx.d("sdk", "tryResume " + controllerId);
		final IDriver driver = attachDriver(controllerId, false);

		if (driver != null) {
			pausedControllers.remove(Integer.valueOf(controllerId));

			handler.post(new Runnable() {
				@Override
				public void run() {
					driver.resume();
				}
			});
		}
	}

	@Override
	public void pause(int controllerId) throws RemoteException {
		LogEx.d("sdk", "pause " + controllerId);
		// Leaving the waiting set keeps a later onDriverLoad from resuming a controller the client
		// paused.
		activeControllers.remove(Integer.valueOf(controllerId));
		IDriver driver = detachDriver(controllerId);
		if (driver != null) {
			driver.pause();
		}

		if (!pausedControllers.contains(Integer.valueOf(controllerId))) {
			pausedControllers.add(Integer.valueOf(controllerId));
		}
		LogEx.d("sdk", "active controllers:" + activeControllers.size());
		LogEx.d("sdk", "paused controllers:" + pausedControllers.size());
	}

	@Override
	public void resume(int controllerId) throws RemoteException {
		LogEx.d("sdk", "resume " + controllerId);
		// Clearing the paused mark first lets the refreshControllerNum call below pick this
		// controller.
		pausedControllers.remove(Integer.valueOf(controllerId));
		final IDriver driver = attachDriver(controllerId, true);

		if (driver != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					driver.resume();
				}
			});
		} else {
			activeControllers.add(Integer.valueOf(controllerId));
		}
		refreshControllerNum();
	}

	/**
	 * Replaces any existing listener on an existing controller and leaves entry.binding unchanged.
	 */
	@Override
	public void registerListener(int controllerId, IControllerListener listener)
			throws RemoteException {
		LogEx.d("sdk", "register listener for controller id:" + controllerId);
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null) {
			entry.listener = listener;
		}
	}

	@Override
	public void unregisterListener(int controllerId, IControllerListener listener)
			throws RemoteException {
		// The listener argument is ignored, and whatever listener the controller holds is cleared.
		LogEx.d("sdk", "unregister listener for controller id:" + controllerId);
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null) {
			entry.listener = null;
		}
	}

	/**
	 * Finds the controller by the driver's id. Its listener sink, if there is one, is chained
	 * behind an evdev sink when evdev is supported.
	 */
	@Override
	public void onInputStateChanged(IDriver driver, InputState inputState) {
		LogEx.d("sdk", "============== onInputStateUpdate ====");

		InputState oldState = (InputState) driverStates.get(driver);
		InputSink inputSink = null;

		int controllerId = driver.getControllerId();
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null && entry.listener != null) {
			inputSink = new ListenerInputSink(controllerId, entry.listener);
		}

		if (EvdevLibrary.isSupported()) {
			inputSink = new EvdevInputSink(
					(EvdevDriver) driver.getDevice()).chain(inputSink);
		} else if (inputSink == null) {
			// 系统不支持EvDev，且该controller还未bindWithListener, 无需往下转发输入
			return;
		}

		InputEvent2 inputEvent = new InputEvent2();
		inputEvent.setTime(SystemClock.uptimeMillis());

		SparseIntArray buttons = inputState.getTable(4096);
		if (buttons != null) {
			SparseIntArray oldButtons = oldState.getTable(4096);
			if (oldButtons == null) {
				oldButtons = new SparseIntArray(buttons.size());
				oldState.setTable(4096, oldButtons);
			}

			for (int i = 0; i < buttons.size(); i++) {
				int keyCode = buttons.keyAt(i);
				int action = buttons.valueAt(i);
				// The -1 default means a key seen for the first time is always dispatched.
				if (oldButtons.get(keyCode, -1) != action) {
					inputEvent.addKey(keyCode, action);
					oldButtons.put(keyCode, action);
				}
			}
		}

		SparseIntArray axes = inputState.getTable(8192);
		if (axes != null) {
			SparseIntArray oldAxes = oldState.getTable(8192);
			if (oldAxes == null) {
				oldAxes = new SparseIntArray(axes.size());
				oldState.setTable(8192, oldAxes);
			}

			for (int i = 0; i < axes.size(); i++) {
				int key = axes.keyAt(i);
				int value = axes.valueAt(i);
				// Unlike the version-2 service, only changed axes are added. The -1 default means
				// the first report of each axis is sent.
				if (oldAxes.get(key, -1) != value) {
					inputEvent.addAxis(key, value, normalizeAxis(key, value));
					oldAxes.put(key, value);
				}
			}
		}

		inputSink.dispatchKeyEvents(inputEvent);
		inputSink.dispatchMotionEvents(inputEvent);
	}

	/**
	 * The mapping matches the version-2 service, but there is no default branch, so unlisted
	 * states give -1.
	 */
	private int toStateCode(ConnectState state) {
		int stateCode = -1;
		switch (state) {
		case CONNECTING:
			stateCode = 2;
			break;
		case CONNECTED:
			stateCode = 1;
			break;
		case PAUSED:
			stateCode = 3;
			break;
		case RESUMED:
			stateCode = 4;
			break;
		case DISCONNECTED:
		case CONNECT_FATAL_ERROR:
			stateCode = 0;
			break;
		}
		return stateCode;
	}

	/**
	 * Only the listener of the controller that owns this driver hears about it, and a driver with
	 * id -1 finds no entry.
	 */
	@Override
	public void onConnectStateChanged(IDriver driver, ConnectState state) {
		int controllerId = driver.getControllerId();
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null && entry.listener != null) {
			int stateCode = toStateCode(state);
			try {
				entry.listener.onStateEvent(new StateEvent(SystemClock.uptimeMillis(),
						controllerId, 1, stateCode));
				LogEx.d("sdk",
						String.format("connect state changed, controllerID:%d, state:%s",
								controllerId, state.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the driver's live input table rather than the baseline. It returns -1 when the
	 * controller is unattached, when the driver, state or table is missing, or when the key is
	 * absent.
	 */
	@Override
	public int getKeyCode(int controllerId, int keyCode) throws RemoteException {
		int tableKeyCode = -1;
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null && entry.attached) {
			IDriver driver = entry.driver;
			if (driver == null) {
				return tableKeyCode;
			}
			InputState state = driver.getInputState();
			if (state == null) {
				return tableKeyCode;
			}
			SparseIntArray stateArray = state.getTable(4096);
			if (stateArray == null) {
				return tableKeyCode;
			}

			tableKeyCode = stateArray.get(keyCode, -1);
			LogEx.d("sdk", String.format("getKeyCode, controllerID:%d,key:%d,value:%d",
							controllerId, keyCode, tableKeyCode));
		}

		return tableKeyCode;
	}

	@Override
	public float getAxisValue(int controllerId, int axisCode) throws RemoteException {
		float axisValue = 0.0F;
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null && entry.attached) {
			IDriver driver = entry.driver;
			if (driver == null) {
				return axisValue;
			}
			InputState state = driver.getInputState();
			if (state == null) {
				return axisValue;
			}
			SparseIntArray axisValuesArray = state.getTable(8192);
			if (axisValuesArray == null) {
				return axisValue;
			}
			// A stored raw value of -1 is treated the same as an absent axis and reports 0.0.
			if (axisValuesArray.get(axisCode, -1) != -1) {
				axisValue = normalizeAxis(axisCode, axisValuesArray.get(axisCode));
			} else {
				axisValue = 0.0F;
			}

			LogEx.d("sdk", String.format("getAxisValue, controllerID:%d,axis:%d,value:%f",
							controllerId, axisCode, axisValue));

		}

		return axisValue;
	}

	/**
	 * which is passed straight to the driver. It returns -1 for an unknown or unattached
	 * controller.
	 */
	@Override
	public int getConnectState(int controllerId, int which) throws RemoteException {
		int stateCode = -1;
		ControllerEntry entry = (ControllerEntry) controllers.get(controllerId);
		if (entry != null && entry.attached) {
			IDriver driver = entry.driver;
			if (driver == null) {
				return stateCode;
			}
			ConnectState state = driver.getConnectState(which);
			stateCode = toStateCode(state);
			LogEx.d("sdk", String.format("controllerID:%d, which state:%d, value:%d",
							controllerId, which, stateCode));
		}

		return stateCode;
	}

	/**
	 * Axes 17, 18, 22 and 23 scale by 255, so 255 gives 1.0. Axes 15 and 16 pass through
	 * unchanged. All other axes are centred: 0 gives -1.0, 127 and 128 give 0.0, and 200 gives
	 * 72/127, about 0.567.
	 */
	private float normalizeAxis(int axis, int value) {
		if (axis == 17 || axis == 18 || axis == 22 || axis == 23) {
			return value / 255.0F;
		}
		if (axis == 15 || axis == 16) {
			return value;
		}
		if (value < 128) {
			return (value - 127) / 127.0F;
		}
		return (value - 128) / 127.0F;
	}
}
