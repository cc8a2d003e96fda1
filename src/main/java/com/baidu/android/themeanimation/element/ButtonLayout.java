/*
 * Shows a ButtonElement as a layout whose children are rebuilt from its normal or pressed visibles
 * as touches come in. Touch downs also fire CLICK or DOUBLE_CLICK on the element, and the element
 * itself keeps the state.
 */
package com.baidu.android.themeanimation.element;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.List;

public class ButtonLayout extends RelativeLayout {

    final ButtonElement element;
    Context context;
    Handler handler;

    public ButtonLayout(ButtonElement element,Context context, Handler handler) {
        super(context);
        this.element = element;
        this.context = context;
        this.handler = handler;

        setLayoutParams(element.createLayoutParams());
        // No effect if element.state is already 0, because setState acts only on a change of
        // state.
        setState(0);

    }

    private void setState(int state) {
        // Only states 0 and 1 are handled, and only when they differ from the element's current
        // state.
        if ((state==0 || state==1) && state!=element.state) {
            List<VisibleElement> visibles = null;

            switch(state) {
                case 0:
                    visibles = element.normalElements;
                    break;
                case 1:
                    visibles = element.pressedElements;
                    break;
            }

            element.state = state;


            // Running animations are cleared before the old views are dropped, and fresh views are
            // then created for each visible.
            for (int i=0;i < getChildCount();i++) {
                getChildAt(i).clearAnimation();
            }

            removeAllViews();
            if (visibles!=null) {
                for (int i=0;i < visibles.size();i++) {
                    addView(visibles.get(i).createView(context, handler));
                    element.onChildViewAdded();
                }

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);


        Boolean intercept = false;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // 檢查 double click
            long now = System.currentTimeMillis();

            // A down more than 250 ms after the last one is a click, otherwise a double click:
            // downs at 1000 and 1200 ms are 200 ms apart, so they make a double click.
            if ((now - element.lastDownTime) > 250 ) {

                element.fireEvent(TriggerElement.CLICK, context);

            }else {

                element.fireEvent(TriggerElement.DOUBLE_CLICK, context);
                // The flag is set by LockScreenLayout when it intercepts the same down.
                if (!LockScreenElement.unlockerTouched)  {
                    intercept = true;
                }
            }

            element.lastDownTime = now;

            setState(1);


        }else if (e.getAction() == MotionEvent.ACTION_UP) {
            setState(0);

        }
        return intercept;
    }

}
