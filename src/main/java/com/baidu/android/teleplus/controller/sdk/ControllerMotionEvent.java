package com.baidu.android.teleplus.controller.sdk;

import android.os.Parcel;

/**
 * The axes of a controller (MotionEvent axis ids) with their normalized values.
 */
public class ControllerMotionEvent extends BaseEvent {
    private final int[] axes;
    private final float[] values;
    private final float xPrecision;
    private final float yPrecision;

    public ControllerMotionEvent(long time, int controllerId, int[] axes, float[] values,
            float xPrecision, float yPrecision) {
        super(time, controllerId);
        this.axes = axes;
        this.values = values;
        this.xPrecision = xPrecision;
        this.yPrecision = yPrecision;
    }

    private ControllerMotionEvent(Parcel in) {
        super(in);
        axes = in.createIntArray();
        values = in.createFloatArray();
        xPrecision = in.readFloat();
        yPrecision = in.readFloat();
    }

    public int[] getAxes() {
        return axes;
    }

    /**
     * The value of the axis, 0 for an axis that the event does not carry.
     */
    public float getAxisValue(int axis) {
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] == axis) {
                return values[i];
            }
        }
        return 0;
    }

    public float getXPrecision() {
        return xPrecision;
    }

    public float getYPrecision() {
        return yPrecision;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeIntArray(axes);
        out.writeFloatArray(values);
        out.writeFloat(xPrecision);
        out.writeFloat(yPrecision);
    }

    public static final Creator<ControllerMotionEvent> CREATOR = new Creator<ControllerMotionEvent>() {
        @Override
        public ControllerMotionEvent createFromParcel(Parcel in) {
            return new ControllerMotionEvent(in);
        }

        @Override
        public ControllerMotionEvent[] newArray(int size) {
            return new ControllerMotionEvent[size];
        }
    };
}
