/*
 * A GridView that enlarges its focused child and draws it above its neighbours. Each layout wraps
 * every focusable child's focus listener. On focus gain the wrapper records the child's index,
 * starts a scale animation and tags the child; getChildStaticTransformation then keeps tagged
 * children scaled after the animation ends. getChildDrawingOrder moves the focused index to the
 * end of the draw order. When extra padding, a focused position and enlargedView are all present,
 * onLayout adds enlargedView last as a frame around the scaled child.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.GridView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.ui.utils.AnimationEndListener;

public class MetroGridView extends GridView {

	private View enlargedView;
	private int leftExtra = 0, topExtra = 0, rightExtra = 0, bottomExtra = 0;
	private int extraSpace = 0;
	/**
	 * Index among the current children, or -1 when none is focused; it is read at draw, layout and
	 * focus time.
	 */
	private int focusedPosition = -1;
	/**
	 * A value of 1.0 makes the scale animation and static transform leave the child at its normal
	 * size.
	 */
	private float scaleFactor = 1.0f;
	private AbsListView.LayoutParams defaultParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);

	/**
	 * Marks the listeners this class installs, so attachFocusListener can tell them apart and
	 * never wraps a child twice across repeated layouts.
	 */
	private interface FocusListenerWrapper extends View.OnFocusChangeListener {
	}

	public MetroGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MetroGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Both switches are needed for getChildDrawingOrder and getChildStaticTransformation to be
		// called at all.
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);
	}

	private boolean isScaling() {
		return (topExtra > 0 || bottomExtra > 0 || leftExtra > 0 || rightExtra > 0) && focusedPosition != -1
				&& enlargedView != null;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The focused index is drawn last and later ones shift up by one. For example, with 5
		// children and focus at 1, i = 0..4 maps to 0, 2, 3, 4, 1.
		if (focusedPosition != -1) {
			if (i == childCount - 1) {
				i = focusedPosition;
			} else if (i >= focusedPosition) {
				i++;
			}
		}
		return i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width gets paddingLeft and extraSpace added but never drops below the given spec size;
		// height gets the same additions with no minimum. With 800 measured, padding 20,
		// extraSpace 0 and spec 1000, the width is 1000.
		int width = getMeasuredWidth() + getPaddingLeft() + extraSpace;
		int w = MeasureSpec.getSize(widthMeasureSpec);
		if (width < w)
			width = w;
		int height = getMeasuredHeight() + getPaddingTop() + extraSpace;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Focus listeners are attached on every layout; a child's index is taken when it gains
		// focus. Views tagged as laid out (enlargedView) are not re-added here, so it is always
		// added back last below.
		final int count = getChildCount();
		View[] children = new View[count];
		View focusedChild = null;
		for (int i = 0; i < count; i++) {
			children[i] = getChildAt(i);
			attachFocusListener(children[i]);
			if (i == focusedPosition)
				focusedChild = children[i];
		}

		detachAllViewsFromParent();
		for (final View child : children) {
			if (!isLaidOut(child))
				addViewInLayout(child, -1, child.getLayoutParams());
		}

		super.onLayout(changed, l, t, r, b);

		if (isScaling()) {
			// The frame is centred on the child. For example, a 200x100 child at scale 1.1 gives
			// 220x110, deltaX 10 and deltaY 5, and the extra padding then widens it on each side.
			int enlargedViewWidth = (int) (focusedChild.getMeasuredWidth() * scaleFactor);
			int enlargedViewHeight = (int) (focusedChild.getMeasuredHeight() * scaleFactor);
			int deltaX = (int) ((scaleFactor - 1) * focusedChild.getMeasuredWidth() / 2);
			int deltaY = (int) ((scaleFactor - 1) * focusedChild.getMeasuredHeight() / 2);
			int enlargedViewLeft = focusedChild.getLeft() - deltaX;
			int enlargedViewTop = focusedChild.getTop() - deltaY;
			ViewGroup.LayoutParams p = enlargedView.getLayoutParams();
			if (p == null || !(p instanceof AbsListView.LayoutParams)) {
				// The shared defaultParams object is changed in place whenever enlargedView has no
				// grid params.
				p = defaultParams;
			}
			p.width = leftExtra + enlargedViewWidth + rightExtra;
			p.height = topExtra + enlargedViewHeight + bottomExtra;
			// The tag keeps enlargedView out of the re-add loop on the next layout, so it is only
			// ever added here, after the grid has placed its real items.
			markLaidOut(enlargedView);
			measureExactly(enlargedView, enlargedViewWidth, enlargedViewHeight);
			addViewInLayout(enlargedView, -1, p);
			enlargedView.layout(enlargedViewLeft - leftExtra, enlargedViewTop - topExtra, enlargedViewLeft - leftExtra
					+ p.width, enlargedViewTop - topExtra + p.height);
		}
	}

	private void measureExactly(View child, int width, int height) {
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// While an animation runs it drives the scale; returning false keeps the static matrix
		// from stacking on top of it.
		if (child.getAnimation() != null)
			return false;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (isScaled(child))
			t.getMatrix().setScale(scaleFactor, scaleFactor, child.getWidth() / 2, child.getHeight() / 2);
		return true;
	}

	private void attachFocusListener(final View child) {
		if (!child.isEnabled() || !child.isFocusable()) {
			return;
		}

		final OnFocusChangeListener l = child.getOnFocusChangeListener();
		if (l instanceof FocusListenerWrapper)
			return;
		child.setOnFocusChangeListener(new FocusListenerWrapper() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The child's own listener runs first, then the grid's handling.
				if (l != null)
					l.onFocusChange(v, hasFocus);

				if (hasFocus) {
					// The index is taken now because children are re-added during every layout.
					focusedPosition = indexOfChild(v);
					animateFocus(v);
				} else {
					// The tag still holds the value from the last focus gain here, because
					// storeFocusState runs only after this block. Clearing focusedPosition and
					// relaying out removes the frame.
					if (isScaled(v)) {
						focusedPosition = -1;
						v.clearAnimation();
						requestLayout();
					}
				}

				storeFocusState(v, hasFocus);
			}
		});
	}

	private void storeFocusState(View v, boolean hasFocus) {
		v.setTag(R.id.tag_for_focus, hasFocus);
	}

	private void markLaidOut(View v) {
		v.setTag(R.id.tag_for_flag, true);
	}

	private boolean isLaidOut(View v) {
		Object tag = v.getTag(R.id.tag_for_flag);
		if (tag instanceof Boolean)
			return (Boolean) tag;
		return false;
	}

	private boolean isScaled(View v) {
		Object tag = v.getTag(R.id.tag_for_focus);
		if (tag instanceof Boolean)
			return (Boolean) tag;
		return false;
	}

	/**
	 * Scales from 1 to scaleFactor over 180 ms with an overshoot, around the child's centre. When
	 * it ends, the animation is cleared and the child redrawn. Because the focus tag was set right
	 * after this call, the static transform then holds the same scale.
	 */
	private void animateFocus(final View child) {
		Animation animation = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(180);
		animation.setFillAfter(true);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setAnimationListener(new AnimationEndListener() {

			public void onAnimationEnd(Animation animation) {
				child.clearAnimation();
				child.invalidate();
			}
		});

		child.setAnimation(animation);

		if (isScaling()) {
			// The frame is laid out at full enlarged size, so scaling it from 1/scaleFactor up to
			// 1 makes it grow from the child's size in step with the child.
			Animation frameAnimation = new ScaleAnimation(1.0f / scaleFactor, 1.0f, 1.0f / scaleFactor, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			frameAnimation.setDuration(180);
			frameAnimation.setInterpolator(new OvershootInterpolator());
			enlargedView.setAnimation(frameAnimation);
		}

		// The layout pass adds the frame around the new focused child.
		requestLayout();
	}

}
