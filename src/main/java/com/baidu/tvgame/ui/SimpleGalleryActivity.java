/*
 * Gives subclasses a ready-made gallery screen of square tiles with a title, position indicator,
 * description area, two action buttons and a circular progress view; subclasses supply the data
 * and the actions. onCreate builds the views, takes the adapter from createAdapter, sizes the
 * buttons and progress to the enlarged focused tile, and starts loading. loadItems runs on a
 * background executor, and then the adapter's notifyDataSetChanged runs on the UI thread and
 * resets buttons, progress, description and the empty page. Focus changes fill in the description
 * and indicator before reaching onItemFocusChanged. A click on the selected tile calls
 * firstButtonClicked, and left/right key-ups scroll while hiding the per-item controls.
 */
package com.baidu.tvgame.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.ThreadPools;
import com.baidu.tvgame.ui.utils.ScreenUtils;
import com.baidu.tvgame.ui.widget.GalleryLayout;
import com.baidu.tvgame.ui.widget.LoadingDrawable;
import com.baidu.tvgame.ui.widget.MetroRelativeLayout;
import com.baidu.tvgame.ui.widget.TitleBar;

/**
 * The base class for Gallery Activities.
 * 注意该activity只负责展示gallery的界面，所以需要外层Activity实现业务逻辑.
 */
public abstract class SimpleGalleryActivity extends BaseActivity implements GalleryLayout.OnItemClickListener,
                                                            GalleryLayout.OnItemFocusListener {
    protected TextView titleView;

    protected TextView indicatorView;

    protected GalleryLayout gallery;

    protected TextView progressView;

    protected View progressBg;

    protected View loadingView;

    protected TextView firstButton;

    protected TextView secondButton;

    protected TextView descriptionTitleView;

    protected TextView descriptionView;

    protected LoadingDrawable progressDrawable;

    protected TitleBar titleBar;

    /**
     * After onCreate this holds the side of one square tile in both x and y, not the screen size.
     */
    protected Point size;

    private static final String TAG =
            SimpleGalleryActivity.class.getSimpleName();

    /**
     * Gates the extra logging in this class.
     */
    private static final boolean DEBUG = QAConfig.enabled;

    private ItemAdapter adapter;

    MetroRelativeLayout rootLayout;

    private int buttonHeight;

    protected int itemMargin = 0;

    /**
     * Read only when a tile view is inflated, so it must be set before the adapter creates its
     * views to take effect.
     */
    private boolean showLabel;

    protected String extraTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through super because this class's own setContentView overloads throw, which holds
        // every subclass to activity_gallery.
        super.setContentView(R.layout.activity_gallery);
        Rect highlight = ScreenUtils.getDrawablePadding(R.drawable.highlight_metro);
        Rect shadow = ScreenUtils.getDrawablePadding(R.drawable.normal_shadow);

        size = ScreenUtils.getScreenSize(this);
        final int margin = getResources().getDimensionPixelSize(R.dimen.local_list_margin_115);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.local_list_margin_22);
        itemMargin = (int) getResources().getDimension(R.dimen.local_list_margin_14);
        // Six tiles share the screen width left after the start margin; for example, a 1920 px
        // wide screen with a 120 px margin gives 300 px squares.
        size.x = size.y = (size.x - margin) / 6;

        loadingView = findViewById(R.id.applist_progressbar);

        // init second button and its on click listener
        secondButton = (TextView) findViewById(R.id.local_list_info_other_btn);
        // While the second button holds focus the gallery drops its highlight, so only one element
        // looks focused.
        secondButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                gallery.setHighlightEnabled(!hasFocus);
                gallery.requestLayout();
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Logger.info(TAG, "onSecondButtonClick");
                }

                // Passes the gallery's current selection, so the subclass acts on the tile the
                // button belongs to.
                secondButtonClicked(gallery.getSelectedPosition());

            }
        });
        buttonHeight = getResources().getDimensionPixelSize(R.dimen.local_list_btn_height);

        firstButton = (TextView) findViewById(R.id.local_list_info_first_btn);

        descriptionTitleView = (TextView) findViewById(R.id.local_list_des_title);
        descriptionView = (TextView) findViewById(R.id.local_list_des_info);

        titleView = (TextView) findViewById(R.id.local_list_title_label);
        indicatorView = (TextView) findViewById(R.id.local_list_title_indicator);
        progressView = (TextView) findViewById(R.id.download_progress);
        progressBg = findViewById(R.id.btn_progress_bg);
        titleBar = (TitleBar) findViewById(R.id.local_list_titlebar);
        gallery = (GalleryLayout) findViewById(R.id.local_list_gallery);
        gallery.setItemSpacing(spacing);
        gallery.setHighlightResource(R.drawable.highlight_metro);
        gallery.setHighlightPadding(highlight.left, highlight.top, highlight.right, highlight.bottom);
        gallery.setShadowPadding(shadow.left, shadow.top, shadow.right, shadow.bottom);
        // Focused tiles grow by 1.6 around their centre; the 1.6 factors in the posted layout
        // runnables below size the buttons and progress to that enlarged tile.
        gallery.setFocusScale(1.6f, 1.6f);
        gallery.setFocusPivot(0.5f, 0.5f);
        gallery.setStartPadding(margin);
        gallery.setGravity(Gravity.CENTER);

        gallery.setOnItemFocusListener(this);
        gallery.setOnItemClickListener(this);
        gallery.setExpandFocusHeight(buttonHeight);

        // createAdapter must return an ItemAdapter subclass, because any other GalleryAdapter type
        // fails this cast with ClassCastException; a null result is rejected just below.
        adapter = (ItemAdapter) createAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("getGalleryAdapter can't return null!!!!");
        }

        String title = getIntent().getStringExtra("intent_extra_title");
        if (title != null) {
            setTitleText(title);
        }

        rootLayout = (MetroRelativeLayout) findViewById(R.id.local_list_root);
        rootLayout.setExpandPadding(highlight.left, highlight.top, highlight.right, highlight.bottom);
        rootLayout.setFocusDrawableRes(R.drawable.highlight_metro);

        ViewGroup.LayoutParams p = secondButton.getLayoutParams();
        if (p instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) p;

            // These layout changes are posted to run later on the UI thread; each one rewrites the
            // captured params and applies them through rootLayout.
            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    params.leftMargin = margin;
                    // Width of the scaled tile: with 300 px tiles and 20 px spacing, (300 - 20) *
                    // 1.6 = 448, plus 1 gives 449.
                    params.width = (int) ((size.x - spacing) * 1.6f) + 1;
                    params.height = buttonHeight;
                    rootLayout.updateViewLayout(secondButton, params);
                }
            });

        }
        final int progressSize = getResources().getDimensionPixelSize(R.dimen.circle_progressbar_size_190);
        p = progressView.getLayoutParams();
        if (p instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) p;

            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    // Centres the circle under the scaled tile: with a 120 px margin, the 448 px
                    // width above and a 180 px circle, 120 + 224 - 90 = 254.
                    params.leftMargin = (int) (margin + (size.x - spacing) * 1.6f / 2)
                            - progressSize / 2;
                    rootLayout.updateViewLayout(progressView, params);
                }
            });
        }

        p = progressBg.getLayoutParams();

        if (p instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) p;

            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    params.leftMargin = margin;
                    params.width = (int) ((size.x - spacing) * 1.6f) + 1;
                    // The background covers the full scaled tile height, 1.6 times the tile side.
                    params.height = (int) (size.y * 1.6f);
                    rootLayout.updateViewLayout(progressBg, params);
                }
            });
        }
        p = firstButton.getLayoutParams();
        if (p instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) p;

            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    // Places the first button at half the scaled tile height minus one, e.g. 300 *
                    // 1.6 * 0.5 - 1 = 239.
                    params.topMargin = (int) (size.y * 1.6f * 0.5f - 1.0f);
                    params.leftMargin = margin;
                    params.height = buttonHeight;
                    params.width = (int) ((size.x - spacing) * 1.6f) + 1;
                    rootLayout.updateViewLayout(firstButton, params);
                }
            });
        }
        progressView.setVisibility(View.GONE);
        gallery.setAdapter(adapter);
        // Starts the indicator at "1/n"; with an empty adapter the text is cleared instead.
        updateIndicator(1);
        // setupProgress creates progressDrawable and starts the first load, so the progress
        // helpers depend on onCreate having completed.
        setupProgress();
    }

    /**
     * 
     * update the indicator.
     * 
     * @param position
     *            current position of the gallery
     */
    protected final void updateIndicator(int position) {

        // Positions here are 1-based, so focus on index 2 of 7 items shows "3/7"; with no items
        // the text is cleared instead of showing "1/0".
        if (adapter == null || adapter.isEmpty()) {
            indicatorView.setText("");
        } else {
            indicatorView.setText(position + "/" + adapter.getCount());
        }
    }

    protected void setShowLabel(boolean isShowLabel) {
        showLabel = isShowLabel;
    }

    protected void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * 相应gallery item视图的变化
     */
    @Override
    public void onItemFocus(int position, View itemView, boolean hasFocus) {
        // The tag is the ItemHolder that ItemAdapter.getView sets, so item views must come from
        // that adapter.
        ItemHolder holder = (ItemHolder) itemView.getTag();
        descriptionView.clearAnimation();
        if (hasFocus) {
            if (DEBUG) {
                Logger.info(TAG, "onSelected position = " + position);
            }
            // The focused tile hides its own label, because the same label then appears as the
            // description title.
            holder.label.setVisibility(View.INVISIBLE);

            updateIndicator(position + 1);
            CharSequence label = null;
            String des = null;

            if (adapter.getDescription(position) != null) {
                des = adapter.getDescription(position);
            } else {
                des = "";
            }
            // getLabel must not return null here, since toString is called on the result.
            label = adapter.getLabel(position);

            showDescription(label.toString(), des);
        } else {
            if (DEBUG) {
                Logger.info(TAG, "unSelected position = " + position);
            }
            holder.label.setVisibility(View.VISIBLE);
            hideDescription();
        }

        // Subclasses are told of the change only after the description and indicator have been
        // updated.
        onItemFocusChanged(position, itemView, hasFocus);

    }

    protected abstract void onItemFocusChanged(int position, View view, boolean hasFocus);

    /**
     * gallery 响应点击事件
     */
    @Override
    public void onItemClick(GalleryLayout parent, int pos) {
        /**
         * 只需响应第一个button 其他不响应
         */
        if (pos == gallery.getSelectedPosition()) {
            // Only a click on the already selected tile counts; clicks on any other tile do
            // nothing here.
            if (DEBUG) {
                Logger.info(TAG, "onFirstButtonClick");
            }

            firstButtonClicked(pos);
        }
    }

    protected abstract void firstButtonClicked(int position);

    protected void updateProgress(long progress, long total) {
        Log.i("tag", "mProgressView == " + progressView);
        if (progressView != null) {
            // Progress greater than total is dropped without touching the view.
            if (progress > total) {
                return;
            }
            int percent = 0;
            if (total <= 0) {
                percent = 0;
            } else {
                // Negative progress counts as 0; for example, 512 of 2048 gives 51200 / 2048 = 25,
                // and long arithmetic keeps progress * 100 from overflowing for large values.
                percent = (int) ((Math.max(0, progress) * 100) / total);
            }
            progressView.setText(percent + "%");
            // Switches the drawable off its dot display so that it shows the given progress.
            progressDrawable.setShowDots(false);
            progressDrawable.setProgress(progress, total);
        }
    }

    protected void showProgress(long progress, long total) {
        if (progressView != null) {
            // Text and drawable are updated before the views become visible.
            updateProgress(progress, total);
            progressBg.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void showIndeterminateProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setText("");
            // Dots with empty text mark progress of unknown size; the next updateProgress switches
            // the dots off again.
            progressDrawable.setShowDots(true);
            progressBg.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressView != null) {
            // INVISIBLE keeps the views' space, so the surrounding layout does not shift.
            progressView.setVisibility(View.INVISIBLE);
            progressBg.setVisibility(View.INVISIBLE);
        }
    }

    protected void showFirstButton(String text) {
        firstButton.setText(text);
        // The gallery's expanded focus area is switched on only when the button goes from hidden
        // to visible; hideFirstButton leaves that setting unchanged.
        if (firstButton.getVisibility() != View.VISIBLE) {
            firstButton.setVisibility(View.VISIBLE);
            gallery.setExpandFocus(true);
        }
    }

    protected void hideFirstButton() {
        firstButton.setVisibility(View.INVISIBLE);
    }

    protected void showSecondButton(String text) {
        secondButton.setText(text);
        secondButton.setVisibility(View.VISIBLE);
    }

    protected void hideSecondButton() {
        secondButton.setVisibility(View.INVISIBLE);
    }

    protected void showDescription(String title, String des) {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionTitleView.setVisibility(View.VISIBLE);

        descriptionTitleView.setText(title);
        descriptionView.setText(des);
        // Both views fade in each time a tile gains focus; onItemFocus first clears any running
        // animation on descriptionView.
        descriptionTitleView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
        descriptionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
    }

    protected void hideDescription() {
        descriptionView.setText("");
        descriptionTitleView.setText("");
        descriptionView.setVisibility(View.INVISIBLE);
        descriptionTitleView.setVisibility(View.INVISIBLE);
    }

    protected void setupProgress() {
        // The drawable is the progress view's background, so the percentage text is drawn over it.
        progressDrawable = new LoadingDrawable(Color.WHITE, Color.WHITE, 2, 8);
        progressView.setBackgroundDrawable(progressDrawable);
        // The loading indicator stays up until the adapter's notifyDataSetChanged hides it.
        loadingView.setVisibility(View.VISIBLE);
        startLoading();
    }

    protected void reload() {
        startLoading();
    }

    private void startLoading() {
        if (DEBUG) {
            Logger.logFlow();
        }

        // loadItems runs on a pool thread, so implementations must not touch views; the UI-thread
        // runnable then resets the indicator and refreshes the adapter. Each call queues another
        // load.
        ThreadPools.getScheduledExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadItems();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateIndicator(1);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });

    }

    /**
     * 列表为空时显示空页面
     */
    protected void showEmptyPage() {
        View emptyPage = findViewById(R.id.empty_page);
        if (emptyPage != null) {

            emptyPage.setVisibility(View.VISIBLE);
            // Focus is requested in a posted runnable, so it runs after the page has been made
            // visible.
            emptyPage.post(new Runnable() {
                @Override
                public void run() {
                    emptyPage.requestFocus();

                }
            });
            emptyPage.findViewById(R.id.empty_page_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty page's button closes the activity.
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // scroll to previous item
                if (gallery.getPreviousPosition(gallery.getSelectedPosition()) != -1) {
                    // The per-item controls are hidden only when a neighbour exists in that
                    // direction; at either end the scroll call still runs and the controls stay as
                    // they are.
                    hideFirstButton();
                    hideSecondButton();
                    hideProgress();
                }
                gallery.scrollToPrevious();
                // Left and right key-ups are consumed here and never reach super.onKeyUp.
                ret = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // scroll to next item
                if (gallery.getNextPosition(gallery.getSelectedPosition()) != -1) {
                    hideFirstButton();
                    hideSecondButton();
                    hideProgress();
                }
                gallery.scrollToNext();
                ret = true;
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * 由子类返回相应的适配器 定制gallery适配器
     */
    protected abstract GalleryLayout.GalleryAdapter createAdapter();

    public abstract class ItemAdapter extends GalleryLayout.GalleryAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;

            View view = null;
            if (null == convertView) {
                view = LayoutInflater.from(SimpleGalleryActivity.this).inflate(
                        R.layout.gallery_item, null);
                // Tiles are square, size.x by size.y as computed in onCreate.
                view.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
                holder = new ItemHolder();
                holder.label = (TextView) view.findViewById(R.id.gallery_item_label);
                holder.image = (NetworkImageView) view.findViewById(R.id.gallery_item_image);
                holder.image.setDefaultImageResId(R.drawable.default_bg_logo);

                holder.newLabel = (ImageView) view.findViewById(R.id.label_new);
                Log.i("tag", "mIsShowLable == " + showLabel);
                // showLabel is checked only at inflation, so a recycled view keeps the new-label
                // visibility it was created with.
                if (showLabel) {
                    holder.newLabel.setVisibility(View.VISIBLE);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            // An empty URL leaves whatever image the view already shows, which is the default logo
            // for a freshly inflated view.
            if (position < getCount()) {
                String imageUrl = getImageUrl(position);
                if (!TextUtils.isEmpty(imageUrl)) {
                    holder.image.setImageUrl(imageUrl, TVGameApplication.imageLoader);
                }
            }
            holder.label.setText(getLabel(position));

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Resets the per-item controls before the gallery redraws; the count comes from the
            // activity's adapter field, which is the instance createAdapter returned.
            if (DEBUG) {
                Logger.logFlow();
            }

            if (loadingView.isShown()) {
                loadingView.setVisibility(View.GONE);
            }

            hideFirstButton();
            hideSecondButton();
            hideProgress();
            hideDescription();
            // An empty list shows the empty page; otherwise the indicator follows the gallery's
            // current selection, shown 1-based.
            if (adapter.getCount() <= 0) {
                showEmptyPage();
                updateIndicator(1);
            } else {
                findViewById(R.id.empty_page).setVisibility(View.GONE);
                updateIndicator(gallery.getSelectedPosition() + 1);
            }
            // The gallery is notified last, after the shared views have been reset.
            super.notifyDataSetChanged();
        }

        protected abstract CharSequence getLabel(int position);

        protected abstract String getImageUrl(int position);

        protected abstract String getDescription(int position);
    }

    @Override
    protected void onStart() {
        // The title bar runs only while the activity is started; titleBar.stop in onStop pairs
        // with this call.
        titleBar.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        titleBar.stop();
        super.onStop();
    }

    protected abstract void loadItems();

    @Override
    public final void setContentView(int layoutResID) {
        // Every setContentView overload throws so that subclasses cannot replace activity_gallery,
        // which every view lookup in onCreate relies on.
        throw new UnsupportedOperationException(
                "setContentView(int) is not supported in GalleryActivity");
    }

    @Override
    public final void setContentView(View view) {
        throw new UnsupportedOperationException(
                "setContentView(View) is not supported in GalleryActivity");
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException(
                "setContentView(View,ViewGroup.LayoutParams) is not supported in GalleryActivity");
    }

    abstract protected void secondButtonClicked(int position);

    /**
     * Stored as each tile view's tag to cache its child views, so getView and onItemFocus can skip
     * repeated lookups.
     */
    protected static class ItemHolder {
        TextView label;

        NetworkImageView image;

        ImageView newLabel;

    }

    @Override
    protected void onGamepadCountUpdated(int count) {
        // titleBar stays null until onCreate has looked it up.
        if (titleBar != null) {
            titleBar.refreshGamepadIcon(count);
        }
        super.onGamepadCountUpdated(count);
    }

    @Override
    protected void handleInstallStatus(String packageName, int gameType, int status) {
        super.handleInstallStatus(packageName, gameType, status);
        // After the base handling, any install status change reloads the whole list on the pool
        // thread, which also resets the buttons and progress through notifyDataSetChanged.
        startLoading();
    }
}
