package com.baidu.android.teleplus.controller.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of one controller, as the controller service sends it to its clients.
 */
public abstract class BaseEvent implements Parcelable {
    private final long time;
    private final int controllerId;

    protected BaseEvent(long time, int controllerId) {
        this.time = time;
        this.controllerId = controllerId;
    }

    protected BaseEvent(Parcel in) {
        this(in.readLong(), in.readInt());
    }

    public long getTime() {
        return time;
    }

    public int getControllerId() {
        return controllerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(time);
        out.writeInt(controllerId);
    }
}
