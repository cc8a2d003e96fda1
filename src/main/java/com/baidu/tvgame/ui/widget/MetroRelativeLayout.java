/*
 * Enlarges whichever child has focus and draws a focus frame and a sweeping halo around it. During
 * each layout pass, every enabled, focusable child gets a focus listener. When a child gains
 * focus, the listener records its index, starts a scale animation and sets a selected tag.
 * onLayout then sizes and places the frame and halo container from the child's scale, content
 * insets and the expand padding, and getChildStaticTransformation keeps the child scaled after its
 * animation clears. Measuring hides the extra views, and the drawing order puts the frame, the
 * focused child and the halo on top.
 */
package com.baidu.tvgame.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.ResourceIds;
import com.baidu.tvgame.ui.utils.AnimationEndListener;
import com.baidu.tvgame.ui.utils.ScreenUtils;

public class MetroRelativeLayout extends RelativeLayout {

    /**
     * Marker type: installFocusListener checks for it so repeated layout passes do not wrap a
     * listener it already installed.
     */
    private interface FocusListener extends OnFocusChangeListener {
    };

    /**
     * Static and shared by all instances; set only when built with an Activity context, and used
     * to cap the measured width unless unlimitedWidth is set.
     */
    private static Point screenSize;

    /**
     * Added, with the left padding, to the measured width on every measure pass.
     */
    private final int extraWidth = 140;

    /**
     * How far the frame reaches past the scaled child on each side; never negative, and
     * canShowHalo needs at least one positive side.
     */
    private int expandLeft = 0;
    private int expandTop = 0;
    private int expandRight = 0;
    private int expandBottom = 0;

    /**
     * Index of the focused child, or -1; written by the focus listener, read by drawing order,
     * layout and the halo timer.
     */
    private int focusedIndex = -1;
    /**
     * Never below 1; a Float under tag_for_scale on a child replaces it for that child.
     */
    private float focusScale = 1f;

    /**
     * Holds the focus drawable as background; while null, canShowHalo is false and measuring skips
     * the visibility toggling.
     */
    private View focusBackground;

    private boolean unlimitedWidth = false;

    private ImageView haloView = null;
    private final int haloDelayMs = 3000;
    private FrameLayout haloContainer = null;
    private Animation animToRight;
    private Animation animToLeft;

    public MetroRelativeLayout(Context context) {
        this(context, null);
    }

    public MetroRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetroRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
        setStaticTransformationsEnabled(true); // enables getChildStaticTransformation

        // With any other context, screenSize keeps what an earlier instance stored, or stays null,
        // which lifts the width cap.
        if (context instanceof Activity) {
            screenSize = ScreenUtils.getScreenSize((Activity) context);
        }

        // focus背景，同时也代表了是否点亮的意思
        TypedArray ta = context.obtainStyledAttributes(attrs,
                ResourceIds.Styleable.focusIds);
        // Index 0 of the styled attributes is the focus drawable, index 1 the scale, defaulting to
        // 1.
        if (ta != null) {
            // 相当于#setFocusDrawableRes(R.drawable)
            Drawable drawable = ta.getDrawable(0);
            // The drawable's own padding becomes the expand padding, so the frame extends past the
            // child by that margin.
            if (drawable != null) {
                Rect r = new Rect();
                drawable.getPadding(r);
                setExpandPadding(r.left, r.top, r.right, r.bottom);
                setFocusDrawable(drawable);
            }
            // 相当于#setFocusScale(float)
            setFocusScale(ta.getFloat(1, 1f));
            ta.recycle();
            animToRight = AnimationUtils.loadAnimation(getContext(), R.anim.focus_holo_to_right);
            animToLeft = AnimationUtils.loadAnimation(getContext(), R.anim.focus_holo_to_left);
        }
    }

    public void setFocusDrawableRes(int resId) {
        setFocusDrawable(getResources().getDrawable(resId));
    }

    /**
     * Needs a positive expand on some side, a focused child and a focus drawable; gates the frame
     * in onLayout and the background animation in scaleFocusedView.
     */
    private boolean canShowHalo() {
        return (expandTop > 0 || expandBottom > 0 || expandLeft > 0 || expandRight > 0)
                && focusedIndex != -1 && focusBackground != null;
    }

    /**
     * Safe to call repeatedly: views are created on the first call and reused, and the halo image
     * joins its container once. All are made non-focusable and disabled so they never take focus.
     */
    public void setFocusDrawable(Drawable drawable) {
        if (focusBackground == null) {
            focusBackground = new View(getContext());
        }
        if (haloContainer == null) {
            haloContainer = new FrameLayout(getContext());
        }
        if (haloView == null) {
            haloView = new ImageView(getContext());
        }
        haloView.setScaleType(ImageView.ScaleType.FIT_XY);
        haloView.setImageResource(R.drawable.focus_halo);
        if (haloView.getParent() == null) {
            haloContainer.addView(haloView);
        }
        haloContainer.setFocusable(false);
        haloContainer.setEnabled(false);
        focusBackground.setFocusable(false);
        focusBackground.setEnabled(false);
        focusBackground.setBackgroundDrawable(drawable);
    }

    /**
     * Values at or below 1 become 1, e.g. 0.8 gives 1 and 1.15 stays; the relayout lets the frame
     * use the new scale.
     */
    public void setFocusScale(float scale) {
        if (scale <= 1f) {
            this.focusScale = 1f;
        } else {
            this.focusScale = scale;
        }
        requestLayout();
    }

    /**
     * Negative values become 0, e.g. (-4, 8, 0, 8) is stored as (0, 8, 0, 8).
     */
    public void setExpandPadding(int left, int top, int right, int bottom) {
        this.expandLeft = Math.max(0, left);
        this.expandTop = Math.max(0, top);
        this.expandRight = Math.max(0, right);
        this.expandBottom = Math.max(0, bottom);
        requestLayout();
    }

    public void setUnlimitedWidth(boolean b) {
        this.unlimitedWidth = b;
    }

    /**
     * With a focused child and the shadow views laid out, the last child (the halo container added
     * at the end of onLayout) draws last and the focused child draws second to last; without them,
     * the focused child draws last. The others keep their order. Example: 5 children with the
     * shadows, focused 1 gives draw order 0, 2, 3, 1, 4.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (focusedIndex != -1) {
            boolean shadows = haloContainer != null && haloContainer.getParent() == this;
            // Without the shadows, e.g. 4 children with child 1 focused, slots 0..3 map to 0, 2,
            // 3, 1.
            if (shadows && i == childCount - 1) {
                // 最后绘制呼吸灯容器，倒数第二绘制焦点视图
                i = childCount - 1;
            } else if (i == childCount - (shadows ? 2 : 1)) {
                i = focusedIndex;
            } else if (i >= focusedIndex) {
                i++;
            }
        }
        return i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 阻止focus背景对layout的影响
        if (focusBackground != null) {
            // The halo views are created in the same call as focusBackground, so this one null
            // check covers all three.
            focusBackground.setVisibility(View.GONE);
            haloView.setVisibility(View.GONE);
            haloContainer.setVisibility(View.GONE);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 修正宽度和高度

        // 焦点按钮的内容以及扩充大小
        int width = getMeasuredWidth() + getPaddingLeft() + extraWidth;
        // Example: measured 1200, left padding 20, spec 1000, screen 1280 gives 1200+20+140 =
        // 1360, kept above 1000, then capped to 1280. The spec size is a minimum whatever its
        // mode.
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        if (width < widthSpecSize) {
            width = widthSpecSize;
        }
        if (!unlimitedWidth && screenSize != null) {
            width = Math.min(width, screenSize.x);
        }
        // Only the top padding is added to the height; measuring again with both sizes EXACTLY
        // fixes them as this layout's size and remeasures the children against it.
        int height = getMeasuredHeight() + getPaddingTop();

        // 设置layout的大小
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        if (focusBackground != null) {
            focusBackground.setVisibility(View.VISIBLE);
            haloView.setVisibility(View.VISIBLE);
            haloContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean isScrollable(View view) {
        if (view != null
                && (view instanceof ScrollView
                || view instanceof HorizontalScrollView
                || view instanceof AbsListView)) {
            return true;
        }
        return false;
    }

    /**
     * onLayout
     *  - 基于onMeasure的撑开修复多余增加的背景View
     *  - 调整最终大小
     *  - 设置焦点缩放的view
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 增加Focus监听，获得focus的对象，以便之后做调整
        final int childCount = getChildCount();
        final View[] views = new View[childCount];
        View focused = null;
        for (int i = 0; i < childCount; i++) {
            views[i] = getChildAt(i);
            installFocusListener(views[i]);
            // The last child whose selected tag is true becomes the focused one; none leaves it
            // null.
            focused = hasSelectedTag(views[i]) ? views[i] : focused;
        }

        // 重新设置layout，跳过focus background，让它保持可视，且不参与计算，位置参与计算
        detachAllViewsFromParent();
        // Shadow views from earlier passes stay detached and are re-added below only when the halo
        // is shown. This keeps the real children at indices 0..n-1, ahead of the shadows.
        for (View item : views) {
            if (!hasShadowTag(item)) {
                addViewInLayout(item, -1, item.getLayoutParams());
            }
        }

        // 父类调整layout
        super.onLayout(changed, l, t, r, b);

        // HScrollView/ScrollView/ListView里面的Layout不调整focus放大状态
        // 设置focus图形，修正图形的layout
        // - 修复背景的左上右下各4条边base on focus 对象
        if (canShowHalo() && !isScrollable(focused)) {

            // Same rule as getChildStaticTransformation and scaleFocusedView: a Float tag replaces
            // focusScale, raised to at least 1.
            float scale = focusScale;
            Object object = focused.getTag(R.id.tag_for_scale);
            if (object instanceof Float) {
                scale = Math.max(1f, (Float) object);
            }

            int fpLeft = 0;
            int fpTop = 0;
            int fpRight = 0;
            int fpBottom = 0;
            Object contentSize = focused.getTag(R.id.tag_for_content_size);

            // focused内容的留白
            if (contentSize instanceof Rect) {
                // Insets are given at the unscaled size and grow with the child, e.g. a left inset
                // of 10 at scale 1.2 becomes 12.
                Rect insets = (Rect) contentSize;
                fpLeft = (int) Math.max(0, insets.left * scale);
                fpRight = (int) Math.max(0, insets.right * scale);
                fpTop = (int) Math.max(0, insets.top * scale);
                fpBottom = (int) Math.max(0, insets.bottom * scale);
            }

            // focused中心不变（fl表示focused layout）
            int flWidth = (int) (focused.getWidth() * scale);
            // Scaled size with the centre fixed, e.g. 200 x 100 at 1.1 gives 220 x 110.
            int flHeight = (int) (focused.getHeight() * scale);

            // 未调整layout前，背景大小
            // (+2 - 2 是用来修正边角的空隙)
            int w = flWidth + expandLeft + expandRight - fpLeft - fpRight - 2;
            // With expand 20 on each side and no insets, the frame is 220+40-2 = 258 wide and
            // 110+40-2 = 148 high.
            int h = flHeight + expandTop + expandBottom - fpTop - fpBottom - 2;

            // 调整背景layout位置
            int fl = (focused.getLeft() + focused.getRight() - flWidth) / 2 + fpLeft - expandLeft + 1;
            // For a child spanning x 100..300: (100+300-220)/2 = 90, minus 20 plus 1 gives 71, so
            // the frame runs 71..329, centred on 200 like the child.
            int ft = (focused.getTop() + focused.getBottom() - flHeight) / 2 + fpTop - expandTop + 1;
            ViewGroup.LayoutParams lp = focusBackground.getLayoutParams();

            // 不影响布局
            if (!(lp instanceof RelativeLayout.LayoutParams)) {
                // Params of another class fall back to one shared WRAP_CONTENT
                // RelativeLayout.LayoutParams, whose size is then overwritten.
                lp = defaultLayoutParams;
            }

            lp.width = w;
            lp.height = h;

            // 标记shadow，不参与onLayout计算
            setShadowTag(focusBackground);
            // With these tags set, the next onLayout leaves both views out when re-adding
            // children, so they come back only through the lines below.
            setShadowTag(haloContainer);

            // 调整focus item视图
            measureExactly(focusBackground, lp.width, lp.height);
            // Both views are measured by hand because the parent layout has already run; the halo
            // container takes the scaled child size.
            measureExactly(haloContainer, flWidth, flHeight);
            // Added after all real children, the frame lands just before the focused child in
            // drawing order and the halo container last.
            addViewInLayout(focusBackground, -1, lp);
            focusBackground.layout(fl, ft, fl + lp.width, ft + lp.height);
            // The halo container shares the frame's params object but gets explicit bounds: the
            // scaled child's box, e.g. 90..310 for the child above, shifted by the scaled insets.
            addViewInLayout(haloContainer, -1, lp);
            haloContainer.layout(fpLeft + (focused.getLeft() - (flWidth - focused.getWidth()) / 2),
                    fpTop + (focused.getTop() - (flHeight - focused.getHeight()) / 2),
                    fpRight + ((flWidth - focused.getWidth()) / 2 + focused.getRight()),
                    fpBottom + ((flHeight - focused.getHeight()) / 2 + focused.getBottom()));
            haloView.setVisibility(View.GONE);
            animToRight.setAnimationListener(moveHaloListener);
        }
    }

    private void measureExactly(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    /**
     * 修正Focus效果
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // While an animation runs on the child, no static transformation applies and the animation
        // alone sets its scale.
        if (child.getAnimation() != null) {
            return false;
        }

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // 能够进行缩放的是focus的view
        if (hasSelectedTag(child)) {
            // After the focus animation clears, this keeps the selected child scaled about its
            // centre; every other child gets the cleared identity matrix.
            float curScale = focusScale;
            Object tag = child.getTag(R.id.tag_for_scale);
            if (tag instanceof Float) {
                curScale = Math.max(1f, (Float) tag);
            }

            t.getMatrix().setScale(curScale, curScale,
                    child.getWidth() / 2f, child.getHeight() / 2f);
        }

        return true;
    }

    /**
     * 设置自定义Focus对象，让他们能够进行背景的全相关调整
     *
     * @param child 子视图
     */
    private void installFocusListener(View child) {

        // Runs on every layout pass, so a child that becomes enabled and focusable later gets a
        // listener on the next pass.
        boolean checked = child.isEnabled() && child.isFocusable();
        if (!checked) {
            return;
        }

        // Any listener the child already had is kept and called first.
        final OnFocusChangeListener previous = child.getOnFocusChangeListener();

        // 安装焦点移动监听器
        if (!(previous instanceof FocusListener)) {
            // The child's index is taken when it gains focus, as children may move between layouts.
            child.setOnFocusChangeListener(new FocusListener() {

                @Override
                public void onFocusChange(final View v, boolean hasFocus) {

                    if (previous != null) {
                        previous.onFocusChange(v, hasFocus);
                    }

                    if (hasFocus) {
                        // Real children keep indices ahead of the frame and halo container, since
                        // onLayout re-adds them first.
                        focusedIndex = indexOfChild(v);
                        // Only BoxView children get the halo sweep, which starts after haloDelayMs
                        // (3000 ms), and only with a focus drawable.
                        if (v instanceof BoxView && haloView != null) {
                            if (haloView.getAnimation() != null) {
                                haloView.clearAnimation();
                            }
                            // A running sweep is cleared and a new one scheduled after the delay.
                            postDelayed(showHaloRunnable, haloDelayMs);
                        }
                        // 焦点缩放
                        scaleFocusedView(v);
                    } else if (hasSelectedTag(v)) {
                        // The selected child lost focus: the halo timer stops, the scale animation
                        // drops and a relayout runs; with focusedIndex at -1, canShowHalo is
                        // false, so the frame and halo are not re-added.
                        focusedIndex = -1;
                        removeCallbacks(showHaloRunnable);
                        if (haloView != null) {
                            if (haloView.getAnimation() != null) {
                                haloView.clearAnimation();
                            }
                            haloView.setVisibility(View.GONE);
                        }
                        v.clearAnimation();
                        requestLayout();
                    } else {
                        // A child without the selected tag loses focus: only the halo stops, and
                        // focusedIndex is left unchanged.
                        removeCallbacks(showHaloRunnable);
                        if (haloView != null) {
                            if (haloView.getAnimation() != null) {
                                haloView.clearAnimation();
                            }
                            haloView.setVisibility(View.GONE);
                        }
                    }

                    // Written last, so the checks above still see the child's previous selected
                    // state.
                    setSelectedTag(v, hasFocus);
                }
            });
        }
    }

    private void setSelectedTag(View view, boolean selected) {
        view.setTag(R.id.tag_for_bind_selected, selected);
    }

    private void setShadowTag(View view) {
        view.setTag(R.id.tag_for_bind_shadow, true);
    }

    /**
     * Absent or non-Boolean tags count as false; the shadow tag is set but never cleared here.
     */
    private boolean hasShadowTag(View view) {
        Object object = view.getTag(R.id.tag_for_bind_shadow);
        return object instanceof Boolean ? (Boolean) object : false;
    }

    private boolean hasSelectedTag(View view) {
        Object object = view.getTag(R.id.tag_for_bind_selected);
        return object instanceof Boolean ? (Boolean) object : false;
    }

    public void setViewScaleById(int id, float scale) {
        View v = findViewById(id);
        setViewScale(v, scale);
    }

    /**
     * Only direct children are tagged; the value is stored as given and clamped to at least 1
     * where read.
     */
    public void setViewScale(View v, float scale) {
        if (v == null || v.getParent() != this) {
            return;
        }
        v.setTag(R.id.tag_for_scale, scale);
    }

    public void setViewContentSizeById(int id, Rect padding) {
        View v = findViewById(id);
        setViewContentSize(v, padding);
    }

    /**
     * Insets of the child's content at its unscaled size; onLayout multiplies them by the child's
     * scale.
     */
    public void setViewContentSize(View v, Rect r) {
        if (v == null || v.getParent() != this) {
            return;
        }
        v.setTag(R.id.tag_for_content_size, r);
    }

    /**
     * 缩放效果，以中心为焦点
     *
     * @param view 当前选中的view
     */
    private void scaleFocusedView(final View view) {
        float scale = focusScale;
        Object object = view.getTag(R.id.tag_for_scale);
        if (object instanceof Float) {
            scale = Math.max(1f, (Float) object);
        }

        // scale
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The 180 ms overshoot scale holds its end state until its end callback clears it;
        // getChildStaticTransformation then keeps the same scale.
        scaleAnimation.setDuration(180);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.invalidate();
            }
        });
        view.setAnimation(scaleAnimation);

        // 修正背景，使抵消掉Scale的放大效果
        if (canShowHalo()) {
            // The frame grows from 1/scale of its size to full, e.g. from 0.8 at scale 1.25.
            ScaleAnimation backgroundAnimation = new ScaleAnimation(1 / scale, 1,
                    1 / scale, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            backgroundAnimation.setDuration(180);
            backgroundAnimation.setInterpolator(new OvershootInterpolator());
            focusBackground.setAnimation(backgroundAnimation);
        }

        // If the frame is not yet a child, only a relayout adds it; otherwise a redraw is enough.
        if (canShowHalo() && focusBackground.getParent() != this) {
            // 背景存在但尚未添加到布局中
            requestLayout();
        } else {
            invalidate();
        }
    }

    private Runnable showHaloRunnable = new Runnable() {
        @Override
        public void run() {
            if (focusedIndex != -1) {
                haloView.setVisibility(View.VISIBLE);
                haloView.startAnimation(animToRight);
            }
        }
    };

    private Animation.AnimationListener moveHaloListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The left sweep's listener hides the halo and schedules the next sweep, so sweeps
            // repeat with a 3000 ms gap while a child stays focused.
            animToLeft.setAnimationListener(hideHaloListener);
            haloView.startAnimation(animToLeft);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Animation.AnimationListener hideHaloListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            haloView.setVisibility(View.GONE);
            postDelayed(showHaloRunnable, haloDelayMs);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
