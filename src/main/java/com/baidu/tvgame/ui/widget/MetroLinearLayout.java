/*
 * A LinearLayout that enlarges the focused child, draws it above its siblings, and places a frame
 * view and a halo container around it. setEnlargedDrawable creates the frame and halo views;
 * setScaleFactor and setExtraPadding set how far the child grows and how far the frame reaches
 * past it. Each layout wraps focus listeners, and while scaling applies it measures, tags and adds
 * the frame and halo last. For BoxView children a posted runnable shows the halo after a delay,
 * slides it right then left, hides it, and posts itself again until focus leaves.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.tvgame.R;
import com.baidu.tvgame.ui.utils.AnimationEndListener;

public class MetroLinearLayout extends LinearLayout {

	private View enlargedView;
	private int leftExtra = 0, topExtra = 0, rightExtra = 0, bottomExtra = 0;
	/**
	 * Added to both measured width and height so scaled children and the frame have room.
	 */
	private int extraSize = 150;
	private int focusedPosition = -1;
	private float scaleFactor = 1.0f;
	private ImageView haloImage = null;
	/**
	 * Used both before the first halo pass and between passes.
	 */
	private final int hideDelayMillis = 3000;
	private FrameLayout haloContainer = null;
	private Animation slideRightAnim;
	private Animation slideLeftAnim;

	private interface FocusListenerWrapper extends View.OnFocusChangeListener {
	}

	private Runnable showHaloRunnable = new Runnable() {
		@Override
		public void run() {
			// Checking focus here makes a post that fires after focus has left do nothing.
			if (focusedPosition != -1) {
				haloImage.setVisibility(View.VISIBLE);
				haloImage.startAnimation(slideRightAnim);
			}
		}
	};

	public MetroLinearLayout(Context context) {
		this(context, null);
	}

	public MetroLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MetroLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);
		slideRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.focus_holo_to_right);
		slideLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.focus_holo_to_left);
	}

	public void setEnlargedResource(int resId) {
		setEnlargedDrawable(getResources().getDrawable(resId));
	}

	private boolean isScaling() {
		return (topExtra > 0 || bottomExtra > 0 || leftExtra > 0 || rightExtra > 0) && focusedPosition != -1
				&& enlargedView != null;
	}

	/**
	 * Views already made are reused. The frame and halo container are disabled and not focusable,
	 * so attachFocusListener skips them and they never take focus.
	 */
	public void setEnlargedDrawable(Drawable drawable) {
		if (enlargedView == null)
			enlargedView = new View(getContext());

		if (haloContainer == null) {
			haloContainer = new FrameLayout(getContext());
		}

		if (haloImage == null) {
			haloImage = new ImageView(getContext());
		}

		haloImage.setScaleType(ImageView.ScaleType.FIT_XY);
		haloImage.setImageResource(R.drawable.focus_halo);
		haloContainer.addView(haloImage);

		haloContainer.setFocusable(false);
		haloContainer.setEnabled(false);
		enlargedView.setFocusable(false);
		enlargedView.setEnabled(false);
		enlargedView.setBackgroundDrawable(drawable);
	}

	public void setScaleFactor(float factor) {
		// Values at or below 1 become 1. For example, 0.8 is stored as 1.0, so nothing is ever
		// shrunk.
		if (factor <= 1.0f)
			factor = 1.0f;
		this.scaleFactor = factor;
		requestLayout();
	}

	/**
	 * 
	 * @param l
	 *            left
	 * @param t
	 *            top
	 * @param r
	 *            right
	 * @param b
	 *            bottom
	 */
	public void setExtraPadding(int l, int t, int r, int b) {
		// Negative values become 0; if all four are 0, isScaling is false and no frame or halo is
		// added.
		leftExtra = Math.max(0, l);
		topExtra = Math.max(0, t);
		rightExtra = Math.max(0, r);
		bottomExtra = Math.max(0, b);
		requestLayout();
	}

	/**
	 * With the frame and halo laid out, the halo container (the last child) draws last and the
	 * focused child second to last; without them, the focused child draws last.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (focusedPosition != -1) {
			// True only while the halo container is a child of this layout, which holds from a
			// scaling layout until the next one detaches it.
			boolean framed = haloContainer != null && haloContainer.getParent() == this;
			// For example, with 6 children (4 items, frame, halo), framed and focus at 1, i = 0..5
			// maps to 0, 2, 3, 4, 1, 5.
			if (framed && i == childCount - 1) {
				i = childCount - 1;
			} else if (i == childCount - (framed ? 2 : 1)) {
				i = focusedPosition;
			} else if (i >= focusedPosition) {
				i++;
			}
		}
		return i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Do not measure the halo
		if (enlargedView != null) {
			// enlargedView is non-null only after setEnlargedDrawable, which also creates the halo
			// views. Left in place from the last layout, they would otherwise be counted in the
			// row's size.
			enlargedView.setVisibility(View.GONE);
			haloImage.setVisibility(View.GONE);
			haloContainer.setVisibility(GONE);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Unlike a spec minimum, the fixed extraSize is simply added, so the view grows by 150 px
		// plus the left and top padding.
		int width = getMeasuredWidth() + getPaddingLeft() + extraSize;
		int height = getMeasuredHeight() + getPaddingTop() + extraSize;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		if (enlargedView != null) {
			enlargedView.setVisibility(View.VISIBLE);
			haloImage.setVisibility(View.VISIBLE);
			haloContainer.setVisibility(VISIBLE);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		View[] children = new View[count];
		View focusedChild = null;
		for (int i = 0; i < count; i++) {
			children[i] = getChildAt(i);
			attachFocusListener(children[i]);
			focusedChild = i == focusedPosition ? children[i] : focusedChild;
		}

		detachAllViewsFromParent();
		for (final View child : children) {
			if (!isLaidOut(child))
				addViewInLayout(child, -1, child.getLayoutParams());
		}

		super.onLayout(changed, l, t, r, b);

		if (isScaling()) {
			float sf = scaleFactor;
			
			// A Float tag under R.id.tag_for_scale overrides scaleFactor for that child,
			// and values below 1 are raised to 1. The same rule is applied in
			// getChildStaticTransformation and animateFocus.
			Object tag = focusedChild.getTag(R.id.tag_for_scale);
			if (tag instanceof Float)
				sf = Math.max(1.0f, (Float) tag);
			
			int left = focusedChild.getLeft();
			int top = focusedChild.getTop();
			// Example: a 200x100 child at sf 1.2 gives 240x120, deltaX 20 and deltaY 10, so the
			// enlarged box starts 20 px left of and 10 px above the child.
			int enlargedViewWidth = (int) (focusedChild.getWidth() * sf);
			int enlargedViewHeight = (int) (sf * focusedChild.getHeight());
			int deltaX = (enlargedViewWidth - focusedChild.getWidth()) / 2;
			int deltaY = (enlargedViewHeight - focusedChild.getHeight()) / 2;

			int enlargedViewLeft = left - deltaX;
			int enlargedViewTop = top - deltaY;
			LayoutParams p = generateDefaultLayoutParams();
			p.width = leftExtra + enlargedViewWidth + rightExtra;
			p.height = topExtra + enlargedViewHeight + bottomExtra;

			measureExactly(enlargedView, enlargedViewWidth, enlargedViewHeight);
			measureExactly(haloContainer, enlargedViewWidth, enlargedViewHeight);
			// Tagged so the next onLayout leaves them out of the re-add loop.
			markLaidOut(haloContainer);
			markLaidOut(enlargedView);
			addViewInLayout(enlargedView, -1, p);
			enlargedView.layout(enlargedViewLeft - leftExtra, enlargedViewTop - topExtra, enlargedViewLeft - leftExtra
					+ p.width, enlargedViewTop - topExtra + p.height);

			// The same params object is changed for the halo, which covers the enlarged child
			// exactly, without the extra padding.
			p.width = enlargedViewWidth;
			p.height = enlargedViewHeight;
			addViewInLayout(haloContainer, -1, p);
			haloContainer.layout(enlargedViewLeft, enlargedViewTop, enlargedViewLeft + p.width, enlargedViewTop
					+ p.height);
			// Each layout hides the halo image; only showHaloRunnable makes it visible again.
			haloImage.setVisibility(View.GONE);
			// Chains the right slide into the left slide for each halo pass.
			slideRightAnim.setAnimationListener(slideRightEndListener);
		}

	}

	private void measureExactly(View child, int width, int height) {
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Same rule as in animateFocus: a running animation drives the scale, and the static
		// matrix applies only once it has been cleared.
		if (child.getAnimation() != null)
			return false;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (isScaled(child)) {
			float sf = scaleFactor;
			Object tag = child.getTag(R.id.tag_for_scale);
			if (tag instanceof Float)
				sf = Math.max(1.0f, (Float) tag);
			t.getMatrix().setScale(sf, sf, child.getWidth() / 2, child.getHeight() / 2);
		}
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
				if (l != null)
					l.onFocusChange(v, hasFocus);

				if (hasFocus) {
					focusedPosition = indexOfChild(v);
					// Only BoxView children get the delayed halo; any pending halo animation is
					// stopped first.
					if (v instanceof BoxView) {
						// 需要动画
						if (haloImage.getAnimation() != null)
							haloImage.clearAnimation();
						postDelayed(showHaloRunnable, hideDelayMillis);
					}
					animateFocus(v);
				} else {
					// The tag still holds the value from the last gain, because storeFocusState
					// runs after this block.
					if (isScaled(v)) {
						removeCallbacks(showHaloRunnable);
						if (haloImage.getAnimation() != null)
							haloImage.clearAnimation();
						haloImage.setVisibility(View.GONE);
						focusedPosition = -1;
						v.clearAnimation();
						requestLayout();
					} else {
						removeCallbacks(showHaloRunnable);
						if (haloImage.getAnimation() != null)
							haloImage.clearAnimation();
						haloImage.setVisibility(View.GONE);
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
	 * Unlike the static transform, this animation does not fill after. When it ends, it is cleared
	 * and a relayout requested, and the focus tag set just after this call makes the static
	 * transform hold the scale.
	 */
	private void animateFocus(final View child) {
		float sf = scaleFactor;
		Object tag = child.getTag(R.id.tag_for_scale);
		if (tag instanceof Float)
			sf = Math.max(1.0f, (Float) tag);

		Animation animation = new ScaleAnimation(1.0f, sf, 1.0f, sf, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(180);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setAnimationListener(new AnimationEndListener() {

			public void onAnimationEnd(Animation animation) {
				child.clearAnimation();
				requestLayout();
			}
		});

		child.setAnimation(animation);

		if (isScaling()) {
			// The frame starts at the child's size relative to its enlarged layout and grows with
			// the child over the same 180 ms.
			Animation frameAnimation = new ScaleAnimation(1.0f / sf, 1.0f, 1.0f / sf, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			frameAnimation.setDuration(180);
			frameAnimation.setInterpolator(new OvershootInterpolator());
			enlargedView.setAnimation(frameAnimation);
		}

		requestLayout();
	}

	private Animation.AnimationListener slideRightEndListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Chains into the left slide when the right slide finishes.
			slideLeftAnim.setAnimationListener(slideLeftEndListener);
			haloImage.startAnimation(slideLeftAnim);
		}
	};

	private Animation.AnimationListener slideLeftEndListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Ends a pass by hiding the halo and posting the next one. Because the runnable checks
			// focusedPosition, the cycle stops once focus leaves.
			haloImage.setVisibility(View.GONE);
			postDelayed(showHaloRunnable, hideDelayMillis);
		}
	};
}
