/*
 * Opens the feedback screen through Robolectric's create-start-resume setup and checks that the
 * first text of its layout begins with the reporting instructions.
 */
package com.baidu.tvgame.ui;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void showsWhereToReportAProblem() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The content frame's first child is the inflated layout root, and its own first child
        // must be the TextView, or these casts fail.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) page.getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("To report a problem"));
    }
}
