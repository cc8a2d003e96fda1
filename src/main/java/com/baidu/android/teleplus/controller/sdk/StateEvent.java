package com.baidu.android.teleplus.controller.sdk;

import android.os.Parcel;

/**
 * A controller's state change. State 1 is the connection, whose value is 1 connected,
 * 2 connecting, 3 paused, 4 resumed and 0 disconnected.
 */
public class StateEvent extends BaseEvent {
    private final int state;
    private final int value;

    public StateEvent(long time, int controllerId, int state, int value) {
        super(time, controllerId);
        this.state = state;
        this.value = value;
    }

    private StateEvent(Parcel in) {
        super(in);
        state = in.readInt();
        value = in.readInt();
    }

    public int getState() {
        return state;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(state);
        out.writeInt(value);
    }

    public static final Creator<StateEvent> CREATOR = new Creator<StateEvent>() {
        @Override
        public StateEvent createFromParcel(Parcel in) {
            return new StateEvent(in);
        }

        @Override
        public StateEvent[] newArray(int size) {
            return new StateEvent[size];
        }
    };
}
