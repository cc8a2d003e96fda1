/*
 * Visible element backed by a GroupLayout. createView builds the layout on the first call, reuses
 * it afterwards, and registers it through setView each time. refresh passes down to every visible
 * child in list order.
 */
package com.baidu.android.themeanimation.element;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.List;

public class GroupElement extends VisibleElement {
	private GroupLayout view;
	
	public GroupElement() {
		view = null;
	}
	
	@Override
	public View createView(Context context, Handler handler) {
	    // Later calls ignore their context and handler; the layout keeps the ones from the first
	    // call.
	    if (view == null) {
	        view = new GroupLayout(this, context, handler);
	    }
	    setView(view);
	    return view;
	}

	@Override
	public boolean accepts(String name) {
		if ("Group".equals(name) || "GroupElement".equals(name)) {
			return true;
		}
		return false;
	}

	@Override
	public AbstractElement createChild(String tagName) {
		return new GroupElement();
	}

    @Override
    public void refresh() {
        List<VisibleElement> children = this.getVisibleElements();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).refresh();
            }
        }
    }

}
