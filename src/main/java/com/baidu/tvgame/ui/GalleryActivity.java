/*
 * Base screen for a horizontal gallery with a title, an index indicator, a description area, one
 * action button and a circular download progress view. onCreate fixes the layout and sizes each
 * gallery cell to a sixth of the screen width left after the start padding. It places the button
 * and the progress view once layout has run, then binds the adapter a subclass supplies. initViews
 * then starts loadItems on a background executor. Key releases move the selection or close the
 * screen. The title bar starts and stops with the activity, and subclasses cannot replace the
 * content view.
 */
package com.baidu.tvgame.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.device.ThreadPools;
import com.baidu.tvgame.ui.utils.ScreenUtils;
import com.baidu.tvgame.ui.widget.GalleryLayout;
import com.baidu.tvgame.ui.widget.LoadingDrawable;
import com.baidu.tvgame.ui.widget.MetroRelativeLayout;
import com.baidu.tvgame.ui.widget.TitleBar;

/**
 * 画廊界面基类，包括：1、显示控件管理（各种控件的更新显示操作等） 2、按键事件管理
 * 3、数据异步加载逻辑
 */
public abstract class GalleryActivity extends BaseActivity implements
        GalleryLayout.OnItemClickListener, GalleryLayout.OnItemFocusListener {
    protected TitleBar titleBar;
    protected TextView titleLabel;
    protected TextView titleIndicator;
    protected TextView desTitle;
    protected TextView otherButton;
    protected TextView desInfo;
    protected GalleryLayout galleryLayout;
    protected int titleMargin = 0;
    protected ProgressBar progressBar;
    protected TextView downloadProgressView;
    protected LoadingDrawable loadingDrawable;
    /**
     * After onCreate this holds the size of one gallery cell, not the screen size: x and y both
     * hold the same cell width.
     */
    protected Point screenSize;

    /**
     * 图库控件适配器
     */
    private GalleryLayout.GalleryAdapter galleryAdapter;
    
    /**
     * on create init
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the base implementation directly, because this class's own setContentView
        // overloads throw.
        super.setContentView(R.layout.activity_gallery);
        final Rect highlightPadding = ScreenUtils
                .getDrawablePadding(R.drawable.highlight_metro);
        // This value is turned into a square cell size below. For example, a 1920 px wide screen
        // with a start margin that resolves to 115 px gives (1920 - 115) / 6 = 300 px for both x
        // and y.
        screenSize = ScreenUtils.getScreenSize(GalleryActivity.this);
        final int margin115 = GalleryActivity.this.getResources()
                .getDimensionPixelSize(R.dimen.local_list_margin_115);
        final int margin22 = GalleryActivity.this.getResources()
                .getDimensionPixelSize(R.dimen.local_list_margin_22);
        titleMargin = (int) getResources().getDimension(
                R.dimen.local_list_margin_14);
        // 6等份屏幕宽度
        screenSize.x = screenSize.y = (screenSize.x - margin115) / 6;
        progressBar = (ProgressBar) findViewById(R.id.applist_progressbar);

        // 按钮绑定事件
        otherButton = (TextView) findViewById(R.id.local_list_info_other_btn);
        otherButton
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // While the button has focus, the gallery highlight is turned off so only
                        // one element looks focused, and requestLayout makes the gallery redraw.
                        galleryLayout.setHighlightEnabled(!hasFocus);
                        galleryLayout.requestLayout();
                    }
                });
        otherButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A click on the button runs the subclass action for the selected gallery item.
                onItemAction(galleryLayout.getSelectedPosition());
            }
        });

        desTitle = (TextView) findViewById(R.id.local_list_des_title);
        desInfo = (TextView) findViewById(R.id.local_list_des_info);

        titleLabel = (TextView) findViewById(R.id.local_list_title_label);
        titleIndicator = (TextView) findViewById(R.id.local_list_title_indicator);

        downloadProgressView = (TextView) findViewById(R.id.download_progress);
        titleBar = (TitleBar) findViewById(R.id.local_list_titlebar);

        // 焦点和横幅画廊视图处理
        galleryLayout = (GalleryLayout) findViewById(R.id.local_list_gallery);
        galleryLayout.setItemSpacing(margin22);
        galleryLayout.setHighlightResource(R.drawable.highlight_metro);
        galleryLayout.setHighlightPadding(highlightPadding.left,
                highlightPadding.top, highlightPadding.right,
                highlightPadding.bottom);
        // Focused items scale by 1.6, and the button and progress placement below use the same
        // factor.
        galleryLayout.setFocusScale(1.6f, 1.6f);
        galleryLayout.setStartPadding(margin115);
        galleryLayout.setGravity(Gravity.CENTER);
        galleryLayout.setOnItemFocusListener(this);
        galleryLayout.setOnItemClickListener(this);

        // 创建适配器后再load数据
        galleryAdapter = getGalleryAdapter();
        // A null adapter is rejected at once, since updateIndicator and setAdapter below both
        // depend on it.
        if (galleryAdapter == null) {
            throw new IllegalArgumentException(
                    "getGalleryAdapter can't return null!!!!");
        }
        // An optional title extra replaces the title from the layout.
        Intent intent = getIntent();
        String title = intent.getStringExtra("intent_extra_title");
        if (title != null) {
            setTitle(title);
        }
        final MetroRelativeLayout root = (MetroRelativeLayout) findViewById(R.id.local_list_root);
        root.setExpandPadding(highlightPadding.left, highlightPadding.top,
                highlightPadding.right, highlightPadding.bottom);
        root.setFocusDrawableRes(R.drawable.highlight_metro);

        ViewGroup.LayoutParams params = otherButton.getLayoutParams();
        // Placement is deferred with post so it runs after layout. It applies only when the button
        // has margin layout parameters.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams buttonMargins = (ViewGroup.MarginLayoutParams) params;

            // 修改一侧按钮位置
            desInfo.post(new Runnable() {
                @Override
                public void run() {
                    // 仅可见画廊部分宽度的按钮
                    int marginTop = -highlightPadding.bottom;
                    // The button spans the focused cell: cell width minus item spacing, scaled by
                    // 1.6, with a negative top margin that overlaps the highlight padding. For
                    // example, 300 px cells and 22 px spacing give (300 - 22) * 1.6 = 444 px.
                    int width = (int) ((screenSize.x - margin22) * 1.6f);
                    buttonMargins.topMargin = marginTop;
                    buttonMargins.leftMargin = margin115;
                    buttonMargins.width = width;
                    root.updateViewLayout(otherButton, buttonMargins);
                }
            });
        }

        ViewGroup.LayoutParams progressParams = downloadProgressView
                .getLayoutParams();
        if (progressParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams progressMargins = (ViewGroup.MarginLayoutParams) progressParams;

            // 修改下载进度视图位置
            desInfo.post(new Runnable() {
                @Override
                public void run() {
                    int circleSize = GalleryActivity.this.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.circle_progressbar_size_190);

                    // Centres the circle over the first focused cell. leftMargin is the start
                    // padding plus half the scaled cell width minus half the circle, and
                    // bottomMargin is half the scaled cell height minus half the circle. For
                    // example, 300 px cells, 22 px spacing, 115 px padding and a 190 px circle
                    // give 115 + 222.4 - 95 = 242 and 240 - 95 = 145.
                    int height = (int) (screenSize.y * 1.6f / 2 - circleSize / 2);
                    int width = (int) (margin115
                            + (screenSize.x - margin22) * 1.6f / 2)
                            - circleSize / 2;

                    progressMargins.leftMargin = width;
                    progressMargins.bottomMargin = height;

                    root.updateViewLayout(downloadProgressView, progressMargins);
                }
            });
        }
        // Hidden until a subclass shows download progress.
        downloadProgressView.setVisibility(View.GONE);
        this.galleryLayout.setAdapter(galleryAdapter);
        // Shows 1/count, or empty text while the adapter has no items.
        updateIndicator(1);
        initViews();
    }

    /**
     * 无论何种适配器都可以更新标题索引，index为显示的索引默认为1
     * 
     * @param index
     */
    protected final void updateIndicator(int index) {
        // Shows the index over the adapter count, for example index 3 of 12 gives 3/12. An empty
        // adapter clears the text.
        if (this.galleryAdapter == null || this.galleryAdapter.isEmpty()) {
            titleIndicator.setText("");
            return;
        }
        titleIndicator.setText((index) + "/" + galleryAdapter.getCount());
    }

    /**
     * 设置标题
     * 
     * @param title
     *            标题
     */
    protected void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * 初始化Views(loading帧动画组件等)
     */
    protected void initViews() {
        // Sets a white loading animation as the progress view's background, shows the spinner and
        // starts loading. In this class, loadData is started only from here.
        loadingDrawable = new LoadingDrawable(Color.WHITE,
                Color.WHITE, 2,
                8);
        downloadProgressView.setBackgroundDrawable(loadingDrawable);
        progressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * 异步加载数据
     */
    protected void loadData() {
        // loadItems runs on an executor thread, not the UI thread, so it must not touch views
        // directly.
        ThreadPools.getScheduledExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadItems();
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts on key release. BACK without repeat finishes the screen with a zoom transition.
        // Left and right move the gallery selection and count as handled. Other keys go to the
        // base class.
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getRepeatCount() == 0) {
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            galleryLayout.scrollToPrevious();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            galleryLayout.scrollToNext();
            break;
        default:
            handled = super.onKeyUp(keyCode, event);
            break;
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // The title bar is started before the base onStart and stopped before the base onStop.
        titleBar.start();
        super.onStart();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        titleBar.stop();
        super.onStop();
    }

    @Override
    public final void setContentView(int layoutResID) {
        // All three overloads throw because onCreate installs the gallery layout itself, and
        // subclasses work with the views it provides.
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
    
    /**
     * 更新列表项
     */
    protected abstract void loadItems();

    /**
     * 按钮点击响应方法
     * 
     * @param position
     */
    protected abstract void onItemAction(int position);

    /**
     * 创建适配器，不能返回null
     * 
     * @return 返回gallery的适配器
     */
    protected abstract GalleryLayout.GalleryAdapter getGalleryAdapter();
}
