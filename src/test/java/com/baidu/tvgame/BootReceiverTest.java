/*
 * Checks two startup paths. First, a BOOT_COMPLETED broadcast must start the controller,
 * statistics and toast services in that order. Second, a toast that arrives while the previous one
 * is leaving must be the one left on screen.
 */
package com.baidu.tvgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.android.teleplus.service.TelePlusService;
import com.baidu.tvgame.business.FreqStatisticService;
import com.baidu.tvgame.ui.utils.TVToast;
import com.baidu.tvgame.ui.utils.ToastService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheControllerStatisticsAndToastServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own start has started the controller service already.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receiver; getNextStartedService
        // then hands back the services in the order they were started.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TelePlusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FreqStatisticService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ToastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void toastThatComesWhileTheLastSlidesOutIsShown() {
        Robolectric.buildService(ToastService.class).create();
        TVToast.show("Downloading", TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
        // It slides in over 300 ms and stays 2 s; the next toast comes while it slides out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TVToast.show("Installed", TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
            }
        }, 2400);
        // At 3000 ms the first toast began leaving at 2300 ms, and the second came at 2400 ms. The
        // window must therefore still be visible, showing the second text, rather than hidden
        // along with the first.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);

        // The first window in the window manager's list is the toast window, and its first child
        // holds the text.
        ViewGroup window = (ViewGroup) WindowManagerGlobal.getInstance().getWindowViews().get(0);
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals("Installed", ((TextView) window.getChildAt(0)).getText().toString());
    }
}
