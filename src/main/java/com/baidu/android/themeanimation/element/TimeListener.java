/*
 * Declares a single callback that receives a Time value.
 */
package com.baidu.android.themeanimation.element;

import android.text.format.Time;

interface TimeListener {

    void onTick(Time time);
}
