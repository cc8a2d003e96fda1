/*
 * Checks that ActivityUtil finishes during its own creation: after only create(), the activity
 * already reports isFinishing.
 */
package com.baidu.android.themeanimation.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @Test
    public void finishesAsSoonAsItIsCreated() {
        assertTrue(Robolectric.buildActivity(ActivityUtil.class).create().get().isFinishing());
    }
}
