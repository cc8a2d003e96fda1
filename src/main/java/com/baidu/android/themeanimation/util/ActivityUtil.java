package com.baidu.android.themeanimation.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty activity that finishes as soon as it is created.
 */
public class ActivityUtil extends Activity {
	
	private String tag = "ActivityUtil"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(tag, "onCreate");
		// Calling finish in onCreate ends the activity before it becomes visible.
		finish();
	}

}
