/*
 * Records an analytics event before the base setup runs, then shows the static feedback layout
 * with no further logic.
 */
package com.baidu.tvgame.ui;

import android.os.Bundle;

import com.baidu.tvgame.R;
import com.baidu.tvgame.analytics.EventTracker;

public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventTracker.trackEvent010507();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }
}
