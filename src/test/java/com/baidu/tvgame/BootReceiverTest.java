package com.baidu.tvgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.teleplus.service.TelePlusService;
import com.baidu.tvgame.business.FreqStatisticService;
import com.baidu.tvgame.ui.utils.ToastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheControllerStatisticsAndToastServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own start has started the controller service already.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TelePlusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FreqStatisticService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ToastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
