package com.baidu.android.teleplus.controller.driver;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

public interface IDeviceListener {
    static enum ConnectState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        CONNECT_FATAL_ERROR,
        PAUSED,
        RESUMED
    }

    static class InputState implements Cloneable {

        public static final int KEY_TABLE = 0x1000;
        public static final int JOYSTICK_TABLE = 0x2000;
        public static final int TOUCH_TABLE = 0x3000;

        public static final int NO_VALUE = -1;
        public static final int DEFAULT_VALUE = 128;

        private SparseArray tables = new SparseArray();

        public InputState() {
            SparseIntArray keyTable = new SparseIntArray();
            tables.put(KEY_TABLE, keyTable);

            SparseIntArray joystickTable = new SparseIntArray();
            tables.put(JOYSTICK_TABLE, joystickTable);

            reset();
        }

        public SparseIntArray getTable(int type) {
            SparseIntArray table = (SparseIntArray) tables.get(type);
            if (table == null) {
                table = new SparseIntArray(0);
            }
            return table;
        }

        public void reset() {
            ((SparseIntArray) tables.get(KEY_TABLE)).clear();

            // Put these joystick axes back to their centre value
            SparseIntArray joystickTable = (SparseIntArray) tables.get(JOYSTICK_TABLE);
            joystickTable.clear();
            joystickTable.put(MotionEvent.AXIS_X, DEFAULT_VALUE);
            joystickTable.put(MotionEvent.AXIS_Y, DEFAULT_VALUE);
            joystickTable.put(MotionEvent.AXIS_Z, DEFAULT_VALUE);
            joystickTable.put(MotionEvent.AXIS_RZ, DEFAULT_VALUE);
        }

        public void setTable(int type, SparseIntArray table) {
            tables.put(type, table);
        }

        public InputState copy() {
            InputState copy = null;
            try {
                copy = (InputState) super.clone();
                copy.tables = tables.clone();
                for (int i = 0; i < tables.size(); i++) {
                    SparseIntArray table = (SparseIntArray) tables.valueAt(i);
                    copy.tables.setValueAt(i, table.clone());
                }
            } catch (CloneNotSupportedException ex) {
                // Ignore
            }
            return copy;
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

    public void onConnectStateChanged(IDriver device, ConnectState state);

    public void onInputStateChanged(IDriver device, InputState state);
}
