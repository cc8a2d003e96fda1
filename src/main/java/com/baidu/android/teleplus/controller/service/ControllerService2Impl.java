/*
 * Implements the version-2 controller binder service. It gives each driver that DriverManager
 * loads a controller id, counting up from 10001, and keeps that driver's last reported input in
 * driverStates so that each new report can be compared against it. Changed keys and all reported
 * axes are then sent either to an evdev sink or to every registered listener. Listener
 * registration and removal are posted to a Handler and stored by client binder. String properties
 * report the controller count, virtual gamepad info as JSON, or an evdev device id; the other
 * getters return constants.
 */
package com.baidu.android.teleplus.controller.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.service.input.EvdevInputSink;
import com.baidu.android.teleplus.controller.service.input.InputEvent2;
import com.baidu.android.teleplus.controller.service.input.InputSink;
import com.baidu.android.teleplus.controller.service.input.ListenerInputSink;
import com.baidu.android.teleplus.controller.driver.IDeviceListener;
import com.baidu.android.teleplus.controller.driver.IDriver;
import com.baidu.android.teleplus.controller.driver.impl.EvdevDriver;
import com.baidu.android.teleplus.controller.driver.virtual.VirtualDriver;
import com.baidu.android.teleplus.controller.evdev.EvdevLibrary;
import com.baidu.android.teleplus.controller.sdk.ControllerProp;
import com.baidu.android.teleplus.controller.sdk.IControllerListener;
import com.baidu.android.teleplus.controller.sdk.IControllerService2;
import com.baidu.android.teleplus.controller.sdk.StateEvent;
import com.baidu.android.teleplus.util.Logger;
import com.baidu.android.teleplus.controller.utils.StackTraces;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControllerService2Impl extends IControllerService2.Stub implements
        DriverManager.DriverListener, IDeviceListener {
    /**
     * Assigned to a driver's controller id on unload, and used by getGamepadInfo as the search id
     * when the id text does not parse.
     */
    public static final int INVALID_CONTROLLER_ID = -1;

    /**
     * Never reset or reused, so a driver that reloads gets a new id.
     */
    private int nextControllerId = 10001;
    /**
     * Maps each loaded IDriver to the InputState last seen from it. The entry is created in
     * onDriverLoad and removed in onDriverUnload, and onInputStateChanged updates it in place.
     */
    private Map driverStates;
    /**
     * Maps a listener's IBinder to its ListenerEntry, so a client that registers twice through the
     * same binder keeps a single entry.
     */
    private Map listeners;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built this
     * service.
     */
    private Handler handler;

    /**
     * Pairs a listener with the ListenerLink that is linked when it registers and unlinked when it
     * is removed or the service is destroyed.
     */
    private static class ListenerEntry {
        ListenerLink link;
        IControllerListener listener;
    }

    public ControllerService2Impl() {
        driverStates = new HashMap();
        listeners = new HashMap();
        handler = new Handler();
    }

    /**
     * The catch only covers the RemoteException declared by unregisterListener, and it would end
     * the loop early.
     */
    public void destroy() {
        Logger.d("destroy with next controller id: " + nextControllerId
                + ", clients left: " + listeners.size());

        // unregisterListener only posts work to the handler, which then finds listeners empty,
        // so the links are unlinked here and listeners is cleared directly below.
        try {
            for (Iterator i = listeners.values().iterator(); i.hasNext();) {
                ListenerEntry entry = (ListenerEntry) i.next();
                entry.link.unlink();
                unregisterListener(entry.listener);
            }
        } catch (RemoteException x) {
            // ignore
        }

        listeners.clear();
        driverStates.clear();
    }

    /**
     * Returns 0 for every property and controller.
     */
    @Override
    public int getIntProp(int property, int controllerId) {
        return 0;
    }

    @Override
    public int getIntOption(int property, int argument) {
        return 0;
    }

    /**
     * Parses the id text, scans DriverManager's drivers for a VIRTUAL one with that controller id,
     * and returns its VirtualDriver device id as a decimal string. For example, "10002" that
     * matches a driver with device id 5 yields "5". It returns "0" for unparseable text, a null
     * driver collection, or no match.
     */
    private String findDeviceId(String controllerIdText) {
        try {
            int controllerId = Integer.parseInt(controllerIdText);

            Collection connectedDrivers = DriverManager
                    .getInstance().getDrivers();
            if (connectedDrivers != null) {
                for (Iterator i = connectedDrivers.iterator(); i.hasNext();) {
                    IDriver driver = (IDriver) i.next();

                    if (driver.getDeviceType() != IDriver.DeviceType.VIRTUAL) {
                        continue;
                    }

                    // The cast comes before the id check, so every VIRTUAL driver's getDevice must
                    // return a VirtualDriver.
                    VirtualDriver virtualDriver = (VirtualDriver) driver
                            .getDevice();
                    if (driver.getControllerId() != controllerId) {
                        continue;
                    }

                    int deviceId = virtualDriver.getDeviceId();
                    Logger.d("device id " + deviceId + ", controller id "
                            + controllerId);

                    return String.valueOf(deviceId);
                }
            }
        } catch (NumberFormatException e) {
            // ignore
        }

        return String.valueOf(0);
    }

    /**
     * Post-increment: the first call returns 10001 and the second returns 10002.
     */
    private int allocateControllerId() {
        return nextControllerId++;
    }

    /**
     * With a null id, returns a JSON array holding an {id, name, devId} object for every virtual
     * driver. Otherwise it returns the single object for the first virtual driver whose controller
     * id matches, or "{}" when there is none. Unparseable text searches for id -1.
     */
    private String getGamepadInfo(String controllerId) {
        JSONArray result = new JSONArray();

        int searchControllerId = INVALID_CONTROLLER_ID;

        boolean all = (controllerId == null);
        if (controllerId != null) {
            try {
                searchControllerId = Integer.parseInt(controllerId);
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        // Starts as an empty object so that a miss in single-controller mode serialises as "{}".
        JSONObject candidate = new JSONObject();
        Collection connectedDrivers = DriverManager.getInstance().getDrivers();

        if (connectedDrivers != null) {
            for (Iterator i = connectedDrivers.iterator(); i.hasNext();) {
                IDriver driver = (IDriver) i.next();

                if (driver.getDeviceType() != IDriver.DeviceType.VIRTUAL) {
                    continue;
                }

                VirtualDriver virtualDriver = (VirtualDriver) driver
                        .getDevice();

                String name = virtualDriver.getName();
                int cId = driver.getControllerId();

                if (!all && cId != searchControllerId) {
                    continue;
                }

                try {
                    candidate = new JSONObject();
                    candidate.put("id", cId);
                    candidate.put("name", name);
                    candidate.put("devId", virtualDriver.getDeviceId());

                    // In single-controller mode the loop stops with the match left in candidate,
                    // and result is never used.
                    if (!all) {
                        break;
                    }

                    result.put(candidate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!all) {
            return candidate.toString();
        }

        return result.toString();
    }

    /**
     * Dispatches on PROP ordinals. CONTROLLER_NUM ignores controllerId, and any unknown property
     * returns an empty string.
     */
    @Override
    public String getStringProp(int property, String controllerId) {
        if (property == ControllerProp.PROP.CONTROLLER_NUM.ordinal()) {
            return String.valueOf(DriverManager.getInstance().getControllerCount());
        } else if (property == ControllerProp.PROP.VIRTUAL_GAMEPAD_INFO.ordinal()) {
            return getGamepadInfo(controllerId);
        } else if (property == ControllerProp.PROP.VIRTUAL_GAMEPAD_EVDEV_ID.ordinal()) {
            return findDeviceId(controllerId);
        } else {
            return "";
        }
    }

    /**
     * Returns null here, while getStringProp returns "" for an unknown property.
     */
    @Override
    public String getStringOption(int property, String controllerId) {
        return null;
    }

    /**
     * Pushes the current controller count to every listener. A RemoteException from one listener
     * ends the loop, so the listeners after it miss this update.
     */
    private void refreshControllerNum() {
        try {
            for (Iterator i = listeners.values().iterator(); i.hasNext();) {
                ListenerEntry e = (ListenerEntry) i.next();
                e.listener.onPropertyChanged(ControllerProp.PROP.CONTROLLER_NUM.ordinal(),
                        String.valueOf(DriverManager.getInstance().getControllerCount()));
            }
        } catch (RemoteException x) {
            Logger.e(StackTraces.getStackTraceString(x));
        }
    }

    /**
     * Runs on the handler thread. A null listener or an already known binder is ignored, and the
     * link is established before the entry is stored.
     */
    private void registerListenerNow(IControllerListener listener) {
        if (listener == null) {
            return;
        }

        IBinder binder = listener.asBinder();
        Logger.d("registerListener: binder is " + binder);

        if (listeners.containsKey(binder)) {
            Logger.d("already registered");
            return;
        }

        ListenerLink link = new ListenerLink(this, listener);
        link.link();

        ListenerEntry e = new ListenerEntry();
        e.link = link;
        e.listener = listener;
        listeners.put(binder, e);
    }

    /**
     * Returns before registration takes effect, because the work runs later on the handler thread.
     */
    @Override
    public void registerListener(final IControllerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                registerListenerNow(listener);
            }
        });
    }

    /**
     * Removes by binder rather than by listener object, so any proxy for the same client binder
     * removes the entry.
     */
    private void unregisterListenerNow(IControllerListener listener) {
        if (listener == null) {
            return;
        }

        IBinder binder = listener.asBinder();
        Logger.d("unregisterListener: binder is " + binder);

        ListenerEntry e = (ListenerEntry) listeners.remove(binder);
        if (e != null) {
            if (e.link != null) {
                e.link.unlink();
            }
        } else {
            Logger.d("already unregistered");
        }
    }

    /**
     * Posting cannot raise the declared RemoteException, and removal happens later on the handler
     * thread.
     */
    @Override
    public void unregisterListener(final IControllerListener listener) throws RemoteException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                unregisterListenerNow(listener);
            }
        });
    }

    /**
     * Returns 0 for every property and controller.
     */
    @Override
    public float getFloatProp(int property, int controllerId) {
        return 0;
    }

    /**
     * Routes this driver's input and state callbacks here, gives it a fresh id, and stores an
     * empty baseline.
     */
    @Override
    public void onDriverLoad(IDriver driver) {
        Logger.d("driver load");

        driver.setDeviceListener(this);

        int controllerId = allocateControllerId();
        driver.setControllerId(controllerId);
        Logger.d("assign controller id: " + controllerId);

        // onInputStateChanged reads this baseline without a null check, so it must exist before
        // the driver reports input.
        driverStates.put(driver, new InputState());
        // Listeners see the new count only after the driver is fully registered.
        refreshControllerNum();
    }

    /**
     * Reverses onDriverLoad. It stops callbacks, resets the id to -1, drops the baseline, and
     * broadcasts the reduced count.
     */
    @Override
    public void onDriverUnload(IDriver driver) {
        Logger.d("driver unload");

        int controllerId = driver.getControllerId();
        Logger.d("driver controller id: " + controllerId);

        driver.setDeviceListener(null);
        driver.setControllerId(INVALID_CONTROLLER_ID);

        driverStates.remove(driver);
        refreshControllerNum();
    }

    /**
     * CONNECTED becomes 1, CONNECTING 2, PAUSED 3, RESUMED 4, and DISCONNECTED or
     * CONNECT_FATAL_ERROR 0. Any other state stays -1.
     */
    private int toStateCode(ConnectState state) {
        int stateCode = -1;
        switch (state) {
            case CONNECTED:
                stateCode = 1;
                break;
            case CONNECTING:
                stateCode = 2;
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
            default:
                break;
        }

        return stateCode;
    }

    /**
     * Sends the same StateEvent, stamped with the uptime clock, to every listener. Any exception
     * is logged and skips the remaining listeners.
     */
    @Override
    public void onConnectStateChanged(IDriver driver, ConnectState state) {
        int controllerId = driver.getControllerId();
        int stateCode = toStateCode(state);

        Logger.d(String.format("connect state changed, controller:%d, state:%s",
                controllerId, state.toString()));

        try {
            for (Iterator i = listeners.values().iterator(); i.hasNext();) {
                ListenerEntry e = (ListenerEntry) i.next();
                e.listener.onStateEvent(new StateEvent(SystemClock.uptimeMillis(),
                        controllerId, 1, stateCode));
            }
        } catch (Exception e) {
            Logger.e(StackTraces.getStackTraceString(e));
        }
    }

    /**
     * Same scaling as ControllerServiceImpl: 0 -> -1.0, 127 and 128 -> 0.0, 255 -> 1.0. The
     * triggers, gas and brake use value/255, and the hat passes through.
     */
    private float normalizeAxis(int axis, int value) {
        if (axis == MotionEvent.AXIS_LTRIGGER || axis == MotionEvent.AXIS_RTRIGGER
                || axis == MotionEvent.AXIS_GAS || axis == MotionEvent.AXIS_BRAKE) {
            // For example, 255 gives 1.0 and 128 gives about 0.502.
            return (float) value / (float) 0xff;
        } else if (axis == MotionEvent.AXIS_HAT_X || axis == MotionEvent.AXIS_HAT_Y) {
            // Hat values pass through as their raw integer, converted to float.
            return value;
        }

        return (value < 0x80 ? (value - 127) : (value - 128)) / 127.0f;
    }

    /**
     * Compares the report with the driver's baseline, builds one InputEvent2, and writes the new
     * values back into the baseline so the next report is compared with this one.
     */
    @Override
    public void onInputStateChanged(IDriver driver, InputState inputState) {
        int controllerId = driver.getControllerId();

        Logger.d("============== onInputStateUpdate, controller "
                + controllerId);

        // This is null for a driver that never went through onDriverLoad, and the getTable calls
        // below would then throw.
        InputState oldState = (InputState) driverStates.get(driver);

        InputEvent2 inputEvent = new InputEvent2();
        inputEvent.setTime(SystemClock.uptimeMillis());

        SparseIntArray buttons = inputState.getTable(InputState.KEY_TABLE);
        if (buttons != null) {
            SparseIntArray oldButtons = oldState.getTable(InputState.KEY_TABLE);
            if (oldButtons == null) {
                oldButtons = new SparseIntArray(buttons.size());
                oldState.setTable(InputState.KEY_TABLE, oldButtons);
            }

            for (int i = 0; i < buttons.size(); i++) {
                int keyCode = buttons.keyAt(i);
                int action = buttons.valueAt(i);

                // The -1 default means the first sighting of a key always counts as a change,
                // unless its action is -1. For example, a first report of action 0 is dispatched.
                if (oldButtons.get(keyCode, -1) == action) {
                    continue;
                }

                inputEvent.addKey(keyCode, action);
                // Updating the baseline means a repeat of the same action in the next report is
                // suppressed.
                oldButtons.put(keyCode, action);
            }
        }

        SparseIntArray axes = inputState.getTable(InputState.JOYSTICK_TABLE);

        if (axes != null) {
            SparseIntArray oldAxes = oldState.getTable(InputState.JOYSTICK_TABLE);
            if (oldAxes == null) {
                oldAxes = new SparseIntArray(axes.size());
                oldState.setTable(InputState.JOYSTICK_TABLE, oldAxes);
            }

            boolean nothingChanged = true;

            // unseen axes count as centred (128)
            for (int i = 0; i < axes.size(); i++) {
                int axis = axes.keyAt(i);
                int value = axes.valueAt(i);

                int oldValue = oldAxes.get(axis, InputState.DEFAULT_VALUE);
                if (oldValue != value) {
                    nothingChanged = false;
                }

                // Unlike keys, every reported axis is added even when its value has not changed.
                // markUnchanged below is what tells sinks that nothing moved.
                inputEvent.addAxis(axis, value, normalizeAxis(axis, value));
                oldAxes.put(axis, value);
            }

            Logger.d("is nothingChanged: " + nothingChanged);
            if (nothingChanged) {
                inputEvent.markUnchanged();
            }
        }

        // With evdev available, only the evdev sink receives the event and listeners get nothing
        // from here. The cast requires the driver's device to be an EvdevDriver.
        if (EvdevLibrary.isSupported()) {
            InputSink sink = new EvdevInputSink((EvdevDriver) driver.getDevice());

            sink.dispatchKeyEvents(inputEvent);
            sink.dispatchMotionEvents(inputEvent);
        } else {
            // Otherwise each listener gets its own sink, tagged with this driver's controller id.
            for (Iterator i = listeners.values().iterator(); i.hasNext();) {
                ListenerEntry e = (ListenerEntry) i.next();
                InputSink sink = new ListenerInputSink(controllerId,
                        e.listener);

                sink.dispatchKeyEvents(inputEvent);
                sink.dispatchMotionEvents(inputEvent);
            }
        }
    }
}
