/*
 * One step of EventTranslatorChain: translate returns the event, a replacement, or null to stop.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.translator;

import android.view.InputEvent;

public interface EventTranslator {
    InputEvent translate(InputEvent event);

    void reset();
}
