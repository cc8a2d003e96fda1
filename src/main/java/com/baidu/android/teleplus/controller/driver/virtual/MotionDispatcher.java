package com.baidu.android.teleplus.controller.driver.virtual;

import android.os.Handler;
import android.os.Looper;

import com.baidu.android.teleplus.controller.evdev.VirtualTouchscreen;
import com.baidu.android.teleplus.controller.service.DriverManager;
import com.baidu.android.teleplus.protocol.VidMotionProto;
import com.baidu.android.teleplus.util.Logger;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives each phone session a VirtualDriver: a connected session's driver is loaded into
 * DriverManager and started, its frames go to the driver, and a disconnected session's driver is
 * stopped and unloaded. The work runs on the main thread, where the controller service runs.
 */
public class MotionDispatcher implements VirtualHost {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, VirtualDriver> drivers = new HashMap<Long, VirtualDriver>();

    /**
     * The connected sessions.
     */
    public static class Snapshot {
        public final List<Long> sessions;

        Snapshot(List<Long> sessions) {
            this.sessions = sessions;
        }
    }

    public void dispatch(final Long sessionId, final VidMotionProto.VidMotion motion) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchNow(sessionId, motion);
            }
        });
    }

    private void dispatchNow(Long sessionId, VidMotionProto.VidMotion motion) {
        VirtualDriver driver;
        synchronized (drivers) {
            driver = drivers.get(sessionId);
        }
        if (motion.getCategory() != VidMotionProto.EV_CATEGORY.STATUS) {
            if (driver != null) {
                driver.dispatchMotion(motion);
            }
            return;
        }
        VidMotionProto.StatusData.STATUS status;
        try {
            status = VidMotionProto.StatusData.parseFrom(motion.getData()).getStatus();
        } catch (InvalidProtocolBufferException e) {
            Logger.error("bad status of session " + sessionId);
            return;
        }
        if (status == VidMotionProto.StatusData.STATUS.CONNECTED && driver == null) {
            driver = new VirtualDriver();
            driver.init(null, handler, this);
            synchronized (drivers) {
                drivers.put(sessionId, driver);
            }
            DriverManager.getInstance().loadDriver(driver);
            driver.start();
        } else if (status == VidMotionProto.StatusData.STATUS.DISCONNECTED && driver != null) {
            unload(sessionId);
        }
    }

    private void unload(Long sessionId) {
        VirtualDriver driver;
        synchronized (drivers) {
            driver = drivers.remove(sessionId);
        }
        driver.stop();
        DriverManager.getInstance().unloadDriver(driver);
    }

    /**
     * Stops and unloads every session's driver.
     */
    public void close(Object... reasons) {
        for (Long sessionId : getSnapshot().sessions) {
            unload(sessionId);
        }
    }

    public Snapshot getSnapshot() {
        synchronized (drivers) {
            return new Snapshot(new ArrayList<Long>(drivers.keySet()));
        }
    }

    /**
     * A phone's touches go to the virtual touchscreen.
     */
    @Override
    public Object getTouchTarget() {
        return VirtualTouchscreen.getInstance();
    }
}
