/*
 * Contract for items that can be detached with an animation that reports its end to a listener,
 * and that say whether they are showing.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.view.animation.Animation;

import com.baidu.tvgame.ui.utils.AnimationEndListener;

public interface AnimatableItem {
	public boolean detach(final Context context, final Animation animation,
			final AnimationEndListener listener);

	public boolean isShowing();
}
