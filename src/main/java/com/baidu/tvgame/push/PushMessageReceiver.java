/*
 * Subclasses the Frontia push receiver and overrides seven of its callbacks, each with an empty
 * body, so nothing delivered to those callbacks is acted on by this class.
 */
package com.baidu.tvgame.push;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {

    /**
     * None of the parameters are read here, so null or empty lists and strings pass through with
     * no effect.
     */
    @Override
    public void b(Context context, int code, List<String> firstList, List<String> secondList,
            String text) {

    }

    @Override
    public void a(Context context, int code, String text) {

    }

    @Override
    public void a(Context context, int code, String first, String second,
            String third, String fourth) {

    }

    @Override
    public void a(Context context, int code, List<String> firstList,
            List<String> secondList, String text) {

    }

    @Override
    public void a(Context context, int code, List<String> list, String text) {

    }

    @Override
    public void a(Context context, String first, String second) {

    }

    @Override
    public void a(Context context, String first, String second, String third) {

    }

}
