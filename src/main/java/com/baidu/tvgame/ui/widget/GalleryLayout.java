/*
 * Shows adapter items as a horizontal strip for key-driven navigation, keeping the selected item
 * at a fixed left offset and drawing it enlarged, with a highlight or shadow frame around it. Each
 * layout pass with an adapter detaches all children and rebuilds the strip. It starts up to two
 * items before the selection and stops after the first item that begins past the right edge,
 * reusing old views by position through a scrap map and a recycled pool. scrollToNext and
 * scrollToPrevious post a relayout and start a scroll, and computeScroll shifts the children each
 * frame until the remaining distance is zero. The strip is then laid out settled, and the selected
 * item plays a scale animation before taking focus. Item position, focus flag and dirty state are
 * kept in view tags.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.baidu.tvgame.R;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.ui.utils.AnimationEndListener;

import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class GalleryLayout extends ViewGroup {
	/**
	 * Gates every Logger call in this class.
	 */
	private static final boolean DEBUG = QAConfig.enabled;

	/**
	 * Only highlightParams and shadowParams use left and top, to hold the origin of the frame
	 * computed in layoutChildren.
	 */
	public class GalleryLayoutParams extends ViewGroup.MarginLayoutParams {
		int left, top;

		public GalleryLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public GalleryLayoutParams(int w, int h) {
			super(w, h);
		}

		public GalleryLayoutParams(ViewGroup.LayoutParams lp) {
			super(lp);
		}
	}

	private static final String TAG = GalleryLayout.class.getSimpleName();

	/**
	 * Scroller x from the previous frame, so that computeScroll moves the children by the
	 * difference only.
	 */
	private int lastScrollX = 0;
	private int selectedPosition = 0;
	/**
	 * Distance still to scroll; computeScroll ends the scroll when it counts down to zero.
	 */
	private int pendingScroll = 0;
	private int gravity = Gravity.TOP;

	/**
	 * Left edge of the settled selected slot, recomputed in onMeasure as half the extra width from
	 * focus scaling plus startPadding. Example: width 200, scale 1.2, padding 10 gives 20 + 10 =
	 * 30.
	 */
	private int startOffset = 0;
	private int startPadding = 0;
	private int itemSpacing = 0;
	private float focusScaleX = 1.0f, focusScaleY = 1.0f;
	private float focusPivotY = 0.5f, focusPivotX = 0.5f;
	/**
	 * While inLayout is true, requestLayout is swallowed; looping lets next and previous positions
	 * wrap around.
	 */
	private boolean inLayout = false, looping = false;

	/**
	 * Added to the gallery's height in onMeasure, and to the highlight frame's height when
	 * expandFocus is set.
	 */
	private int focusExpandHeight = 0;
	private boolean expandFocus = false;

	private boolean highlightEnabled = true;
	private int highlightLeft = 0, highlightTop = 0, highlightRight = 0,
			highlightBottom = 0;
	private int shadowLeft = 0, shadowTop = 0, shadowRight = 0,
			shadowBottom = 0;
	private View highlightView;
	private GalleryLayoutParams highlightParams, shadowParams;

	private Scroller scroller;
	private GalleryAdapter adapter;
	private Context context;
	private OnItemClickListener itemClickListener;
	private OnItemFocusListener itemFocusListener;
	/**
	 * scrapViews keys this layout pass's children by position; views left unclaimed at the end of
	 * the pass move to recycledViews.
	 */
	private SparseArray<View> scrapViews;
	private LinkedList<View> recycledViews;

	public GalleryLayout(Context context) {
		this(context, null);
	}

	public GalleryLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams lp) {
		return createLayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The given bounds are ignored; the strip is always rebuilt around the current selection.
		layoutChildren(true, selectedPosition);
	}

	/**
	 * Child setLayoutParams and setPadding calls inside layoutChildren would otherwise schedule
	 * yet another pass.
	 */
	public void requestLayout() {
		if (!inLayout) {
			super.requestLayout();
		}
	}

	/**
	 * Cached specs used to measure the children; maxWidth and maxHeight only grow, so the gallery
	 * never shrinks.
	 */
	private int widthSpec = 0, heightSpec = 0, maxWidth = 0, maxHeight = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Incoming specs are read only on the first call; later calls measure children against the
		// cached EXACTLY specs built below.
		if (widthSpec == 0 || heightSpec == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			widthSpec = widthMeasureSpec;
			heightSpec = heightMeasureSpec;
		}
		int maxHeight = 0;
		int N = getChildCount();
		for (int i = 0; i < N; ++i) {
			View view = getChildAt(i);
			measureChild(view, widthSpec, heightSpec);
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());

			// startOffset follows the measured width of the selected child, so a focus scale
			// change moves the settled slot.
			int position = getItemPosition(view);
			if (position == selectedPosition)
				startOffset = (int) (view.getMeasuredWidth() * (focusScaleX - 1)) / 2
						+ startPadding;
		}

		/* set matched parent params */
		maxWidth = Math.max(getMeasuredWidth(), maxWidth);
		this.maxHeight = Math.max(maxHeight + focusExpandHeight, this.maxHeight);

		widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
		heightSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.EXACTLY);

		setMeasuredDimension(maxWidth, heightMeasureSpec);
	}

	public GalleryLayoutParams createLayoutParams(AttributeSet attrs) {
		return new GalleryLayoutParams(context, attrs);
	}

	protected GalleryLayoutParams createDefaultLayoutParams() {
		return new GalleryLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected GalleryLayoutParams createLayoutParams(
			ViewGroup.LayoutParams scrollLayoutParams) {
		return new GalleryLayoutParams(scrollLayoutParams);
	}

	/**
	 * Clearing the observer lets a later setAdapter register a new one.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null && dataSetObserver != null) {
			adapter.unregisterObserver(dataSetObserver);
			dataSetObserver = null;
		}
	}

	/**
	 * The highlight view is a child too, so it moves with the items on every scroll frame.
	 */
	protected final void offsetChildren(int offset) {
		for (int i = getChildCount() - 1; i >= 0; --i) {
			getChildAt(i).offsetLeftAndRight(offset);
		}
	}

	private void init(Context context) {
		this.context = context;
		highlightParams = new GalleryLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shadowParams = new GalleryLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		scroller = new Scroller(context, new DecelerateInterpolator(2.0f));
		// Lets getChildDrawingOrder draw the selected item on top.
		setChildrenDrawingOrderEnabled(true);
		recycledViews = new LinkedList<View>();
		scrapViews = new SparseArray<View>(8);
	}

	/**
	 * Returns -1 for a missing or empty adapter, or at position 0 without looping. Example: with 5
	 * items, position 0 gives 4 when looping and -1 otherwise.
	 */
	public int getPreviousPosition(int position) {
		int length = adapter == null ? 0 : adapter.getCount();
		int previousPosition = -1;
		if (length > 0) {
			previousPosition = position - 1;
			if (previousPosition < 0) {
				previousPosition = looping ? length - 1 : -1;
			}
		}
		return previousPosition;
	}

	/**
	 * Mirror of getPreviousPosition: past the last item it wraps to 0 when looping and otherwise
	 * returns -1.
	 */
	public int getNextPosition(int position) {
		int length = adapter == null ? 0 : adapter.getCount();
		int nextPosition = -1;
		if (length > 0) {
			nextPosition = position + 1;
			if (nextPosition >= length) {
				nextPosition = looping ? 0 : -1;
			}
		}
		return nextPosition;
	}

	/**
	 * -1 yields null, which is what ends the layout loop; atend picks the last or the first child
	 * index, and addViewInLayout does not request a layout.
	 */
	private View obtainAndAddView(int position, boolean atend) {
		View view = null;
		if (position == -1)
			return view;
		view = getItemView(position);
		measureItem(view);
		addViewInLayout(view, atend ? -1 : 0, view.getLayoutParams());
		return view;
	}

	/**
	 * Child specs come from the cached gallery specs, so onMeasure must have run at least once.
	 */
	private void measureItem(View view) {
		ViewGroup.LayoutParams lp = getItemLayoutParams(view);
		view.setLayoutParams(lp);
		int wspec = getChildMeasureSpec(widthSpec, getPaddingLeft()
				+ getPaddingRight(), lp.width);
		int hspec = getChildMeasureSpec(heightSpec, getPaddingTop()
				+ getPaddingBottom(), lp.height);
		view.measure(wspec, hspec);
	}

	private GalleryLayoutParams getItemLayoutParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null)
			lp = createDefaultLayoutParams();
		else if (!(lp instanceof GalleryLayoutParams)) {
			lp = createLayoutParams(lp);
		}
		return (GalleryLayoutParams) lp;
	}

	/**
	 * Moves the selected child to the final draw slot and shifts the later ones down one. Example:
	 * 6 children, selected index 2 gives the order 0, 1, 3, 4, 5, 2, so the enlarged item covers
	 * its neighbours and the highlight.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		/* render the selected view later */
		int selectedIndex = indexOfChild(getSelectedView());
		if (i == childCount - 1)
			return selectedIndex;
		if (i >= selectedIndex)
			return i + 1;
		return i;
	}

	/**
	 * Views without a position tag, such as the highlight view, go under key -1, and a later child
	 * with the same position replaces an earlier one in the map.
	 */
	private void saveChildrenToScrap() {
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View view = getChildAt(index);
			scrapViews.put(getItemPosition(view), view);
		}
	}

	/**
	 * Dirty views are rebound through the adapter when getItemView reuses them as scraps.
	 */
	private void markChildrenDirty() {
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			View view = getChildAt(index);
			view.setTag(R.integer.gallerylayout_item_state_tag, 1);
		}
	}

	private boolean isDirty(View view) {
		boolean dirty = false;
		if (view != null) {
			Object obj = view.getTag(R.integer.gallerylayout_item_state_tag);
			if (obj != null && obj instanceof Integer
					&& ((Integer) obj).intValue() == 1) {
				dirty = true;
			}
		}
		return dirty;
	}

	/**
	 * The start position and the left baseline come from the selectedPosition field, while the
	 * parameter only picks which item gets selected-item sizing. scrollToNext and scrollToPrevious
	 * pass their target before they update the field.
	 */
	private void layoutChildren(boolean first, int selectedPosition) {
		if (adapter == null)
			return;
		inLayout = true;
		if (adapter.getCount() > 0) {
			int right = getMeasuredWidth();
			// getCenterOffset gives the unscaled slot left of the current selected view, so a
			// relayout during a scroll keeps items where they are.
			int offset = getCenterOffset(getSelectedView());
			saveChildrenToScrap();
			detachAllViewsFromParent();
			// Starts two items before the selection, or one, or at the selection itself. Example:
			// 5 items without looping and selection 1 gives start 0.
			int itemPosition = getPreviousPosition(this.selectedPosition);
			if (itemPosition != -1) {
				int position = getPreviousPosition(itemPosition);
				if (position != -1)
					itemPosition = position;
			} else
				itemPosition = this.selectedPosition;
			int baseLeft = scroller.isFinished() ? startOffset : offset;
			int itemRight = Integer.MIN_VALUE;
			View view = null;
			int l = 0, t = 0, w = 0, h = 0, sp = 0;
			do {
				view = obtainAndAddView(itemPosition, true);
				if (view == null)
					break;

				GalleryLayoutParams lp = (GalleryLayoutParams) view
						.getLayoutParams();
				// The first item fixes the baseline from whole item widths. Example: baseLeft 20,
				// width 200, start two before the selection gives itemRight = -380.
				if (itemRight == Integer.MIN_VALUE)
					itemRight = baseLeft
							+ lp.width
							* (itemPosition - this.selectedPosition);

				int itemLeft = itemRight;
				int itemTop = getChildTop(view);
				itemRight += lp.width;
				if (itemPosition == selectedPosition) {
					// Enlarges the selected item about its slot centre only when the layout is
					// settled. Example: slot left 20, 200x100, scale 1.2 gives addWidth 40 and
					// addHeight 20, laid out at left 0 with size 240x120.
					if (scroller.isFinished() && first) {
						int addWidth = (int) (lp.width * focusScaleX)
								- lp.width;
						int addHeight = (int) (lp.height * focusScaleY)
								- lp.height;
						sp = (int) (itemSpacing * focusScaleX);
						int measureWidth = lp.width - sp + itemSpacing
								+ addWidth;
						w = lp.width + addWidth;
						h = lp.height + addHeight;
						measureView(view, measureWidth, h);

						t = itemTop - addHeight / 2;
						l = itemLeft - addWidth / 2;
						view.layout(l, t, l + w, t + h);
						// The expanded height feeds only the highlight frame below, not the item
						// itself.
						if (expandFocus)
							h += focusExpandHeight;
						if (DEBUG)
							Logger.info(TAG, "focusH = " + h + " mExpendFocusH ="
									+ focusExpandHeight);
					} else {
						w = lp.width;
						h = lp.height;
						sp = itemSpacing;
						view.layout(itemLeft, itemTop, itemRight, itemTop
								+ lp.height);
						l = itemLeft;
						t = itemTop;
					}
				} else
					view.layout(itemLeft, itemTop, itemRight, itemTop
							+ lp.height);

				itemPosition = getNextPosition(itemPosition);
				lastView = view;
			} while (view.getLeft() <= right && itemPosition != -1);

			// The frame grows the selected item's box by the highlight padding, minus the spacing
			// strip and one pixel, and is added as the last child.
			if (hasHighlight()) {
				highlightParams.left = l - highlightLeft;
				highlightParams.top = t - highlightTop;
				highlightParams.width = w + highlightLeft + highlightRight - sp
						- 1;
				highlightParams.height = h + highlightTop + highlightBottom;
				highlightView.setBackgroundResource(R.drawable.highlight_metro);
				measureView(highlightView, highlightParams.width,
						highlightParams.height);
				addViewInLayout(highlightView, -1, highlightParams);
				highlightView.layout(highlightParams.left, highlightParams.top,
						highlightParams.left + highlightParams.width,
						highlightParams.top + highlightParams.height);
			} else if (first && highlightView != null) {
				shadowParams.left = l - shadowLeft;
				shadowParams.top = t - shadowTop;
				shadowParams.width = w + shadowLeft + shadowRight - sp - 1;
				shadowParams.height = h + shadowTop + shadowBottom;
				highlightView
						.setBackgroundResource(R.drawable.normal_shadow);
				measureView(highlightView, shadowParams.width,
						shadowParams.height);
				addViewInLayout(highlightView, -1, shadowParams);
				highlightView.layout(shadowParams.left, shadowParams.top,
						shadowParams.left + shadowParams.width,
						shadowParams.top + shadowParams.height);
			}
		} else
			detachAllViewsFromParent();

		// Views that were not claimed again during this pass become candidates for reuse.
		if (scrapViews != null) {
			int scrapCount = scrapViews.size();
			for (int index = 0; index < scrapCount; index++) {
				View view = scrapViews.valueAt(index);
				recycledViews.push(view);
			}
			scrapViews.clear();
		}

		inLayout = false;
	}

	public void setExpandFocusHeight(int height) {
		// Stores one less than the given height, so 50 is kept as 49; no relayout is requested.
		focusExpandHeight = height - 1;
		if (DEBUG)
			Logger.info(TAG, "setExpendFocusH = " + height);
	}

	public void setExpandFocus(boolean b) {
		expandFocus = b;
		// Only the highlight frame reads expandFocus, so a relayout is needed only when it is
		// shown.
		if (hasHighlight())
			requestLayout();
	}

	private void measureView(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * Uses the layout-param height, not the measured one. Example: gallery 300, item 200, CENTER
	 * gives 50. Gravity values with other flags set match no case and return 0.
	 */
	private int getChildTop(View child) {
		int freeSpace = getMeasuredHeight()
				- child.getLayoutParams().height;
		switch (gravity) {
		case Gravity.TOP:
			return 0;
		case Gravity.CENTER:
		case Gravity.CENTER_VERTICAL:
			return freeSpace / 2;
		case Gravity.BOTTOM:
			return freeSpace;
		}
		return 0;
	}

	/**
	 * The new first child is measured but not positioned; the next layoutChildren places it or
	 * reuses it from the scrap map.
	 */
	private void addLeftChild() {
		View view = getChildAt(0);
		int previousPosition = getPreviousPosition(getItemPosition(view));

		if (previousPosition != -1) {
			obtainAndAddView(previousPosition, false);
		}
	}

	/**
	 * Last view placed by layoutChildren or appendChild; appendChild reads its position to extend
	 * the strip.
	 */
	private View lastView = null;

	private void appendChild(int i) {
		// Rejects -1 and wrapped positions. Example: lastView at 4, looping with 5 items gives
		// next 0, and 0 < 4 is skipped.
		if (i < 0 || i >= adapter.getCount())
			return;
		if (i < getItemPosition(lastView))
			return;
		View view = obtainAndAddView(i, true);
		if (view != null)
			lastView = view;
	}

	/**
	 * Views are reused in this order: a same-position scrap (rebound through the adapter if marked
	 * dirty), then a recycled view. A recycled view is offered as convertView only if it has a
	 * plain tag, and is set up for its new position like a new view.
	 */
	private View getItemView(int position) {
		/* get old view from scrapViews */
		View scrap = scrapViews.get(position);
		View view;
		/* check scrap if it is dirty */
		if (scrap != null) {
			// Removing the claimed scrap leaves only unused views for the recycled pool.
			scrapViews.delete(position);
			if (isDirty(scrap)) {
				scrap.setTag(R.integer.gallerylayout_item_state_tag, 0);
				view = adapter.getView(position, scrap, this);
			} else
				view = scrap;
		} else {
			// push and pop both work on the list head, so the most recently recycled view comes
			// back first.
			View recycled = recycledViews.isEmpty() ? null : recycledViews.pop();
			/* only hand recycled views that carry a tag back to the adapter */
			View convertView = recycled != null && recycled.getTag() != null ? recycled
					: null;

			view = adapter.getView(position, convertView, this);
			// New or rebound views start clean so they are not rebound again.
			view.setTag(R.integer.gallerylayout_item_state_tag, 0);
		}

		/* a view other than the same-position scrap needs to be set up */
		if (view != scrap) {
			setItemPosition(view, position);
			/* set item spacing as right padding */
			view.setPadding(0, 0, itemSpacing, 0);
			/* set item layout */
			view.setLayoutParams(getItemLayoutParams(view));

			// isItemEnabled drives both enabled and focusable, so disabled items are skipped by
			// focus.
			boolean enabled = adapter.isItemEnabled(position);
			view.setEnabled(enabled);
			view.setFocusable(enabled);

			// AdapterView items keep their own click handling, and disabled items keep whatever
			// listener they already had.
			if (!(view instanceof AdapterView<?>))
				/* set item's listener */
				if (view.isEnabled()) {
					if (itemClickListener != null)
						view.setOnClickListener(childClickListener);
					else
						view.setOnClickListener(null);
				}
		}
		return view;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		requestLayout();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * layoutPending allows one scheduled layout and focus post at a time; only setAdapter and
	 * onChanged reset it.
	 */
	private DataSetObserver dataSetObserver;
	private boolean layoutPending;

	public void setAdapter(GalleryAdapter adapter) {
		if (DEBUG)
			Logger.logFlow();

		// Passing the same adapter again keeps its observer but schedules a fresh layout.
		if (adapter != this.adapter && this.adapter != null) {
			if (dataSetObserver != null) {
				this.adapter.unregisterObserver(dataSetObserver);
				dataSetObserver = null;
			}
		}
		layoutPending = false;

		if (adapter != null) {
			this.adapter = adapter;
			if (dataSetObserver == null) {
				if (DEBUG)
					Logger.info(TAG,
							"onAttachedToWindow, new InnerDataSetObserver");

				dataSetObserver = new AdapterDataObserver();
				this.adapter.registerObserver(dataSetObserver);
			}
			scheduleLayoutIfNeeded();
			if (DEBUG)
				Logger.logExit();
		}
	}

	private boolean scheduleLayoutIfNeeded() {
		// Returns false when a layout is already pending, there is no adapter or it is empty; the
		// caller then falls back to a plain requestLayout.
		if (layoutPending || adapter == null || adapter.getCount() <= 0)
			return false;

		if (DEBUG)
			Logger.logFlow();
		layoutPending = true;
		// Wrapping is turned off with two or fewer items.
		if (adapter.getCount() <= 2)
			looping = false;

		/* force layout */
		requestLayout();
		/* add a post layout task, focus selected view when layout finish */
		post(new Runnable() {
			public void run() {
				focusSelectedView(true);
			}
		});
		return true;
	}

	/**
	 * Negative spacing becomes 0, and a relayout happens only on a real change; getItemView
	 * applies the spacing as right padding.
	 */
	public void setItemSpacing(int itemSpacing) {
		itemSpacing = Math.max(0, itemSpacing);
		if (itemSpacing != this.itemSpacing) {
			this.itemSpacing = itemSpacing;
			requestLayout();
		}
	}

	public void setStartPadding(int padding) {
		padding = Math.max(0, padding);
		if (padding != this.startPadding) {
			this.startPadding = padding;
			requestLayout();
		}
	}

	/**
	 * Any positive side turns the highlight frame on, as hasHighlight checks.
	 */
	public void setHighlightPadding(int left, int top, int right, int bottom) {
		highlightLeft = Math.max(0, left);
		highlightTop = Math.max(0, top);
		highlightRight = Math.max(0, right);
		highlightBottom = Math.max(0, bottom);
		if (hasHighlight())
			requestLayout();
	}

	/*
	 * set the padding of the shadow drawn around the selected item
	 */
	public void setShadowPadding(int left, int top, int right, int bottom) {
		shadowLeft = Math.max(0, left);
		shadowTop = Math.max(0, top);
		shadowRight = Math.max(0, right);
		shadowBottom = Math.max(0, bottom);
		if (hasHighlight())
			requestLayout();
	}

	/**
	 * Does not relayout; scrollToNext and scrollToPrevious turn it off until their posted task
	 * runs.
	 */
	public void setHighlightEnabled(boolean enabled) {
		if (highlightEnabled != enabled)
			highlightEnabled = enabled;
	}

	public void setHighlightResource(int resId) {
		setHighlightDrawable(getResources().getDrawable(resId));
	}

	/**
	 * The view is created once and kept unfocusable, so focus stays on the items. layoutChildren
	 * replaces its background with its own highlight or shadow resource on each pass.
	 */
	public void setHighlightDrawable(Drawable drawable) {
		if (highlightView == null)
			highlightView = new View(getContext());
		highlightView.setFocusable(false);
		highlightView.setEnabled(false);
		highlightView.setBackgroundDrawable(drawable);
		if (hasHighlight())
			requestLayout();
	}

	private boolean hasHighlight() {
		return (highlightTop > 0 || highlightBottom > 0 || highlightLeft > 0 || highlightRight > 0)
				&& selectedPosition != -1
				&& highlightView != null
				&& highlightEnabled;
	}

	/**
	 * A null child means there are no children; during a layout the focus attempt is retried by
	 * posting.
	 */
	private void focusSelectedView(boolean first) {
		if (DEBUG)
			Logger.logFlow();

		View child = getSelectedView();
		if (child != null) {
			setItemFlag(child, first);
			if (child.isFocusable())
				child.requestFocus();
			if (itemFocusListener != null)
				itemFocusListener.onItemFocus(selectedPosition, child, first);
		} else if (inLayout)
			post(new Runnable() {
				public void run() {
					focusSelectedView(true);
				}
			});
	}

	/**
	 * Values of 1 or less become 1, so the selected item never shrinks.
	 */
	public void setFocusScale(float scaleX, float scaleY) {
		if (scaleX <= 1f)
			focusScaleX = 1f;
		else
			focusScaleX = scaleX;

		if (scaleY <= 1f)
			focusScaleY = 1f;
		else
			focusScaleY = scaleY;
		requestLayout();
	}

	/**
	 * Fractions of the view's size used as the scale pivot of the focus animation; no relayout.
	 */
	public void setFocusPivot(float x, float y) {
		focusPivotY = y;
		focusPivotX = x;
	}

	/**
	 * If no child has the selected position, the loop leaves view at the last child, so null comes
	 * back only when there are no children.
	 */
	private View getSelectedView() {
		View view = null;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			view = getChildAt(i);
			if (selectedPosition == getItemPosition(view))
				break;
		}
		return view;
	}

	/**
	 * Gives the left edge of the unscaled slot even for an enlarged view. Example: slot 100, width
	 * 200, enlarged to 80..320 gives (80+320-200)/2 = 100.
	 */
	private int getCenterOffset(View view) {
		if (view == null)
			return 0;
		GalleryLayoutParams lp = (GalleryLayoutParams) view.getLayoutParams();
		return (view.getLeft() + view.getRight() - lp.width) / 2;
	}

	/**
	 * Stops running animations and reports focus loss, with animate false, for each item whose
	 * flag is set.
	 */
	private void clearChildStates() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			child.clearAnimation();
			if (getItemFlag(child)) {
				if (itemFocusListener != null)
					itemFocusListener.onItemFocus(getItemPosition(child), child,
							false);
				setItemFlag(child, false);
			}
		}
	}

	public void computeScroll() {
		// Example: pendingScroll -200 with frames at -50, -120 and -200 shifts by -50, -70 and
		// -80, leaving 0, which ends the scroll.
		if (scroller.computeScrollOffset()) {
			int currX = scroller.getCurrX();
			int delta = currX - lastScrollX;
			offsetChildren(delta);
			lastScrollX = currX;
			pendingScroll -= delta;
			invalidate();
			if (pendingScroll == 0) {
				scroller.abortAnimation();
				// The settled pass enlarges the new selection before its animation starts.
				layoutChildren(true, selectedPosition);
				scrolling = false;
				startFocusAnimation(getSelectedView());
			}
		}
	}

	private void startFocusAnimation(View view) {
		if (DEBUG)
			Logger.logFlow();
		if (view != null) {
			Animation anim = createFocusAnimation();
			anim.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (!scrolling)
						focusSelectedView(true);
				}
			});
			view.startAnimation(anim);
		}
		if (hasHighlight())
			highlightView.startAnimation(createFocusAnimation());
	}

	private Animation createFocusAnimation() {
		// Starts at the inverse of the focus scale, so the enlarged view grows from about its
		// unscaled size. Example: 1.2 starts at 0.833 and ends at 1 over 240 ms with overshoot.
		ScaleAnimation anim = new ScaleAnimation(1f / focusScaleX, 1, 1f / focusScaleY,
				1, ScaleAnimation.RELATIVE_TO_SELF, focusPivotX,
				ScaleAnimation.RELATIVE_TO_SELF, focusPivotY);
		anim.setDuration(240);
		anim.setInterpolator(new OvershootInterpolator());
		return anim;
	}

	/**
	 * True from the start of a step until computeScroll finishes; it keeps the focus animation's
	 * end from focusing mid-scroll.
	 */
	private boolean scrolling = false;

	public void scrollToNext() {
		final int next = getNextPosition(selectedPosition);
		if (next == -1)
			return;

		// A step is ignored only while a scroll is running and a layout is in progress.
		if (scrolling && inLayout)
			return;
		clearChildStates();

		scrolling = true;
		// When a scroll is already running, one more item is appended past lastView so the strip
		// covers the new target.
		if (!scroller.isFinished()) {
			appendChild(getNextPosition(getItemPosition(lastView)));
			requestLayout();
		}

		setHighlightEnabled(false);
		// The posted task runs after any pending layout, lays the target out unscaled, updates the
		// selection and then starts the scroll.
		post(new Runnable() {
			@Override
			public void run() {
				setHighlightEnabled(true);
				layoutChildren(false, next);
				selectedPosition = next;
				scrollToSelected();
			}
		});
	}

	public void scrollToPrevious() {
		final int previous = getPreviousPosition(selectedPosition);
		if (previous == -1)
			return;

		if (scrolling && inLayout)
			return;
		// Same sequence as scrollToNext, but a child is prepended on the left instead of appended.
		clearChildStates();

		scrolling = true;
		if (!scroller.isFinished()) {
			addLeftChild();
			requestLayout();
		}

		setHighlightEnabled(false);
		post(new Runnable() {
			@Override
			public void run() {
				setHighlightEnabled(true);
				layoutChildren(false, previous);
				selectedPosition = previous;
				scrollToSelected();
			}
		});
	}

	private void setItemPosition(View view, int position) {
		if (view != null)
			view.setTag(R.id.tag_for_position, Integer.valueOf(position));
	}

	private int getItemPosition(View view) {
		int position = -1;
		if (view != null) {
			Object obj = view.getTag(R.id.tag_for_position);
			if (obj != null && obj instanceof Integer) {
				position = ((Integer) obj).intValue();
			}
		}
		return position;
	}

	private void setItemFlag(View view, boolean flag) {
		if (view != null)
			view.setTag(R.id.tag_for_flag, Boolean.valueOf(flag));
	}

	private boolean getItemFlag(View view) {
		boolean ret = false;
		if (view != null) {
			Object obj = view.getTag(R.id.tag_for_flag);
			if (obj != null && obj instanceof Boolean) {
				ret = ((Boolean) obj).booleanValue();
			}
		}
		return ret;
	}

	public void scrollToSelected() {
		// Example: startOffset 20 and selected slot left 220 give -200 over 480 ms; expandFocus is
		// cleared for the move.
		pendingScroll = startOffset - getCenterOffset(getSelectedView());
		lastScrollX = 0;
		expandFocus = false;
		scroller.startScroll(0, 0, pendingScroll, 0, 480);
		invalidate();
	}

	/**
	 * Shared by all items; the position is read from the clicked view's tag.
	 */
	private OnClickListener childClickListener = new OnClickListener() {
		public void onClick(View v) {
			int position = getItemPosition(v);
			if (itemClickListener != null)
				itemClickListener.onItemClick(GalleryLayout.this, position);
		}
	};

	/**
	 * Null is ignored, so a listener once set cannot be cleared.
	 */
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		if (clickListener != null) {
			itemClickListener = clickListener;
		}
	}

	public void setOnItemFocusListener(OnItemFocusListener itemFocusListener) {
		if (itemFocusListener != null) {
			this.itemFocusListener = itemFocusListener;
		}
	}

	public static interface OnItemClickListener {
		void onItemClick(GalleryLayout parent, int position);
	}

	/**
	 * animate is true when focusSelectedView(true) gives focus and false when clearChildStates
	 * takes it away.
	 */
	public static interface OnItemFocusListener {
		void onItemFocus(int position, View selectedView, boolean animate);
	}

	private final class AdapterDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Keeps the selection inside 0..count-1 and falls back to 0 for an empty adapter.
			if (selectedPosition >= adapter.getCount())
				selectedPosition = adapter.getCount() - 1;

			if (DEBUG)
				Logger.info(TAG, " InnerDataSetObserver onChanged");

			if (selectedPosition < 0)
				selectedPosition = 0;
			layoutPending = false;
			// Pooled views are dropped and current children marked dirty, so reused views are
			// rebound with the new data.
			recycledViews.clear();
			markChildrenDirty();
			if (!scheduleLayoutIfNeeded()) {
				requestLayout();
			}
		}

		@Override
		public void onInvalidated() {
			selectedPosition = 0;
			requestLayout();
		}
	}

	/**
	 * Observers are registered only through GalleryLayout; notifyDataSetChanged reaches onChanged,
	 * and isItemEnabled controls enabled, focusable and click handling per item.
	 */
	public static abstract class GalleryAdapter {
		private final DataSetObservable observable = new DataSetObservable();

		final void registerObserver(DataSetObserver observer) {
			if (DEBUG)
				Logger.logFlow();
			observable.registerObserver(observer);
		}

		final void unregisterObserver(DataSetObserver observer) {
			if (DEBUG)
				Logger.logFlow();
			observable.unregisterObserver(observer);
		}

		public void notifyDataSetChanged() {
			observable.notifyChanged();
		}

		public abstract int getCount();

		public abstract View getView(int position, View convertView,
				ViewGroup container);

		public boolean isEmpty() {
			return getCount() == 0;
		}

		public boolean isItemEnabled(int position) {
			return true;
		}
	}
}
