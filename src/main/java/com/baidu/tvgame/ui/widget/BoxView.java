/*
 * A focusable, clickable RelativeLayout tile that carries a launch destination, a title and a
 * spacing value. Layout attributes can set the spacing and turn focusability off. getIntent
 * prefers an Intent given through setIntent and otherwise builds one for the target class. When
 * the tile gains focus, its title is checked against several string resources and the first match
 * reports its event.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.tvgame.R;
import com.baidu.tvgame.ResourceIds;
import com.baidu.tvgame.analytics.EventTracker;

public class BoxView extends RelativeLayout {
	private Class<?> targetClass = null;
	private int spacing = 0;

	public String title = "";
	private Intent intent = null;

	public BoxView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
		setFocusable(true);
		setClickable(true);
		// Without attributes, spacing stays 0 and the tile stays focusable.
		loadAttributes(null);
	}

	public BoxView(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
		setFocusableInTouchMode(true);
		setFocusable(true);
		setClickable(true);
		loadAttributes(attributeset);
	}

	public BoxView(Context context, AttributeSet attributeset) {
		this(context, attributeset, 0);
	}

	private void loadAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		} else {
			final TypedArray typedarray = getContext().obtainStyledAttributes(
					attrs, ResourceIds.Styleable.boxIds);
			// Index 4 of boxIds is read as a dimension in pixels and truncated, so 12.7
			// becomes 12. A missing value leaves spacing at 0.
			spacing = (int) typedarray.getDimension(4, 0.0F);
			// This runs after the constructor's setFocusable(true), so an attribute value of false
			// wins; if the attribute is absent, focus stays on.
			setFocusable(typedarray.getBoolean(3, true));
			typedarray.recycle();
			return;
		}
	}

	public Intent getIntent() {
		// A stored Intent takes precedence over targetClass; calling setIntent(null) falls back to
		// building one.
		if (intent != null) {
			return intent;
		}
		if (targetClass != null) {
			// A fresh Intent is built on each call, so a caller that edits the result does not
			// change what later calls return.
			final Intent intent = new Intent();
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("intent_extra_title", title);
			}

			intent.setClass(getContext(), targetClass);
			return intent;
		} else {
			// With neither an Intent nor a target class set, callers get null.
			return null;
		}
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setTargetClass(Class<?> targetClass) {
		this.targetClass = targetClass;
	}

	public Class<?> getTargetClass() {
		return targetClass;
	}

	// Reports a statistics event when a known entry, matched by its title, gains focus.
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus) {
			// A title that matches none of these strings reports nothing.
			if (TextUtils.equals(title,
					getContext().getString(R.string.person_game_download))) {
				EventTracker.trackEvent010402();
			} else if (TextUtils.equals(title,
					getContext().getString(R.string.person_game_install))) {
				EventTracker.trackEvent010404();
			} else if (TextUtils.equals(title,
					getContext().getString(R.string.setting_controller))) {
				EventTracker.trackEvent010502();
			} else if (TextUtils.equals(title,
					getContext().getString(R.string.setting_feedback_title))) {
				EventTracker.trackEvent010524();

			} else if (TextUtils.equals(title,
					getContext().getString(R.string.setting_checkupdate))) {
				EventTracker.trackEvent010504();
			} else if (TextUtils.equals(title,
					getContext().getString(R.string.setting_about_title))) {
				EventTracker.trackEvent010508();
			} else if (TextUtils.equals(title,
					getContext().getString(R.string.setting_help))) {
				EventTracker.trackEvent010522();
			}
		}

		// The superclass is called on both focus gain and focus loss, after any event has been
		// reported.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
