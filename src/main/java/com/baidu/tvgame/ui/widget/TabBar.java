/*
 * Builds a row of text tabs along the bottom of a relative layout, with a two-part highlight image
 * that slides under the chosen tab and a line beneath the row. The bar itself takes focus and
 * handles left and right keys, while the tabs are not focusable and a click on one moves focus to
 * the bar. Keys and clicks both go through selectTab, which moves the highlight, recolors the
 * tabs, logs a tracking event and informs the TabListener. setTabs must run before any selection
 * because it creates the tab views, places the highlight on the first tab and attaches the bottom
 * line once the highlight's first animation ends.
 */
package com.baidu.tvgame.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.ResourceIds;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.debug.CacheConfig;
import com.baidu.tvgame.ui.utils.AnimationEndListener;

 public class TabBar extends RelativeLayout {
 
 	/**
 	 * Tab views keyed by their position among the tabs actually shown, so skipped labels leave no
 	 * gap and keys run 0 to n-1; key navigation clamps against its size.
 	 */
 	private SparseArray<View> tabViews = new SparseArray<View>();
 
 	public interface TabListener {
 		/** When a tab is selected by click or key. */
 		void onTabSelected(int index);
 		/** When a tab is shown highlighted. */
 		void onTabHighlighted(int index);
 		/** When focus on the entire Tab bar is changed. */
 		void onFocusChanged();
 	}
 
 	/**
 	 * Text color of unselected tabs; the selected tab is drawn white.
 	 */
 	private int textNormalColor;
 	
 	private TabListener listener = null;
 	/**
 	 * Stays -1 until the first selection; selectTab and getChildDrawingOrder both treat a negative
 	 * value as nothing selected.
 	 */
 	private int selectedIndex = -1;
 
 	/**
 	 * The upper image covers the selected tab and the lower one sits directly below it; both are
 	 * shown only while the bar has focus.
 	 */
 	private ImageView highlightUp;
 	private ImageView highlightDown;
 	private View      bottomLine;
 	
 	/**
 	 * Number of tabs counted by setTabs; it bounds the recoloring loop in selectTab and gives the
 	 * id of the last tab for the bottom line.
 	 */
 	private int tabCount = 0;
 	
 
 	/**
 	 * One drawable shared by every tab that shows a tip, placed to the right of its text by
 	 * setTipVisible.
 	 */
 	private Drawable tipDrawable;
 
 	public TabBar(Context context, AttributeSet attrs, int defStyle) {
 		super(context, attrs, defStyle);
 		init(attrs);
 	}
 
 	public TabBar(Context context, AttributeSet attrs) {
 		this(context, attrs, 0);
 	}
 
 	private void init(AttributeSet attrs) {
 		// Lets getChildDrawingOrder decide the order, so the selected child is drawn on top.
 		this.setChildrenDrawingOrderEnabled(true);
 		tipDrawable = getContext().getResources().getDrawable(R.drawable.center_tab_tip);
 		textNormalColor = getContext().getResources().getColor(R.color.tab_text_normal);
 		highlightUp = new ImageView(getContext());
 		highlightDown = new ImageView(getContext());
 		
 		TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.bannerIds);
 		int bottomLineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.tab_line_height);
 		getContext().getResources().getDimensionPixelSize(R.dimen.tab_line_highlight_height);
 		bottomLine = new View(getContext());
 		bottomLine.setBackgroundColor(getContext().getResources().getColor(R.color.tab_line_normal));
 		LayoutParams bottomLineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, bottomLineHeight);
 		// Only pinned to the bottom here; its left and right alignment to the tabs is added when
 		// setTabs attaches it.
 		bottomLineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 	
 		bottomLine.setLayoutParams(bottomLineLayoutParams); 
 		a.recycle();
 
 		// The bar rather than the tabs takes focus, so D-pad keys reach the key listener below.
 		setFocusable(true);
 		setClickable(true);
 		setFocusableInTouchMode(true);
 		setOnFocusChangeListener(new OnFocusChangeListener(){
 			@Override
 			public void onFocusChange(View v, boolean hasFocus) {
 				highlightUp.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
 				highlightDown.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
 				if (listener != null){
 					listener.onFocusChanged();
 				}
 			}
 		});
 		setOnKeyListener(new OnKeyListener(){
 			@Override
 			public boolean onKey(View v, int keyCode, KeyEvent event) {
 				boolean handled = false;
 				// Only key-down events move the selection; other keys such as up and down return
 				// false and pass on to other views.
 				if (event.getAction() == KeyEvent.ACTION_DOWN) {
 					int newIndex = selectedIndex;
 					switch (keyCode){
 					case KeyEvent.KEYCODE_DPAD_LEFT:
 						newIndex--;
 						// Clamped at the first tab: from -1 (nothing selected) left gives 0, and
 						// left on tab 0 reselects 0, which selectTab treats as no change.
 						newIndex = newIndex < 0 ? 0 : newIndex;						
 						selectTab(newIndex, true /*do callback*/);
 						handled = true;
 						break;
 					case KeyEvent.KEYCODE_DPAD_RIGHT:
 						newIndex++;
 						// Clamped at the last tab: with 4 tabs, right on index 3 gives 4, clamped
 						// back to 3; with no tabs it gives -1, which selectTab ignores.
 						newIndex = newIndex >= tabViews.size() ? tabViews.size() - 1 : newIndex;
 						selectTab(newIndex, true /*do callback*/);
 						handled = true;
 						break;
 					}
 				} 
 				return handled;
 			}
 		});
 	}
 
 	public void setTabs(String [] tabs) {
 		removeAllViews();
 		tabViews.clear();
 		// The id is incremented before setId, so the first tab gets 0x1001. The highlight and
 		// bottom line rules refer to it as baseViewId + 1.
 		final int baseViewId = 0x1000;
 		final int bottomPadding = getContext().getResources().getDimensionPixelSize(R.dimen.tab_padding_bottom);
 		final int textFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.tab_text_font_size);
 		int itemWidth = getResources().getDimensionPixelSize(R.dimen.tab_item_width);
 		// sequence counts only the tabs actually shown, so it serves as both the child index and
 		// the tabViews key.
 		int sequence = 0; //use this sequence as viewIndex, we need to skip some tabs
 		int lastViewId = baseViewId;
 		for (String text : tabs) {
 			int viewIndex = sequence;
 			// 正常情况下不显示游戏，
 			if (CacheConfig.mode == 0){
 				if (text.equals(getResources().getString(R.string.tab_game))){
 					continue;
 				}
 			}
 			TextView tab = new TextView(getContext());
 			tab.setText(text);
 			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
 			tab.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
 			tab.setPadding(0, 0, 0, bottomPadding);
 			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
 
 			// Each tab after the first is placed right of the previous tab's id, which builds the
 			// row.
 			if (lastViewId != baseViewId) {
 				params.addRule(RelativeLayout.RIGHT_OF, lastViewId);
 			}
 			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 			params.bottomMargin = (int) getResources().getDimension(R.dimen.tab_nav_down_height);
 			// Only the first tab gets a left margin, two thirds of an item width; an item width of
 			// 150 px gives 100 px.
 			if (viewIndex == 0) {
 				int leftMargin = itemWidth  * 2 / 3;
 				params.leftMargin = leftMargin;
 			}
 			sequence++;
 			// With the increment first, the tab at index k gets id baseViewId + k + 1, which the
 			// bottom line uses to find the last tab.
 			lastViewId++;
 			tab.setId(lastViewId);
 			tab.setLayoutParams(params);
 			// Inserted at its shown index so that its child index matches its tabViews key, as
 			// selectTab assumes when it calls getChildAt.
 			addView(tab, viewIndex);
 			tabViews.put(viewIndex, tab);
 			tab.setOnClickListener(tabClickListener);
 			// A click listener makes a view focusable on newer systems; the bar itself takes the keys.
 			tab.setFocusable(false);
 		}
 		
 		// Mode 0 counts one label fewer than given, for the game tab dropped in the loop; for
 		// example 5 labels give a tabCount of 4.
 		if (CacheConfig.mode == 0){
 			tabCount = tabs.length - 1;
 		} else {
 			tabCount = tabs.length ;
 		}
 
 		RelativeLayout.LayoutParams highlightUpParams = new RelativeLayout.LayoutParams(
 						ViewGroup.LayoutParams.WRAP_CONTENT,
 						ViewGroup.LayoutParams.WRAP_CONTENT);
 		// The upper highlight takes exactly the first tab's bounds; later moves are done by
 		// translation, leaving these rules unchanged.
 		highlightUpParams.addRule(RelativeLayout.ALIGN_TOP, baseViewId + 1);
 		highlightUpParams.addRule(RelativeLayout.ALIGN_BOTTOM, baseViewId + 1);
 		highlightUpParams.addRule(RelativeLayout.ALIGN_LEFT, baseViewId + 1);
 		highlightUpParams.addRule(RelativeLayout.ALIGN_RIGHT, baseViewId + 1);
 		highlightUp.setLayoutParams(highlightUpParams);
 	
 		
 		// Added after all tabs, so the tabs keep child indexes 0 to n-1.
 		addView(highlightUp, sequence);
 		highlightUp.setImageResource(R.drawable.nav_highlight_up);
 		highlightUp.setScaleType(ImageView.ScaleType.FIT_XY);
 		// The upper highlight takes the id after the last tab so the lower one can be placed BELOW
 		// it.
 		lastViewId++;
 		highlightUp.setId(lastViewId);
 		LayoutParams highlightDownParams = new RelativeLayout.LayoutParams(
 						ViewGroup.LayoutParams.WRAP_CONTENT,
 						(int) getResources().getDimension(R.dimen.tab_nav_down_height));
 		highlightDownParams.addRule(RelativeLayout.BELOW, lastViewId);
 		highlightDownParams.addRule(RelativeLayout.ALIGN_LEFT, baseViewId + 1); 
 		highlightDownParams.addRule(RelativeLayout.ALIGN_RIGHT, baseViewId + 1);
 		highlightDown.setLayoutParams(highlightDownParams);
 		sequence++;
 		addView(highlightDown, sequence);
 		highlightDown.setImageResource(R.drawable.nav_highlight_down);
 		highlightDown.setScaleType(ImageView.ScaleType.FIT_XY);
 		highlightUp.setVisibility(View.INVISIBLE);
 		highlightDown.setVisibility(View.INVISIBLE);
 		//执行完以后再显示
 		this.post(new Runnable() {
 			
 			@Override
 			public void run() {
 				highlightUp.setVisibility(View.VISIBLE);
 				highlightDown.setVisibility(View.VISIBLE);
 				// Both halves widen to 1.5 times, the same scale selectTab applies; the bottom
 				// line is attached only when the lower half's animation ends.
 				highlightUp.animate().scaleX(1.5F).start();
 				highlightDown.animate().scaleX(1.5F)
 						.setListener(new AnimationEndListener() {
 
 							@Override
 							public void onAnimationEnd(Animator animator) {
 								// Adds the line only if it is not already a child, so it is never
 								// added twice.
 								if (!(bottomLine.getParent() instanceof TabBar)) {
 								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLine.getLayoutParams();
 								if ( params != null){				
 									// 跟最后一个tab项对齐
 									int lastTabId = baseViewId + tabCount ;
 									params.addRule(RelativeLayout.ALIGN_RIGHT, lastTabId);
 									params.addRule(RelativeLayout.ALIGN_LEFT,  baseViewId + 1);
 									// Uses the same bottom margin as the tabs, so the line runs
 									// along their lower edge.
 									params.bottomMargin =  (int) getResources().getDimension(R.dimen.tab_nav_down_height);
 									params.leftMargin   =  (int) getResources().getDimension(R.dimen.tab_line_padding);
 									params.rightMargin  = (int)    getResources().getDimension(R.dimen.tab_line_padding);
 								}
 									addView(bottomLine);
 									
 								}
 							}
 						});
 										
 			}	
 		});
 	
 				
 	}
 
 	private OnClickListener tabClickListener = new OnClickListener() {
 
 		@Override
 		public void onClick(View v) {
 			// Focusing the bar first shows the highlight and makes hasFocus() true by the time
 			// selectTab sets its visibility.
 			requestFocus();
 			onTabClick(v);
 		}
 	};
 
 	private void onTabClick(View tab) {
 		// indexOfValue matches the view by identity and returns its position among the keys; since
 		// the keys run 0 to n-1 in order, that position is the tab index.
 		selectTab(tabViews.indexOfValue(tab), true);
 	}
 
 	//do highlight selected Tab with animation, and possibly do callback
 	private void selectTab(int newSelectedIndex, boolean triggerCallback) {
 		// Negative indexes are ignored; selecting the current index changes nothing but still
 		// requests a layout.
 		if (newSelectedIndex >= 0) {
 			if (selectedIndex != newSelectedIndex){
 				highlightUp.setVisibility(this.hasFocus() ? View.VISIBLE : View.GONE);
 				highlightDown.setVisibility(this.hasFocus() ? View.VISIBLE : View.GONE);
 				// The highlight slides only when a previous selection exists and both indexes fall
 				// within the children; the first selection leaves it on tab 0, where setTabs
 				// placed it.
 				if (selectedIndex >= 0 && selectedIndex < getChildCount() && newSelectedIndex < getChildCount()) {
 					// Offset that centers the highlight on the target tab, and the duration in ms
 					// equals the distance: target x 400, highlight x 100 and equal widths give 300
 					// px over 300 ms.
 					float deltaX = getChildAt(newSelectedIndex).getX() - highlightUp.getX() + (getChildAt(newSelectedIndex)
 							.getWidth() - highlightUp.getWidth()) / 2;
 					highlightUp.animate().scaleX(1.5F).translationXBy(deltaX)
 							.setDuration(Math.abs((long) deltaX)).start();
 					highlightDown.animate().scaleX(1.5F).translationXBy(deltaX)
 							.setDuration(Math.abs((long) deltaX)).start();
 
 				}
 				selectedIndex = newSelectedIndex;
 
 				// Indexes 0 and 3 log fixed events, indexes 1 and 2 log different events in mode 1
 				// than in other modes, and index 4 or higher logs nothing.
 				switch (selectedIndex) {
 				case 0:
 					EventTracker.trackEvent010101();
 					break;
 				case 1:
 					if (CacheConfig.mode == 1){
 						EventTracker.trackEvent010201();
 					} else {
 						EventTracker.trackEvent010401(); //正常版本 没有游戏
 					}
 					break;
 				case 2:
 					if (CacheConfig.mode == 1){
 						EventTracker.trackEvent010401();
 					} else {
 						EventTracker.trackEvent010501();
 					}
 					break;
 				case 3:
 					EventTracker.trackEvent010501();
 					break;
 				}
 
 				// Recolors each counted tab, so tabViews must hold every key from 0 to tabCount -
 				// 1.
 				for (int i = 0; i < tabCount; i++) {
 					TextView textView = (TextView) tabViews.get(i);
 					if (i == selectedIndex) {
 						textView.setAlpha(1F);
 						textView.setTextColor(Color.WHITE);
 					} else {
 						textView.setAlpha(0.6F);
 						textView.setTextColor(textNormalColor);
 					}
 				}
 				// onTabHighlighted fires on every change, while onTabSelected fires only for key
 				// and click changes, not for setSelectedTab.
 				if (listener != null) {
 					listener.onTabHighlighted(newSelectedIndex);
 					if (triggerCallback) {
 						listener.onTabSelected(selectedIndex);
 					}
 				}
 			}
 			requestLayout();
 		}
 	}
 
 	/**
 	 * 添加tab选择回调
 	 * @param listener
 	 */
 	public void setTabListener(TabListener listener) {
 		this.listener  = listener;
 	}
 
 
 	/** Selects a tab without triggering the selection callback. */
 	public void setSelectedTab(int index){
 		// It still moves the highlight, logs the tracking event and calls onTabHighlighted.
 		selectTab(index, false /*no callback*/);
 	}
 
 	/**
 	 * Draws the selected child last by swapping it with the last child. Before any selection the
 	 * order is kept.
 	 */
 	@Override
 	protected int getChildDrawingOrder(int childCount, int i) {
 		// With 6 children and selection 2, drawing position 5 draws child 2 and position 2 draws
 		// child 5.
 		if (i == childCount - 1 && selectedIndex >= 0) {
 			return selectedIndex;
 		} else if (i == selectedIndex) {
 			return childCount - 1;
 		}
 		return i;
 	}
 	
 	/**
 	 * set tip is visible or not in Tab
 	 * @param index
 	 * @param visible
 	 */
 	public void setTipVisible(int index, boolean visible){
 		
 		// The index is a child index; only TextView children, the tabs, can get a tip, so indexes
 		// of the highlight images are ignored.
 		if (getChildCount() > index && getChildAt(index) instanceof TextView) {
 			TextView tv = (TextView) getChildAt(index);
 			if (visible) {
 				int x = (int) getResources().getDimension(R.dimen.tab_tip_offset_x);
 				int y = (int) getResources().getDimension(R.dimen.tab_tip_offset_y);
 				// Fixed 20 by 20 px bounds moved by the offset dimensions; since the drawable is
 				// shared, every tab showing a tip uses these same bounds.
 				tipDrawable.setBounds(x, y, x + 20, y + 20);
 				tv.setCompoundDrawables(null, null, tipDrawable, null);
 			} else {
 				tv.setCompoundDrawables(null, null, null, null);
 			}
 		}
 		
 	}
 }
