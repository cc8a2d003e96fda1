/*
 * Empty RelativeLayout container for a GroupElement, sized and placed by the layout params the
 * group creates.
 */
package com.baidu.android.themeanimation.element;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

public class GroupLayout extends RelativeLayout {
	
	final GroupElement group;

	public GroupLayout(GroupElement group, Context context, Handler handler) {
		super(context);
		this.group = group;
		
		setLayoutParams(group.createLayoutParams());
	}

}
