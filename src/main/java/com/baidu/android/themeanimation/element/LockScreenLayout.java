/*
 * Lock screen root layout. Before its children see a touch, it records in
 * LockScreenElement.unlockerTouched whether a down lands inside any unlocker element.
 */
package com.baidu.android.themeanimation.element;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LockScreenLayout extends RelativeLayout {
	
	final LockScreenElement lockScreen;
	Context context;

	public LockScreenLayout(LockScreenElement lockscreen,Context context) {
		super(context);
		this.lockScreen = lockscreen;
		this.context = context;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Reset on every event, so the flag stays true only for the down that hit an unlocker.
		LockScreenElement.unlockerTouched = false;
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// remember whether the touch starts on an unlocker
			for (int i=0;i<lockScreen.getVisibleElements().size();i++) {
				AbstractElement element = lockScreen.getVisibleElements().get(i);
				if (element instanceof UnlockerElement) {
					if (((UnlockerElement)element).isTouchInside(e.getX(),e.getY())) {
						LockScreenElement.unlockerTouched = true;
					}
				}
			}
		}
		
		// Never intercepts, so children still receive every event.
		return false;
	}


}
