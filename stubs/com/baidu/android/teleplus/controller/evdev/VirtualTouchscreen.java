package com.baidu.android.teleplus.controller.evdev;

/**
 * Stand-in for the uinput touchscreen that phone touches are injected into. It keeps the screen
 * area and the last pointer; with no uinput device it injects nothing.
 */
public class VirtualTouchscreen {
    private static VirtualTouchscreen instance;
    private int width = 1920;
    private int height = 1080;
    private int pointerX;
    private int pointerY;

    public static synchronized VirtualTouchscreen getInstance() {
        if (instance == null) {
            instance = new VirtualTouchscreen();
        }
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffsetX() {
        return pointerX;
    }

    public int getOffsetY() {
        return pointerY;
    }

    public void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public void injectTouch(Object target, int x, int y, int action) {
    }
}
