/*
 * Horizontal pager that lays the views from a WorkSpaceAdapter side by side and scrolls between
 * them with a Scroller. onLayout records each page's start and width, which the scroll methods
 * read, so scrolling does nothing until a layout has run after the pages were built. Pages change
 * by drag or fling, or when an adapter item reports focus through itemFocusListener, which may
 * also shift within a page to bring the item into view. Each scroll that moves updates
 * currentPage, calls adapter.onItemSelected and notifies the page listener. Data changes in the
 * adapter rebuild all pages through DataObserver.
 */
package com.baidu.tvgame.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以承载Container的ScrollLayout 简化版本
 */
public class WorkSpace extends ViewGroup {

	private Scroller scroller;

	private WorkSpaceAdapter adapter;
	private int defaultPage = 0;
	private int currentPage;
	private float lastX;
	/**
	 * 1 while a horizontal drag is in progress, 0 otherwise; shared by the intercept and touch
	 * handlers.
	 */
	private int touchState = 0;
	private int touchSlop = 0;
	private OnPageChangeListener pageChangeListener = null;
	private VelocityTracker velocityTracker;

	/**
	 * pageWidths has one entry per visible child; pageStarts has one per child, GONE children
	 * included.
	 */
	private List<Integer> pageWidths = new ArrayList<Integer>();
	private List<Integer> pageStarts = new ArrayList<Integer>();

	private OnItemFocusListener itemFocusListener = new OnItemFocusListener() {

		@Override
		public void onItemFocused(View view, int page, boolean hasFocus) {
			// Acts only on focus gain, and only once layout has recorded a start for the current
			// page.
			if (hasFocus && pageStarts.size() > currentPage) {
				if (page != currentPage) {
					// Moving forward aligns the new page's start. Moving back keeps the item in
					// view, offsetting so its right edge, in its parent's coordinates, ends 140 px
					// inside the right side: right 1500 in a 1280 wide view scrolls to page start
					// + 360.
					if (currentPage < page) {
						scrollToPageAt(page, 0);
					} else {
						if (view.getRight() > getWidth()) {
							scrollToPageAt(page, view.getRight()
									- getWidth() + 140);
						} else {
							scrollToPageAt(page, 0);
						}
					}
				} else {// 在同一个page上
					if (pageStarts.get(currentPage) - getScrollX() > 0) { // 还没有对齐
						if (view.getRight() > getWidth()) {
							scrollToPageAt(page, view.getRight()
									- getWidth() + 140);
						}
					} else { // 已经对齐
						// The item's right edge on screen: page start plus its offset, minus the
						// current scroll.
						final int itemRight = pageStarts.get(currentPage).intValue()
								+ view.getRight() - getScrollX();
						if (itemRight > getWidth()) {
							scrollToPageAt(page, view.getRight()
									- getWidth() + 140);
						} else if (view.getRight() > getWidth()) {
							scrollToPageAt(page, view.getRight()
									- getWidth() + 140);
						} else if (pageStarts.get(currentPage) < getScrollX()) {
							// Scrolled past the page start with the item fully in view, so it
							// returns to the start.
							scrollToPageAt(page, 0);
						}
					}
				}

				bringChildToFront(view);
			}
		}

	};

	private class DataObserver extends DataSetObserver {

		/**
		 * 数据变化时重建所有页面
		 */
		@Override
		public void onChanged() {
			refreshViews();
		}

	}

	private DataObserver adapterObserver;

	public interface OnPageChangeListener {
		void onPageSelected(int page);
	}

	public WorkSpace(Context context) {
		super(context);
		scroller = new Scroller(context);
		currentPage = defaultPage;
		// Minimum finger travel, in pixels, before onInterceptTouchEvent treats a move as a drag.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		initView();
	}

	public WorkSpace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentPage = defaultPage;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		initView();
	}

	public WorkSpace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		setFocusable(true);
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When this view itself gains focus, the current page's child is handed to the
				// adapter.
				if (hasFocus && adapter != null && getChildCount() > currentPage)
					adapter.onChildFocusChanged(v, getChildAt(currentPage));
			}

		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int childLeft = 0;
		int screenWidth = getWidth();

		pageStarts.clear();
		pageWidths.clear();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				// Each page takes at least the view's width in the scroll range but is laid out at
				// its measured width: children measuring 800 and 2000 in a 1280 wide view start at
				// 0 and 1280.
				if (childWidth < screenWidth) {
					childWidth = screenWidth;
				}

				pageStarts.add(i, childLeft);
				pageWidths.add(childWidth);
				child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(),
						child.getMeasuredHeight());
				childLeft += childWidth;
			} else {
				// A GONE page starts where the next page does, so the starts stay indexed by child.
				pageStarts.add(i, childLeft);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be EXACTLY; otherwise measuring throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only can run at EXACTLY mode!");
		}

		// An UNSPECIFIED width lets a page measure wider than the view, which gives the scrollable
		// range.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.UNSPECIFIED);
		// The children get the scrollLayout's height; their width is unspecified
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childWidthSpec, heightMeasureSpec);
		}

	}

	private void snapToNearestPage() {
		final int screenWidth = getWidth();
		// Assumes pages one view wide: width 1280 and scrollX 700 give (640+700)/1280 = page 1.
		// The result is clamped to the visible pages, and to 0 when there are none.
		int currentWidth = screenWidth / 2 + getScrollX();
		int pageNum = currentWidth / screenWidth;
		if (pageNum >= pageWidths.size()) {
			pageNum = pageWidths.size() - 1;
		}

		if (pageNum < 0) {
			pageNum = 0;
		}

		scrollToPageAt(pageNum, 0);

	}

	public void requestChildFocus(final int pageIndex) {
		// pageIndex must name an existing child that is a ViewGroup; focus goes to that child's
		// first child, if it has one.
		ViewGroup container = (ViewGroup) getChildAt(pageIndex);
		View v = container.getChildAt(0);
		if (v != null) {
			v.requestFocus();
		}
	}

	public void scrollToPageAt(int page, int xOffset) {
		scrollToPage(page, xOffset, true);
	}

	public void scrollToPage(int page, int xOffset, boolean notify) {
		// Does nothing until layout has recorded a start for page.
		if (pageStarts.size() > page) {
			page = Math.max(0, Math.min(page, getChildCount() - 1));
			int newTargetX = pageStarts.get(page) + xOffset;
			// When the target equals the current scroll, currentPage, the adapter and the listener
			// are all left untouched.
			if (getScrollX() != newTargetX) {
				int deltaX = newTargetX - getScrollX();
				// Duration in ms equals the distance in px, so 1280 px takes 1280 ms.
				scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX));
				currentPage = page;
				// The adapter is called without a null check, so one must be set before a scroll
				// can move.
				adapter.onItemSelected(currentPage);
				invalidate();
				// notify gates only the page listener; the adapter is told either way.
				if (notify && pageChangeListener != null) {
					pageChangeListener.onPageSelected(currentPage);
				}
			}
		}
	}

	/**
	 * @return the current page
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void computeScroll() {
		// Steps the animation one frame and schedules the next until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running animation, so the drag starts from the current position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging right gives a negative delta, which scrolls toward earlier pages.
			int deltaX = (int) (lastX - x);
			lastX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity is in px per second.
			velocityTracker.computeCurrentVelocity(1000);

			int velocityX = (int) velocityTracker.getXVelocity();

			// Positive velocity means the finger moved right, which goes back a page; under 600
			// px/s in either direction snaps to the nearest page instead.
			if (velocityX > 600 && currentPage > 0) {
				// Fling hard enough to move left
				scrollToPageAt(currentPage - 1, 0);
			} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
				// Fling hard enough to move right
				scrollToPageAt(currentPage + 1, 0);
			} else {
				snapToNearestPage();
			}

			// The tracker is released on each UP and obtained again on the next event.
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}

			touchState = 0;

			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}

		return true;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// Once a drag has started, every move is taken from the children.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
			return true;
		}

		final float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			// A touch that lands during an animation is intercepted at once.
			touchState = scroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX is not updated here, so the distance is measured from the down point.
			final int xDiff = (int) Math.abs(lastX - x);
			if (xDiff > touchSlop) {
				touchState = 1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release the drag
			touchState = 0;
			break;
		}

		return touchState != 0;
	}

	public void setAdapter(WorkSpaceAdapter adapter) {
		// The observer is taken off the old adapter, so that adapter's data changes no longer
		// rebuild pages.
		if (this.adapter != null && adapterObserver != null) {
			this.adapter.unregisterDataSetObserver(adapterObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			adapterObserver = new DataObserver();
			this.adapter.registerDataSetObserver(adapterObserver);
		}
		refreshViews();
	}

	private void refreshViews() {
		// Clearing the layout lists turns scroll calls into no-ops until the next layout.
		removeAllViews();
		pageStarts.clear();
		pageWidths.clear();
		if (adapter != null) {
			adapter.reset();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each page view is created with a null container and added in adapter order.
				View v = adapter.getView(getContext(), i, null);
				addView(v, i);
			}
			// Registered again after every rebuild.
			adapter.registerItemFocusListener(itemFocusListener);
		}
	}

	public void dispatchFocus() {
		if (adapter != null) {
			// Forwards this view's current focus state to the adapter.
			adapter.onContainerFocusChanged(this, hasFocus());
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener l) {
		this.pageChangeListener = l;
	}

	public interface OnItemFocusListener {
		public void onItemFocused(View view, int page, boolean hasFocus);
	}

	/**
	 * Source of the pages and receiver of focus and selection callbacks; refreshViews calls reset,
	 * getCount, getView and registerItemFocusListener in that order.
	 */
	public interface WorkSpaceAdapter {
		public void onChildFocusChanged(View focused, View parent);

		public boolean onItemSelected(int position);

		public int getCount();

		void registerDataSetObserver(DataSetObserver obs);

		void unregisterDataSetObserver(DataSetObserver obs);

		public View getView(final Context context, final int position,
				final ViewGroup container);

		public void onContainerFocusChanged(ViewGroup container,
				boolean hasFocus);

		public void reset();

		/** 注册Item Focus 回调 */
		void registerItemFocusListener(OnItemFocusListener listener);
	}
}
