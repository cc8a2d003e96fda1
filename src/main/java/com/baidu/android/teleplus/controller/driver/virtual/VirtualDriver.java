package com.baidu.android.teleplus.controller.driver.virtual;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.baidu.android.teleplus.controller.client.LocalClient;
import com.baidu.android.teleplus.controller.driver.IDeviceListener;
import com.baidu.android.teleplus.controller.driver.IDriver;
import com.baidu.android.teleplus.controller.evdev.EvdevLibrary;
import com.baidu.android.teleplus.controller.evdev.VirtualTouchscreen;
import com.baidu.android.teleplus.util.Logger;
import com.baidu.android.teleplus.controller.utils.StackTraces;
import com.baidu.android.teleplus.protocol.VidMotionProto;
import com.google.protobuf.InvalidProtocolBufferException;

public class VirtualDriver implements IDriver {
    private int deviceId = -1;
    private Context context;
    private LocalClient localClient;
    private  IDeviceListener.InputState inputState;
    private VirtualHost host;

    public VirtualDriver() {
    }

    private void handleJoystick(VidMotionProto.JoystickData joystickData) {
        int type = IDeviceListener.InputState.JOYSTICK_TABLE;
        Logger.info("axis :" + joystickData.getAxis() + "   action:" + joystickData.getValue());
        SparseIntArray table = this.inputState.getTable(IDeviceListener.InputState.JOYSTICK_TABLE);
        if (table == null) {
            table = new SparseIntArray();
            this.inputState.setTable(type, table);
        }
        table.put(joystickData.getAxis(), joystickData.getValue());
    }

    private void handleKey(VidMotionProto.KeyData keyData) {
        Logger.info(keyData.toString());
        int key = keyData.getKeycode();
        SparseIntArray table = this.inputState.getTable(IDeviceListener.InputState.KEY_TABLE);
        if (table == null) {
            table = new SparseIntArray();
            this.inputState.setTable(IDeviceListener.InputState.KEY_TABLE, table);
        }
        table.put(key, keyData.getAction());
    }

    private void handleSensor(VidMotionProto.SensorData sensorData) throws InvalidProtocolBufferException {
        if (EvdevLibrary.isEnabled()) {
            long time = System.currentTimeMillis();
            VidMotionProto.SensorData.SENSOR_TYPE sensorType = sensorData.getType();
            String data = null;
            switch (sensorType) {
                case ACCELEROMETER: {
                    VidMotionProto.SensorData.Acceleration accel = VidMotionProto.SensorData.Acceleration.parseFrom(sensorData.getData());
                    Logger.info(accel.toString());
                    data = String.format("acceleration:%g:%g:%g\nsync:%d\n", accel.getX(), accel.getY(), accel.getZ(), time);
                    break;
                }
                case MAGNETIC_FIELD: {
                    VidMotionProto.SensorData.Magnetic magnetic = VidMotionProto.SensorData.Magnetic.parseFrom(sensorData.getData());
                    data = String.format("magnetic:%g:%g:%g\nsync:%d\n", magnetic.getX(), magnetic.getY(), magnetic.getZ(), time);
                    break;
                }
                case ORIENTATION: {
                    VidMotionProto.SensorData.Orientation orient = VidMotionProto.SensorData.Orientation.parseFrom(sensorData.getData());
                    data = String.format("orientation:%g:%g:%g\nsync:%d\n", orient.getAzimuth(), orient.getPitch(), orient.getRoll(), time);
                    break;
                }
                default:
                    break;
            }
            if (!TextUtils.isEmpty(data)) {
                Logger.info(data);
                this.localClient.send(data);
            }
        }
    }

    private void handleTouch(VidMotionProto.TouchData touchData) {
        Logger.info(touchData.toString());
        VidMotionProto.TouchData.TOUCH_POS_TYPE type = touchData.getType();
        int action = touchData.getAction();
        float touchX = touchData.getX();
        float touchY = touchData.getY();
        int x = (int) (touchX * VirtualTouchscreen.getInstance().getWidth());
        int y = (int) (VirtualTouchscreen.getInstance().getHeight() * touchY);
        if (type == VidMotionProto.TouchData.TOUCH_POS_TYPE.REL) {
            x += VirtualTouchscreen.getInstance().getOffsetX();
            y += VirtualTouchscreen.getInstance().getOffsetY();
        }
        Logger.info("x:" + x + ", y:" + y + ", action:" + action);
        if (EvdevLibrary.isEnabled() && (2 == action || action == 0 || 1 == action)) {
            VirtualTouchscreen.getInstance().setPointer(x, y);
            VirtualTouchscreen.getInstance().injectTouch(this.host.getTouchTarget(), x, y, action);
        }
    }

    private void resetInputState() {
        this.inputState.reset();
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.VIRTUAL;
    }

    @Override
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void init(Context context, Handler handler, Object host) {
        this.context = context;
        this.inputState = new IDeviceListener.InputState();
        this.connectState = IDeviceListener.ConnectState.CONNECTING;
        this.host = (VirtualHost) host;
    }

    @Override
    public void setListener(IDeviceListener listener) {
        this.listener = listener;
    }

    public void dispatchMotion(VidMotionProto.VidMotion motion) {
        if (this.listener != null && motion != null) {
            try {
                int i;
                if (motion.getCategory() == VidMotionProto.EV_CATEGORY.KEY) {
                    handleKey(VidMotionProto.KeyData.parseFrom(motion.getData()));
                } else if (motion.getCategory() == VidMotionProto.EV_CATEGORY.JOYSTICK) {
                    handleJoystick(VidMotionProto.JoystickData.parseFrom(motion.getData()));
                } else if (motion.getCategory() == VidMotionProto.EV_CATEGORY.TOUCH) {
                    handleTouch(VidMotionProto.TouchData.parseFrom(motion.getData()));
                } else if (motion.getCategory() == VidMotionProto.EV_CATEGORY.SENSOR) {
                    handleSensor(VidMotionProto.SensorData.parseFrom(motion.getData()));
                } else if (motion.getCategory() == VidMotionProto.EV_CATEGORY.KEY_LIST) {
                    VidMotionProto.KeyDataList keys = VidMotionProto.KeyDataList.parseFrom(motion.getData());
                    for (i = 0; i < keys.getKeyCount(); i++) {
                        handleKey(keys.getKey(i));
                    }
                } else if (motion.getCategory() == VidMotionProto.EV_CATEGORY.JOYSTICK_LIST) {
                    VidMotionProto.JoystickDataList joys = VidMotionProto.JoystickDataList.parseFrom(motion.getData());
                    for (i = 0; i < joys.getJoystickCount(); i++) {
                        handleJoystick(joys.getJoystick(i));
                    }
                } else if (motion.getCategory() == VidMotionProto.EV_CATEGORY.TOUCH_LIST) {
                    VidMotionProto.TouchDataList touch = VidMotionProto.TouchDataList.parseFrom(motion.getData());
                    for (i = 0; i < touch.getTouchCount(); i++) {
                        handleTouch(touch.getTouch(i));
                    }
                } else if (motion.getCategory() == VidMotionProto.EV_CATEGORY.SENSOR_LIST) {
                    VidMotionProto.SensorDataList sensors = VidMotionProto.SensorDataList.parseFrom(motion.getData());
                    for (i = 0; i < sensors.getSensorCount(); i++) {
                        handleSensor(sensors.getSensor(i));
                    }
                }
                this.listener.onInputStateChanged(this, this.inputState);
            } catch (InvalidProtocolBufferException ex) {
                Logger.error(StackTraces.getStackTraceString(ex));
            }
        }
    }

    private  IDeviceListener.ConnectState connectState;
    private  IDeviceListener listener;

    @Override
    public  IDeviceListener.ConnectState getConnectState(int which) {
        return this.connectState;
    }

    @Override
    public Object getHost() {
        return this.host;
    }

    @Override
    public int getDeviceId() {
        return this.deviceId;
    }

    @Override
    public IDeviceListener getListener() {
        return this.listener;
    }

    @Override
    public boolean start() {
        this.connectState = IDeviceListener.ConnectState.CONNECTED;
        if (this.listener != null) {
            this.listener.onConnectStateChanged(this, this.connectState);
        }
        resetInputState();
        this.localClient = new LocalClient();
        if (this.localClient.connect()) {
            Logger.info("LocalClient connect success");
        }
        Logger.info("sharpnow driver start");
        return true;
    }

    @Override
    public void stop() {
        this.connectState = IDeviceListener.ConnectState.DISCONNECTED;
        if (this.listener != null) {
            this.listener.onConnectStateChanged(this, this.connectState);
        }
        resetInputState();
        this.localClient.disconnect();
        Logger.info("sharpnow driver stop");
    }

    @Override
    public void resume() {
        Logger.info("sharpnow driver resume");
        if (this.listener != null) {
            this.listener.onConnectStateChanged(this,  IDeviceListener.ConnectState.RESUMED);
        }
    }

    @Override
    public void pause() {
        Logger.info("sharpnow driver pause");
        if (this.listener != null) {
            this.listener.onConnectStateChanged(this,  IDeviceListener.ConnectState.PAUSED);
        }
    }

    @Override
    public  IDeviceListener.InputState getInputState() {
        return this.inputState;
    }

    private int controllerId = -1;

    @Override
    public int getControllerId() {
        return this.controllerId;
    }

    @Override
    public void setControllerId(int controllerId) {
        this.controllerId = controllerId;
    }

    @Override
    public void setDeviceListener(IDeviceListener listener) {
        setListener(listener);
    }

    /**
     * The driver is its own device: a phone has no device object on this side.
     */
    @Override
    public Object getDevice() {
        return this;
    }

    public String getName() {
        return "Virtual Gamepad";
    }
}
