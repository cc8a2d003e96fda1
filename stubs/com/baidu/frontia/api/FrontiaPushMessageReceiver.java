package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the maker's push receiver base (not served by any registry), with the callbacks
 * that the app's receiver overrides, under the names it uses. Without the push cloud service no
 * push broadcast arrives, so onReceive has nothing to hand on.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void b(Context context, int code, List<String> firstList,
            List<String> secondList, String text);

    public abstract void a(Context context, int code, String text);

    public abstract void a(Context context, int code, String first, String second,
            String third, String fourth);

    public abstract void a(Context context, int code, List<String> firstList,
            List<String> secondList, String text);

    public abstract void a(Context context, int code, List<String> list, String text);

    public abstract void a(Context context, String first, String second);

    public abstract void a(Context context, String first, String second, String third);
}
