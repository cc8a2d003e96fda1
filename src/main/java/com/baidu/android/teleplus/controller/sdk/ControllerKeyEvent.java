package com.baidu.android.teleplus.controller.sdk;

import android.os.Parcel;

/**
 * A button of a controller going down (action 0) or up (action 1), as an Android key code.
 */
public class ControllerKeyEvent extends BaseEvent {
    private final int action;
    private final int keyCode;

    public ControllerKeyEvent(long time, int controllerId, int action, int keyCode) {
        super(time, controllerId);
        this.action = action;
        this.keyCode = keyCode;
    }

    private ControllerKeyEvent(Parcel in) {
        super(in);
        action = in.readInt();
        keyCode = in.readInt();
    }

    public int getAction() {
        return action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(action);
        out.writeInt(keyCode);
    }

    public static final Creator<ControllerKeyEvent> CREATOR = new Creator<ControllerKeyEvent>() {
        @Override
        public ControllerKeyEvent createFromParcel(Parcel in) {
            return new ControllerKeyEvent(in);
        }

        @Override
        public ControllerKeyEvent[] newArray(int size) {
            return new ControllerKeyEvent[size];
        }
    };
}
