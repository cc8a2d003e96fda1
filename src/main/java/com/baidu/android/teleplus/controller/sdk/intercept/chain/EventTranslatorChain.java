/*
 * Passes an input event through the added translators in order, each taking the previous one's
 * output, and returns the final event or null. A null from any translator ends the chain.
 * MotionEvents that a translator newly created are collected and handed to post for recycling once
 * the loop is done.
 */
package com.baidu.android.teleplus.controller.sdk.intercept.chain;

import android.view.InputEvent;
import android.view.MotionEvent;

import com.baidu.android.teleplus.controller.sdk.intercept.translator.EventTranslator;

import java.util.ArrayList;

public class EventTranslatorChain extends Interceptors.Interceptor {
    private ArrayList<EventTranslator> translators = new ArrayList<>();

    public InputEvent dispatch(InputEvent event) {
        final ArrayList<InputEvent> recyclable = new ArrayList<>();
        InputEvent ret = event;
        for (EventTranslator translator : translators) {
            ret = translator.translate(ret);
            if (ret == null) {
                break;
            } else if (ret != event) {
                if (ret instanceof MotionEvent) {
                    recyclable.add(ret);
                }
                event = ret;
            }
        }

        if (!recyclable.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (InputEvent event : recyclable) {
                        ((MotionEvent) event).recycle();
                    }
                }
            });
        }
        return ret;
    }

    public void addTranslator(EventTranslator translator) {
        translators.add(translator);
    }

    /**
     * 进行按键分发
     */
    @Override
    public Object process(Object value) {
        // Casts without checking, so value must be an InputEvent.
        return dispatch((InputEvent) value);
    }
}
