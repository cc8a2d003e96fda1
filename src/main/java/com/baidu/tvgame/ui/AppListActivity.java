/*
 * Abstract base for paged game-list screens. Subclasses load data through loadPageData and
 * onPageNeeded into pageItems, which maps a page index to its AppInfo list, then call resetPages
 * or refreshPage. A ViewPager shows one MetroLayout grid of 2 by 6 items, 12 per page, for each
 * page through MetroPagerAdapter. Each grid reads its page from pageItems through a
 * PageContentAdapter. Page-change and item-focus listeners keep the indicator text and cross-page
 * focus in step, L1 and R1 key releases switch pages, and a background image is added on start and
 * dropped on stop.
 */
package com.baidu.tvgame.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.ui.utils.ScreenUtils;
import com.baidu.tvgame.ui.widget.MetroLayout;
import com.baidu.tvgame.ui.widget.RatingBarDrawable;
import com.baidu.tvgame.ui.widget.TitleBar;

import java.util.List;
import java.util.Stack;

public abstract class AppListActivity extends BaseActivity {

    /**
     * Stored as the tag of each item view so onItemFocusChanged can restyle the item without
     * looking its views up again.
     */
    protected static class AppItemHolder {

        public NetworkImageView image;

        public TextView title;

        public NetworkImageView rankImage;

        public TextView rate;

        public AppInfo app;

        public View focusStatus;

        public TextView focusTitle;
    }

    /**
     * This is static, so it is shared by every instance of every subclass. setCatalogLabel sets
     * it, and createItemView reads it when item views are built, so the label must be set before
     * pages are instantiated for the rank labels to follow it.
     */
    private static boolean isHotGame = false;

    protected ViewGroup contentContainer;

    private TitleBar titleBar;

    private TextView catalogLabel;

    protected ViewPager viewPager;

    protected MetroPagerAdapter pagerAdapter;

    protected View progressBar;

    protected TextView pageIndicator;

    private int starSpace = 0;

    /**
     * Begins as the Point returned for the screen size, then onCreate overwrites both coordinates
     * with the box dimensions used as the grid item size.
     */
    protected Point boxSize;

    protected Rect highlightPadding;

    /**
     * The default of 22 is replaced in onCreate by the store_list_margin_22 dimension before any
     * grid is built.
     */
    protected int listMargin = 22;

    protected NetworkImageView backgroundImage;

    /**
     * A page with no entry counts as not loaded. The page count and the position indicator are
     * both derived from the total number of items across the pages stored here.
     */
    protected SparseArray<List<AppInfo>> pageItems = new SparseArray<List<AppInfo>>();

    /**
     * The page selected before the current one. onPageSelected compares against it to tell which
     * way the pager moved.
     */
    private int lastPage = 0;

    /**
     * The grid index of the item that most recently lost focus. onPageSelected reads it to decide
     * whether focus left through a page edge.
     */
    private int lastDeselectedPosition = 0;

    /**
     * Set only when L1 or R1 actually changes the page, and cleared by the next onPageSelected.
     * While set, the new page focuses its item 0.
     */
    private boolean scrollingByKey = false;

    // 1: indicator shows the page number, 2: indicator shows the focused item's position
    protected int displayMode = 2;

    /**
     * Reads pageItems on every call rather than copying it, so an unloaded page reports 0 items
     * until data arrives and notifyDataChanged is called.
     */
    private class PageContentAdapter extends MetroLayout.ItemAdapter {

        int page;

        private PageContentAdapter(int page) {
            this.page = page;
        }

        @Override
        public int getItemCount() {
            List<AppInfo> appList = pageItems.get(page, null);
            return appList == null ? 0 : appList.size();
        }

        @Override
        public View createItemView(int position, View convertView,
                ViewGroup parent) {
            // A new item view is inflated on every call, so each view starts with its layout's
            // default state.
            View appItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.app_list_item_layout, null);
            AppItemHolder holder = new AppItemHolder();
            holder.rate = (TextView) appItem
                    .findViewById(R.id.applist_item_focus_rate);
            holder.title = (TextView) appItem
                    .findViewById(R.id.applist_item_title);
            holder.focusTitle = (TextView) appItem
                    .findViewById(R.id.applist_item_focus_title);
            holder.image = (NetworkImageView) appItem
                    .findViewById(R.id.applist_item_image);
            holder.rankImage = (NetworkImageView) appItem
                    .findViewById(R.id.applist_item_rankimage);
            holder.focusStatus = appItem
                    .findViewById(R.id.applist_item_focus_status);
            holder.focusStatus.setVisibility(View.GONE);
            appItem.setTag(holder);
            // The position is expected to be below this page's list size. get(page) has no
            // default, so the page must be loaded by this point.
            AppInfo app = pageItems.get(page).get(position);
            holder.app = app;
            holder.image.setDefaultImageResId(R.drawable.default_bg_logo);
            // Rank labels are set only on page 0. Positions 0 to 9 get label_no1 to label_no10,
            // while positions 10 and 11 and every later page get none.
            if (page == 0) {
                switch (position) {
                case 0:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no1);
                    break;
                case 1:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no2);
                    break;
                case 2:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no3);
                    break;
                case 3:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no4);
                    break;
                case 4:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no5);
                    break;
                case 5:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no6);
                    break;
                case 6:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no7);
                    break;
                case 7:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no8);
                    break;
                case 8:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no9);
                    break;
                case 9:
                    holder.rankImage.setDefaultImageResId(R.drawable.label_no10);
                    break;
                default:
                    break;
                }
            }

            // Visibility is only ever set to GONE here. Since the view is freshly inflated, there
            // is no earlier GONE to undo when the flag is true.
            if (!isHotGame) {
                holder.rankImage.setVisibility(View.GONE);
            }
            holder.image.setImageUrl(app
                    .getCoverIcon(), TVGameApplication.imageLoader);
            holder.rankImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.focusTitle.setText(app
                    .getAppName());
            holder.title.setText(app
                    .getAppName());
            // The integer part of the rate is enlarged twice. For example, "8.5" builds
            // "<big><big>8.5", and the closing tags are inserted before the dot to give
            // "<big><big>8</big></big>.5". "9" has no dot, so the tags are simply appended.
            if (!TextUtils.isEmpty(app.getRate())) {
                StringBuilder valueString = new StringBuilder();
                valueString.append("<big><big>");
                valueString.append(app.getRate());
                if (valueString.indexOf(".") >= 0) {
                    valueString.insert(valueString.indexOf("."),
                            "</big></big>");
                } else {
                    valueString.append("</big></big>");
                }
                holder.rate.setText(Html.fromHtml(valueString.toString()));
            } else {
                holder.rate.setText("");
            }
            // The rate is converted with 0f passed as the fallback, then halved for the 5-star
            // bar. For example, "8.5" becomes 4.25 stars.
            holder.rate.setCompoundDrawables(
                    createRatingStars(ValueUtils
                    .convertValue(app.getRate(), 0f) / 2), null,
                    null, null);
            return appItem;
        }

    }

    /**
     * Builds one FrameLayout per page holding a centered progress view and a grid. The per-page
     * content adapters are kept so later data changes can be pushed into the matching grid.
     */
    private class MetroPagerAdapter extends PagerAdapter {

        private class PageHolder {

            MetroLayout grid;

            View loadingView;
        }

        /**
         * Page frames kept for reuse; instantiateItem takes one before building a new frame.
         */
        private Stack<FrameLayout> recycledPages = new Stack<FrameLayout>();

        /**
         * One adapter per page index, created the first time that page is instantiated and kept so
         * reloadPage can notify it.
         */
        private SparseArray<PageContentAdapter> pageContents = new SparseArray<PageContentAdapter>();

        /**
         * The frame most recently instantiated for each page index. setLoadingVisible and
         * focusItem look pages up here.
         */
        private SparseArray<View> pageViews = new SparseArray<View>();

        /**
         * While true, getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the
         * pager rebuild every page instead of keeping them.
         */
        private boolean invalidated = false;

        public MetroPagerAdapter() {

        }

        public void clearRecycled() {
            recycledPages.clear();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof MetroLayout) {
                recycledPages.push((FrameLayout) object);
            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            FrameLayout layout = null;
            PageHolder pageHolder = null;
            if (recycledPages.size() > 0) {
                layout = recycledPages.pop();
                // A reused frame carries its PageHolder as a tag, so only the adapter binding
                // below changes.
                pageHolder = (PageHolder) layout.getTag();
            } else {
                layout = new FrameLayout(context);

                MetroLayout grid = new MetroLayout(AppListActivity.this);
                grid.setHighlightDrawable(R.drawable.highlight_shadow);
                grid.setHighlightPadding(highlightPadding.left, highlightPadding.top,
                        highlightPadding.right, highlightPadding.bottom);
                // The 2 by 6 grid matches the 12 items per page that getCount divides by.
                grid.setGridSize(2, 6);
                grid.setItemMargin(listMargin);
                grid.setItemSize(boxSize.x, boxSize.y);
                grid.setFocusMode(1);
                grid.setFocusScale(1.2f);
                grid.setOnItemListener(itemListener);
                grid.setShadowDrawable(R.drawable.bg_pic_shadow);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                View progressbarView = LayoutInflater.from(context).inflate(
                        R.layout.common_progressbar_layout, null);
                // The progress view is added before the grid, so the grid is drawn above it within
                // the FrameLayout.
                layout.addView(progressbarView, params);

                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                layout.addView(grid, params);

                pageHolder = new PageHolder();
                pageHolder.grid = grid;
                pageHolder.loadingView = progressbarView;
                layout.setTag(pageHolder);
            }

            PageContentAdapter adapter = pageContents.get(position);
            if (adapter == null) {
                adapter = new PageContentAdapter(position);
                pageContents.put(position, adapter);
            }
            // The loading view is hidden on every bind. onPageSelected shows it again when the
            // page still has no data.
            pageHolder.loadingView.setVisibility(View.GONE);
            pageHolder.grid.setAdapter(adapter);

            pageViews.put(position, layout);

            container.addView(layout);
            return layout;
        }

        public void setInvalidated(boolean invalidated) {
            this.invalidated = invalidated;
        }

        /**
         * Rounds the item total up to whole pages of 12. For example, 25 items give 3 pages, 24
         * give 2, and 0 give 0. Only loaded pages count toward the total, so the page count grows
         * as pages load.
         */
        @Override
        public int getCount() {
            int pageCount = 0;

            int totalItemCount = getTotalItemCount();
            if (totalItemCount % 12 == 0) {
                pageCount = totalItemCount / 12;
            } else {
                pageCount = totalItemCount / 12 + 1;
            }

            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            return invalidated ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Does nothing for a page that has not been instantiated.
         */
        public void setLoadingVisible(int page, boolean visible) {
            PageHolder pageHolder = getPageHolder(page);
            if (pageHolder != null) {
                pageHolder.loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * The position is an index into the grid's children. A missing child is ignored.
         */
        public void focusItem(int page, int position) {
            PageHolder pageHolder = getPageHolder(page);
            if (pageHolder != null) {
                View toFocusView = pageHolder.grid.getChildAt(position);
                if (toFocusView != null) {
                    toFocusView.requestFocus();
                }
            }
        }

        private PageHolder getPageHolder(int page) {
            PageHolder holder = null;
            View pageView = pageViews.get(page, null);
            if (pageView != null) {
                Object tag = pageView.getTag();
                if (tag instanceof PageHolder) {
                    holder = (PageHolder) tag;
                }
            }
            return holder;
        }

        /**
         * Hides the page's loading view and makes its grid re-read pageItems. This does nothing
         * when the page's adapter has not been created yet.
         */
        public void reloadPage(int page) {
            setLoadingVisible(page, false);
            PageContentAdapter pageContent = pageContents.get(page);
            if (pageContent != null) {
                pageContent.notifyDataChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_applist);
        boxSize = ScreenUtils.getScreenSize(this);
        highlightPadding = ScreenUtils
                .getDrawablePadding(R.drawable.highlight_shadow);
        starSpace = getResources().getDimensionPixelSize(
                R.dimen.vote_star_space);
        listMargin = getResources().getDimensionPixelSize(
                R.dimen.store_list_margin_22);
        // Only the Point object from getScreenSize is kept; its screen values are replaced here by
        // the box size.
        boxSize.x = getResources().getDimensionPixelSize(R.dimen.box_width);
        boxSize.y = getResources().getDimensionPixelSize(R.dimen.box_height);
        titleBar = (TitleBar) findViewById(R.id.applist_titlebar);
        viewPager = (ViewPager) findViewById(R.id.applist_view_pager);
        catalogLabel = (TextView) findViewById(R.id.applist_catalog_label);
        progressBar = findViewById(R.id.applist_progressbar);
        pageIndicator = (TextView) findViewById(R.id.applist_page_indicator);
        // The progress bar stays visible until resetPages, showEmptyPage or showNetworkErrorPage
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new MetroPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        contentContainer = (ViewGroup) findViewById(R.id.common_applist);
        // The data load starts last, after the adapter is attached, so a subclass can call
        // resetPages or refreshPage from it.
        loadPageData();
    }

    /**
     * Called from onCreate and again after every install status change.
     */
    protected abstract void loadPageData();

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // Asks the subclass for the next page as soon as a scroll starts toward it. This fires
            // on every scroll frame until pageItems holds that page, so onPageNeeded must tolerate
            // repeated calls.
            int nextPage = position + 1;
            // The next page must also fall within getCount, which is computed from loaded items.
            // For example, with only page 0 loaded and holding 12 items, getCount is 1 and no
            // request is made for page 1.
            if (pageItems.get(nextPage, null) == null
                    && nextPage < pagerAdapter.getCount()) {
                onPageNeeded(position + 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // A page selected before its data arrives shows its loading view until refreshPage
            // hides it.
            if (pageItems.get(position, null) == null) {
                pagerAdapter.setLoadingVisible(position, true);
            }
            // the grid has 2 rows of 6 items; when focus left through a page edge,
            // focus the item on the opposite edge of the new page
            if (lastPage > position) {
                // A key-driven move always focuses item 0 of the new page. Otherwise focus moves
                // only after leaving through an edge: going back after item 0 lost focus focuses
                // item 5, and going forward after item 11 lost focus focuses item 6.
                if (scrollingByKey) {
                    pagerAdapter.focusItem(position, 0);
                } else {
                    if (lastDeselectedPosition == 0) {
                        pagerAdapter.focusItem(position, 5);
                    }
                }
            } else if (lastPage < position) {
                if (scrollingByKey) {
                    pagerAdapter.focusItem(position, 0);
                } else {
                    if (lastDeselectedPosition == 11) {
                        pagerAdapter.focusItem(position, 6);
                    }
                }
            }

            // show page number, like '1/3', '2/3','3/3'
            if (displayMode == 1) {
                refreshPageIndicator();
            }
            // reset the key scrolling flag
            scrollingByKey = false;
            // Recorded last so the next selection compares against this page.
            lastPage = position;
        }
    };

    private MetroLayout.OnItemListener itemListener = new MetroLayout.OnItemListener() {

        @Override
        public void onItemClick(int position, View layout, ViewGroup parent) {
            // The page passed on is the pager's current item, and the position is the index within
            // that page's grid.
            onItemClicked(viewPager.getCurrentItem(), position, layout);
        }

        @Override
        public void onItemFocusChanged(int position, View view, ViewGroup parent,
                boolean hasFocus) {
            // Only item views built by createItemView carry an AppItemHolder; other views are
            // ignored.
            Object tag = view.getTag();
            if (tag instanceof AppItemHolder) {
                AppItemHolder holder = (AppItemHolder) tag;
                if (hasFocus) {
                    // focus
                    holder.image.setAlpha(1f);
                    holder.focusStatus.setVisibility(View.VISIBLE);
                    holder.focusTitle.setSelected(true);
                    // show current item position, like '8/20'
                    if (displayMode == 2) {
                        // Converts the page and index to a 1-based overall position. For example,
                        // item 3 on page 1 gives 1 * 12 + 3 + 1 = 16, shown as "16/total".
                        showPositionIndicator(viewPager.getCurrentItem()
                                * 12 + position + 1);
                    }
                } else {
                    // unfocus
                    lastDeselectedPosition = position;
                    // Unfocused items are dimmed to 70% opacity and lose their focus overlay and
                    // the selected state on their title.
                    holder.image.setAlpha(0.7f);
                    holder.focusStatus.setVisibility(View.GONE);
                    holder.focusTitle.setSelected(false);
                }
            }
        }
    };

    /**
     * Subclasses receive the page index, the grid index within that page and the clicked item
     * view.
     */
    protected abstract void onItemClicked(int page, int position, View layout);

    /**
     * Hides the progress bar and shows the empty view with a button that finishes the activity.
     * Focus is requested in a posted runnable, so it runs on a later pass after the visibility
     * change. Layouts without empty_page only lose the progress bar.
     */
    protected final void showEmptyPage() {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        ValueUtils.recycleView(progressBar);

        final View empty = findViewById(R.id.empty_page);
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
            empty.post(new Runnable() {

                @Override
                public void run() {
                    empty.requestFocus();
                }
            });
            empty.findViewById(R.id.empty_page_btn).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Same as showEmptyPage, except the empty view's image is switched to the network picture.
     */
    protected final void showNetworkErrorPage() {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        ValueUtils.recycleView(progressBar);

        final View empty = findViewById(R.id.empty_page);
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
            empty.post(new Runnable() {

                @Override
                public void run() {
                    empty.requestFocus();
                }
            });
            ((ImageView) empty.findViewById(R.id.empty_page_image))
                    .setImageResource(R.drawable.pic_network);
            empty.findViewById(R.id.empty_page_btn).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    }

    protected void hideEmptyPage() {
        final View empty = findViewById(R.id.empty_page);
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onPageScrolled, possibly many times for the same page. The default
     * implementation does nothing, so subclasses that load pages lazily override it.
     */
    protected void onPageNeeded(int page) {

    }

    @Override
    protected void onStart() {
        // The title bar is started before the base onStart and the background is attached after
        // it. onStop mirrors this order.
        titleBar.start();
        super.onStart();
        attachBackground();
    }

    @Override
    protected void onStop() {
        titleBar.stop();
        super.onStop();
        // Dropping the background on stop means onStart creates a fresh one.
        detachBackground();
    }

    @Override
    protected void onDestroy() {
        if (pagerAdapter != null) {
            pagerAdapter.clearRecycled();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // L1 and R1 are always reported as handled, even on the first or last page where no move
        // happens.
        boolean intercepted = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BUTTON_L1:
            moveToPreviousPage();
            break;
        case KeyEvent.KEYCODE_BUTTON_R1:
            moveToNextPage();
            break;
        default:
            intercepted = super.onKeyUp(keyCode, event);
            break;
        }
        return intercepted;
    }

    /**
     * The view is inserted at index 0 so it is drawn beneath the rest of contentContainer. Nothing
     * is added when a background is already attached, and only the default home_bg image is set
     * here.
     */
    protected void attachBackground() {
        if (backgroundImage == null) {
            backgroundImage = new NetworkImageView(getApplicationContext());
            backgroundImage.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            backgroundImage.setDefaultImageResId(R.drawable.home_bg);
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            contentContainer.addView(backgroundImage, 0);
        }
    }

    protected void detachBackground() {
        // The URL is cleared and the view recycled, then the field is set to null so
        // attachBackground builds a new one.
        if (backgroundImage != null) {
            backgroundImage.setImageUrl(null, TVGameApplication.imageLoader);
            backgroundImage.setBackgroundResource(0);
            ValueUtils.recycleView(backgroundImage);
            backgroundImage = null;
        }
    }

    private boolean moveToPreviousPage() {
        boolean result = true;
        int currentItem = viewPager.getCurrentItem();
        // At page 0 nothing moves and scrollingByKey stays unset.
        if (currentItem > 0) {
            scrollingByKey = true;
            viewPager.setCurrentItem(currentItem - 1, true);
        } else {
            result = false;
        }
        return result;
    }

    private boolean moveToNextPage() {
        boolean result = true;
        int currentItem = viewPager.getCurrentItem();
        // Nothing moves on the last page, as counted from loaded items.
        if (pagerAdapter != null && currentItem < (pagerAdapter.getCount() - 1)) {
            scrollingByKey = true;
            viewPager.setCurrentItem(currentItem + 1, true);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Writes "position/total" only for a position from 1 to the total. This method is only called
     * in display mode 2, where an out-of-range position leaves the text unchanged. For example, 21
     * with 20 items changes nothing.
     */
    private void showPositionIndicator(int position) {
        int itemCount = getTotalItemCount();
        if (itemCount >= position && position > 0) {
            pageIndicator.setText(position + "/" + itemCount);
        } else {
            if (displayMode == 1) {
                pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/"
                        + pagerAdapter.getCount());
            }
        }
    }

    /**
     * Shows the 1-based current page over the page count. For example, page index 1 of 3 shows
     * "2/3", and no pages shows "0/0".
     */
    private void refreshPageIndicator() {
        if (pagerAdapter.getCount() > 0) {
            pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/"
                    + pagerAdapter.getCount());
        } else {
            pageIndicator.setText("0/0");
        }
    }

    /**
     * Sums the sizes of all stored pages, with a null list counting as 0.
     */
    protected int getTotalItemCount() {
        int itemCount = 0;
        List<AppInfo> items = null;
        for (int key = 0, size = pageItems.size(); key < size; key++) {
            items = pageItems.valueAt(key);
            if (items != null) {
                itemCount += items.size();
            }
        }
        return itemCount;
    }

    protected void setCatalogLabel(String label) {
        catalogLabel.setText(label);
        // The hot-game flag is decided by comparing the label with the hotgame_name string.
        // Because that flag is static, this also changes the rank labels of other list screens
        // built afterwards.
        if (TextUtils.equals(label, getString(R.string.hotgame_name))) {
            isHotGame = true;
        } else {
            isHotGame = false;
        }
    }

    /**
     * Call this after storing a page's items so its grid re-reads them.
     */
    protected final void refreshPage(int page) {
        if (pagerAdapter != null) {
            pagerAdapter.reloadPage(page);
        }
    }

    /**
     * Sets the adapter's invalidated flag. While it is true, each notifyDataSetChanged, including
     * the one in resetPages, rebuilds all pages.
     */
    protected final void setPageSwitchEnabled(boolean enabled) {
        pagerAdapter.setInvalidated(enabled);
    }

    protected final void resetPages() {
        // The adapter is notified first so getCount reflects the new data before the indicator is
        // refreshed. The indicator then shows the page form in either display mode until an item
        // gains focus.
        pagerAdapter.notifyDataSetChanged();
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        ValueUtils.recycleView(progressBar);
        refreshPageIndicator();
    }

    /**
     * Builds a 5-star bar from full, empty and half star images at the vote_star_size_24 size,
     * with starSpace between stars and 6 pixels of top padding.
     */
    private RatingBarDrawable createRatingStars(float rating) {
        RatingBarDrawable starBar = new RatingBarDrawable(this,
                R.drawable.icon_star_s, R.drawable.icon_star_n,
                R.drawable.icon_star_half, getResources()
                .getDimensionPixelSize(R.dimen.vote_star_size_24));
        starBar.setSpacing(starSpace);
        starBar.setPadding(0, 6, 0, 0);
        starBar.setRating(rating, 5);
        return starBar;
    }

    @Override
    protected void onGamepadCountUpdated(int attachedGamepadCount) {
        // titleBar stays null until onCreate assigns it, so an earlier update only reaches the
        // base class.
        if (titleBar != null) {
            titleBar.refreshGamepadIcon(attachedGamepadCount);
        }
        super.onGamepadCountUpdated(attachedGamepadCount);
    }

    @Override
    protected void handleInstallStatus(String packageName, int gameType,
            int status) {
        super.handleInstallStatus(packageName, gameType, status);
        // Any install status change, for any package, reloads the whole list through the subclass
        // after the base handling.
        loadPageData();
    }
}
