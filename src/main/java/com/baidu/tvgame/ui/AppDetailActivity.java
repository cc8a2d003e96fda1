/*
 * Shows the detail page for one game and drives a single primary button that downloads, pauses,
 * resumes, installs or starts it. The game id from the intent is fetched; on success a background
 * task reads the download record and the installed-app table to settle download status, game type
 * and APK path. The views are then filled and faded in, after which screenshots and
 * recommendations load. The shared appDetail object holds the state: refreshButtonState turns it
 * into a label and progress display, onPrimaryButtonClick turns it into an action, and the
 * download observer, storage and install callbacks write changes back into it. Screenshot and
 * description overlays sit on subLayerStack until back closes them, and isActive stops late
 * callbacks once releaseRequests has run.
 */
package com.baidu.tvgame.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.NetworkUtils;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.dao.DownloadDao;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.AppBaseInfo;
import com.baidu.tvgame.protocol.data.AppDetailInfo;
import com.baidu.tvgame.protocol.data.GameDetailData;
import com.baidu.tvgame.protocol.impl.GetAppDetailTask;
import com.baidu.tvgame.protocol.impl.GetRecommendTask;
import com.baidu.tvgame.ui.utils.AnimationEndListener;
import com.baidu.tvgame.ui.utils.MetroDialog;
import com.baidu.tvgame.ui.utils.TVToast;
import com.baidu.tvgame.ui.widget.AnimatableItem;
import com.baidu.tvgame.ui.widget.LoadingDrawable;
import com.baidu.tvgame.ui.widget.MetroRelativeLayout;
import com.baidu.tvgame.ui.widget.RatingBarDrawable;
import com.baidu.tvgame.ui.widget.SingleLineTextView;
import com.baidu.tvgame.ui.widget.SnapshotGallery;
import com.baidu.tvgame.ui.widget.SubLayerLayout;
import com.baidu.tvgame.ui.widget.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * 游戏详情页面
 */
@SuppressLint("InflateParams")
public class AppDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every id here gets this activity as its click listener in onCreate, and setChildrenFocusable
     * toggles focus on exactly this set. A new clickable control needs its id here and a case in
     * onClick, and each id must exist in the layout, because findViewById is dereferenced without
     * a check.
     */
    private static final int[] clickableIds = { R.id.app_detail_snapshots_1, R.id.app_detail_snapshots_2,
            R.id.app_detail_snapshots_3, R.id.app_detail_snapshots_4, R.id.app_detail_rec1_comtainer,
            R.id.app_detail_rec2_comtainer, R.id.app_detail_rec3_comtainer, R.id.app_detail_rec4_comtainer,
            R.id.app_detail_rec5_comtainer, R.id.app_detail_primary_btn, R.id.app_detail_description_container };

    /**
     * The order gives each screenshot slot its index. showScreenshots tags slot n with n, and
     * showSnapshot opens the gallery at that position.
     */
    private static final int[] snapshotIds = { R.id.app_detail_snapshots_1, R.id.app_detail_snapshots_2,
            R.id.app_detail_snapshots_3, R.id.app_detail_snapshots_4 };

    /**
     * There are five recommendation slots; showRecommend ignores items past the fifth.
     */
    private static final int[] recommendIds = { R.id.app_detail_rec1_comtainer, R.id.app_detail_rec2_comtainer,
            R.id.app_detail_rec3_comtainer, R.id.app_detail_rec4_comtainer, R.id.app_detail_rec5_comtainer };

    /**
     * Started in onStart and stopped in onStop; also receives gamepad count updates.
     */
    private TitleBar titleBar;

    /**
     * Set on every click so focus can return to the control that opened an overlay once the last
     * overlay is closed.
     */
    private View lastClickedView;

    private MetroRelativeLayout rootLayout;

    /**
     * Inflated on first use and then reused for every snapshot click, like descriptionViewer.
     */
    private SubLayerLayout snapshotViewer;

    private SubLayerLayout descriptionViewer;

    /**
     * Looked up from snapshotViewer and given its adapter only once.
     */
    private SnapshotGallery snapshotGallery;

    /**
     * Spinner shown while details load; hidden when they arrive or when the error page is shown.
     */
    private View loadingView;

    private NetworkImageView specialBgImage;

    private NetworkImageView coverImage; // 游戏封面大图

    private TextView metaInfoText; // 游戏基本信息

    private TextView rateText; // 评分

    private RatingBarDrawable ratingView; // 评分，星星

    private TextView titleText; // 标题

    private TextView tagsText; // 游戏标签

    private TextView deviceText; // 游戏手柄支持等信息

    private SingleLineTextView descriptionText; // 详情描述

    /**
     * Its background is downloadProgressDrawable (set in initViews), so the bar and the percent
     * text share one view.
     */
    private TextView downloadProgressText; // 下载进度文本

    /**
     * Shown and hidden together with downloadProgressText in updateProgress, hideProgress and
     * refreshButtonState.
     */
    private View downloadMask; // 下载时显示的遮罩层

    private LoadingDrawable downloadProgressDrawable; // 下载进度条

    /**
     * refreshButtonState and the download callbacks only change the label, so this container keeps
     * one click target for every state.
     */
    private View primaryButton; // 下载、安装、开始按钮的容器

    private TextView primaryButtonText; // 下载、安装、开始按钮的文本

    private TextView recommendTitle; // 推荐游戏标题

    /**
     * Set from the first successful detail response. onStorageStatusChanged and
     * handleInstallStatus return early while it is null; the other handlers run only after the
     * page root has become visible, which happens after it is set.
     */
    private AppDetailInfo appDetail; // 游戏信息

    /**
     * True from onCreate or onNewIntent until releaseRequests. The detail fade-in chain checks it
     * before touching views, so a response that arrives after destroy or after leaving for a
     * recommended game does nothing.
     */
    private boolean isActive;

    /**
     * For game type 102 this is the value passed to launchGame. It is filled from the download's
     * file name or from the installed AppInfo's APK path.
     */
    private String apkPath;

    /**
     * Pieces of screen_shot split on '|', or null when the game has none; SnapshotAdapter reads
     * this field directly for its count and URLs.
     */
    private String[] screenshots = null;

    /**
     * Overlays in the order they were attached; back pops the top one.
     */
    private Stack<AnimatableItem> subLayerStack = new Stack<AnimatableItem>();

    /**
     * Kept so releaseRequests can detach its listener and cancel it.
     */
    private GetAppDetailTask detailTask = null;

    /**
     * The detail response goes to the error page on failure. On success it stores the data and
     * settles local state off the UI thread before showing anything.
     */
    private HttpListener<GameDetailData> detailListener = new HttpListener<GameDetailData>() {

        @Override
        public void onError(HttpError error) {
            onLoadFailed();
        }

        @Override
        public void onSuccess(GameDetailData res) {
            Logger.logEnter();
            // A response that is missing, not ok or without data counts as a failed load, the same
            // as a transport error.
            if (res == null || !res.isOk() || res.data == null) {
                onLoadFailed();
            } else {
                appDetail = res.data;
                // The database query and the download-manager lookup run in doInBackground. View
                // work happens afterwards through onPostExecute, with the package name as the only
                // parameter.
                new AsyncTask<String, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {
                        return checkGameState(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        onStateLoaded(result);
                    }

                    /**
                     * 判断游戏状态包括游戏类型
                     */
                    protected Boolean checkGameState(String... params) {
                        Logger.logEnter();
                        // An empty package name skips all checks and returns false. onStateLoaded
                        // does not read the flag, so the page is still filled with the response
                        // data.
                        if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
                            return false;
                        }
                        if (!TextUtils.isEmpty(appDetail.apk_url)) {
                            Logger.debug("AppDetailActivity", "app url = " + appDetail.apk_url);
                            // The download record is looked up by apk_url. When one exists, its
                            // id, status and file path are copied into appDetail; sizes are copied
                            // only for a non-negative id, and null sizes become 0.
                            Download download = DownloadFileManager.getInstance().getTaskByUrl(appDetail.apk_url);
                            if (download != null) {
                                // Logs the values from the response before the record overwrites
                                // them.
                                Logger.debug("AppDetailActivity", "inital download info, current size = "
                                        + appDetail.currentSize + "; total size = " + appDetail.totalSize
                                        + "; download status = " + appDetail.getDownloadStatus() + "; id = "
                                        + appDetail.downloadId);
                                appDetail.downloadId = download.getId();
                                appDetail.setDownloadStatus(download.getStatus());
                                apkPath = download.getPath();
                                if (appDetail.downloadId >= 0) {
                                    Long downloadSize = download.getCurrentSize();
                                    appDetail.currentSize = downloadSize == null ? 0 : downloadSize;
                                    downloadSize = download.getTotalSize();
                                    appDetail.totalSize = downloadSize == null ? 0 : downloadSize;
                                }

                            }

                        }
                        // A game_type of "1" maps to internal type 102; any other value, including
                        // null, maps to 100. The type later picks the launch argument, the
                        // download source name and the installed-app query filter.
                        if (TextUtils.equals(appDetail.game_type, "1")) {
                            appDetail.gameType = 102;
                        } else {
                            appDetail.gameType = 100;
                        }

                        // A game counts as installed only if a row matches the installed flag,
                        // this package and the game type just derived, so the type must be set
                        // before this query. A matching row's APK path replaces the path taken
                        // from the download record.
                        List<AppInfo> list = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                                .where(AppInfoDao.Properties.isInstall.eq(true), AppInfoDao.Properties.packageName.eq(params[0]),
                                        AppInfoDao.Properties.gameType.eq(appDetail.gameType)).list();
                        if (list != null && list.size() > 0) {
                            appDetail.installed = list.get(0).getIsInstall();
                            apkPath = list.get(0).getApkPath();
                        }
                        Logger.error("xxx", "game type = " + appDetail.gameType);
                        Logger.error("xxx", "installed " + appDetail.installed);

                        return true;
                    }

                    // This already runs on the UI thread through onPostExecute, so runOnUiThread
                    // runs the block at once. The isActive check still covers a page that was
                    // destroyed while the background work ran.
                    protected void onStateLoaded(Boolean isValid) {
                        Logger.logEnter();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (isActive) {
                                    Logger.logEnter();
                                    coverImage.setImageUrl(appDetail.cover_url, TVGameApplication.imageLoader);
                                    EventTracker.trackValueEvent010302(appDetail.title);
                                    titleText.setText(appDetail.title);
                                    metaInfoText.setText(appDetail.meta_info);
                                    tagsText.setText(appDetail.tag_names);
                                    // The integer part of the rate is enlarged twice and the
                                    // decimals stay normal size. For example "8.5" becomes
                                    // "&nbsp;&nbsp;<big><big>8</big></big>.5". A rate without a
                                    // dot is enlarged as a whole.
                                    StringBuilder rateStr = new StringBuilder("&nbsp;&nbsp;<big><big>");
                                    rateStr.append(appDetail.rate);
                                    if (rateStr.indexOf(".") >= 0) {
                                        rateStr.insert(rateStr.indexOf("."), "</big></big>");
                                    } else {
                                        rateStr.append("</big></big>");
                                    }
                                    rateText.setText(Html.fromHtml(rateStr.toString()));
                                    rateText.setCompoundDrawables(ratingView, null, null, null);
                                    // The rate is parsed as a float, defaulting to 0 if it does
                                    // not parse, and halved onto five stars. For example "8.5"
                                    // gives 4.25 stars.
                                    ratingView
                                            .setRating(ValueUtils.convertValue(appDetail.rate, 0F).floatValue() / 2.0F, 5);
                                    deviceText.setText(appDetail.device);
                                    descriptionText.setFullText(appDetail.desc);
                                    // The spinner is hidden before the fade-in starts so it does
                                    // not overlap the content.
                                    loadingView.setVisibility(View.GONE);
                                    // 顶部位图
                                    if (!TextUtils.isEmpty(appDetail.operating_cover)) {
                                        specialBgImage.setVisibility(View.VISIBLE);
                                        specialBgImage.setImageUrl(appDetail.operating_cover, TVGameApplication.imageLoader);
                                    }
                                    // The fade-in lasts 120 ms. The button state, screenshots,
                                    // recommendations and initial focus wait for it to end.
                                    Animation entranceAnim = new AlphaAnimation(0F, 1F);
                                    entranceAnim.setDuration(0x78);
                                    entranceAnim.setAnimationListener(new AnimationEndListener() {

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The label and progress are set only after the fade,
                                            // because refreshButtonState may start progress
                                            // animations on views inside the fading root.
                                            refreshButtonState();
                                            if (isActive) {
                                                // Posting defers the screenshots, recommendations
                                                // and focus until after the current frame. isActive
                                                // is checked again inside, because the page may
                                                // close in between.
                                                rootLayout.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (isActive) {
                                                            showScreenshots(appDetail);
                                                            loadRecommend();
                                                            // Focus goes to the primary button when it can take
                                                            // focus, otherwise to the description.
                                                            if (primaryButton.isFocusable()) {
                                                                primaryButton.requestFocus();
                                                            } else {
                                                                descriptionText.requestFocus();
                                                            }
                                                        }
                                                    }
                                                });
                                            }

                                        }

                                    });
                                    rootLayout.setVisibility(View.VISIBLE);
                                    rootLayout.startAnimation(entranceAnim);
                                }
                            }

                        });

                    }

                }.execute(appDetail.package_name);

            }

        }
    };

    /**
     * Kept so releaseRequests can detach and cancel the recommendation request.
     */
    private GetRecommendTask recommendTask = null;

    /**
     * Created while the activity is built, so it posts to the main thread. Every download callback
     * below re-posts through it before touching views.
     */
    private Handler handler = new Handler();

    /**
     * Registered with DownloadFileManager through addTask, resumeTask or addListener, bound to one
     * task by setTaskId, and removed in releaseRequests.
     */
    private DownloadFileManager.TaskObserver downloadListener = new DownloadFileManager.TaskObserver() {

        @Override
        public void onFinish(final long id, final int result) {
            Logger.logEnter();

            handler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.logEnter();
                    // The integer result code is mapped to a button label, a download status and a
                    // toast in onDownloadResult.
                    onDownloadResult(result);

                }
            });
        }

        @Override
        public void onProgress(final long id, final long totalBytes, final long currentBytes) {
            Logger.logEnter();

            handler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.logEnter();

                    // When the manager does not know the total, appDetail.size is read as
                    // kilobytes and never taken as less than what has already arrived. For
                    // example, size "2048" with 3,000,000 bytes received gives max(2,097,152,
                    // 3,000,000) = 3,000,000. If size does not parse, the total stays -1 and
                    // updateProgress shows 0%.
                    long totalSize = totalBytes;
                    if (totalSize <= 0) {
                        totalSize = ValueUtils.convertValue(appDetail.size, -1L);
                        if (totalSize > 0) {
                            totalSize = Math.max(totalSize * 1024L, currentBytes);
                        }
                    }

                    // Each tick re-enables the button and sets the pause label, so the button
                    // stays usable even if an earlier state had disabled it.
                    primaryButton.setEnabled(true);
                    primaryButtonText.setEnabled(true);
                    primaryButtonText.setText(R.string.download_pause);
                    updateProgress(currentBytes, totalSize);

                }
            });
        }

        @Override
        public void onStart(long id) {
            Logger.logEnter();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.logEnter();
                    primaryButton.setEnabled(true);
                    primaryButtonText.setEnabled(true);
                    primaryButtonText.setText(R.string.download_pause);

                }
            });

        }
    };

    /**
     * Setup order matters: the layout and drawables come first, the root is hidden until details
     * arrive, listeners and views are bound, and only then is the fetch started from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logFlow();

        setContentView(R.layout.app_detail_layout);
        getWindow().getDecorView().setBackgroundResource(R.drawable.detail_bg);
        // Star drawable for the rate text. It starts at zero of five stars and is filled in by
        // onStateLoaded.
        ratingView = new RatingBarDrawable(this, R.drawable.icon_star_s, R.drawable.icon_star_n,
                R.drawable.icon_star_half,
                getResources().getDimensionPixelSize(R.dimen.vote_star_size_36));
        int space = getResources().getDimensionPixelSize(R.dimen.vote_star_space);
        ratingView.setSpacing(space);
        ratingView.setRating(0F, 5);
        ratingView.setPadding(0, 6, 0, 0);

        downloadProgressDrawable = new LoadingDrawable(Color.WHITE, Color.WHITE, 2, 8);

        rootLayout = (MetroRelativeLayout) findViewById(R.id.app_detail_root);

        rootLayout.setViewScaleById(R.id.app_detail_primary_btn, 1.0F);
        rootLayout.setViewScaleById(R.id.app_detail_description_container, 1.0F);
        // Stays hidden until onStateLoaded fades it in, so half-empty views are never shown.
        rootLayout.setVisibility(View.GONE);

        recommendTitle = (TextView) findViewById(R.id.app_detail_rc_title);

        primaryButton = findViewById(R.id.app_detail_primary_btn);
        primaryButtonText = (TextView) findViewById(R.id.app_detail_primary_btn_text);

        for (int id : clickableIds) {
            findViewById(id).setOnClickListener(this);
        }
        initViews();
        loadFromIntent(getIntent());
        // Set after the fetch starts; the response and every later callback that checks the flag
        // run afterwards on the main thread.
        isActive = true;
        Logger.logExit();
    }

    /**
     * Reuses this instance for another game. The root is hidden again and the old APK path is
     * cleared, so the previous game cannot be launched or installed. isActive is turned back on
     * because openRelatedApp clears it before starting the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        rootLayout.setVisibility(View.GONE);
        apkPath = "";
        loadFromIntent(intent);
        isActive = true;
        super.onNewIntent(intent);
    }

    private void initViews() {
        Logger.logFlow();
        titleBar = (TitleBar) findViewById(R.id.app_detail_titlebar);
        loadingView = findViewById(R.id.appdetail_progressbar);
        specialBgImage = (NetworkImageView) findViewById(R.id.app_detail_special_bg);
        coverImage = (NetworkImageView) findViewById(R.id.app_detail_cover_image);
        coverImage.setDefaultImageResId(R.drawable.default_bg_logo);
        metaInfoText = (TextView) findViewById(R.id.app_detail_base_info);
        rateText = (TextView) findViewById(R.id.app_detail_player_vote);
        titleText = (TextView) findViewById(R.id.app_detail_title);
        tagsText = (TextView) findViewById(R.id.app_detail_devices_info);
        deviceText = (TextView) findViewById(R.id.app_detail_others_info);
        downloadMask = findViewById(R.id.app_detail_download_image_mask);
        descriptionText = (SingleLineTextView) findViewById(R.id.app_detail_description);
        downloadProgressText = (TextView) findViewById(R.id.app_detail_download_progress);
        downloadProgressText.setBackgroundDrawable(downloadProgressDrawable);
        Logger.logExit();
    }

    /**
     * A missing or empty intent_extra_id goes straight to the error page without a request.
     */
    private void loadFromIntent(Intent intent) {
        Logger.logEnter();
        String appId = intent.getStringExtra("intent_extra_id");
        if (!TextUtils.isEmpty(appId)) {
            loadingView.setVisibility(View.VISIBLE);
            detailTask = new GetAppDetailTask(appId, detailListener);
            detailTask.execute();
        } else {
            onLoadFailed();
        }
    }

    /**
     * Every load failure, from the transport, from the response checks or from a missing id, ends
     * on the network error page.
     */
    private void onLoadFailed() {
        Logger.logEnter();
        showNetworkErrorPage();
    }

    /**
     * The title bar runs only while the activity is started; onStop stops it.
     */
    @Override
    protected void onStart() {
        titleBar.start();
        super.onStart();
    }

    /**
     * Ignored until details have loaded, because both branches query by fields of appDetail.
     */
    @Override
    protected void onStorageStatusChanged(int storageStatus) {
        if (appDetail == null) {
            return;
        }
        switch (storageStatus) {
            // Statuses 1 and 2 (SD card mounted or unmounted) re-read this game's download status
            // from the database. Only rows with the "TVGame" source are used.
            case 1:
            case 2:
                // Only the first matching row's status is used, and the button is refreshed only
                // when a row exists.
                List<Download> downlist = DatabaseManager.getInstance().getSession().getDownloadDao().queryBuilder()
                        .where(DownloadDao.Properties.url.eq(appDetail.apk_url), DownloadDao.Properties.mimeType.eq("TVGame"))
                        .list();
                if (downlist != null && downlist.size() > 0) {

                    appDetail.setDownloadStatus(downlist.get(0).getStatus());
                    refreshButtonState();
                }

                break;
            // Statuses 3 and 4 (apps on external storage available or not) re-check whether the
            // game is installed. No matching row means not installed.
            case 3:
            case 4:
                List<AppInfo> list = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                        .where(AppInfoDao.Properties.isInstall.eq(true), AppInfoDao.Properties.packageName.eq(appDetail.package_name),
                                AppInfoDao.Properties.gameType.eq(appDetail.gameType)).list();
                // Unlike the initial check, this sets the installed flag in both directions.
                appDetail.installed = (list == null || list.isEmpty()) ? false : true;
                refreshButtonState();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStop() {
        titleBar.stop();
        super.onStop();
    }

    /**
     * All outstanding requests and the download observer are released when the page goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logEnter();
        releaseRequests();

    }

    /**
     * isActive is cleared first so already-queued UI callbacks bail out. Each task's listener is
     * set to null before it is cancelled so no late response reaches this page, and the fields are
     * nulled so a second call skips them.
     */
    private void releaseRequests() {
        isActive = false;
        DownloadFileManager.getInstance().removeListener(downloadListener);

        if (detailTask != null) {
            detailTask.setListener(null);
            detailTask.cancel();
            detailTask = null;
        }
        if (recommendTask != null) {
            recommendTask.setListener(null);
            recommendTask.cancel();
            recommendTask = null;
        }
    }

    /**
     * A control becomes focusable only if focusable is true and it is currently shown, so hidden
     * screenshot or recommendation slots stay out of D-pad navigation even when focus is restored.
     */
    private void setChildrenFocusable(boolean focusable) {
        View view;
        for (int id : clickableIds) {
            view = findViewById(id);
            if (view != null) {
                view.setFocusable(view.isShown() && focusable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Recorded before dispatching so onBackPressed can return focus here.
        lastClickedView = v;
        switch (id) {
            case R.id.app_detail_primary_btn:
                onPrimaryButtonClick();
                break;
            case R.id.app_detail_rec1_comtainer:
            case R.id.app_detail_rec2_comtainer:
            case R.id.app_detail_rec3_comtainer:
            case R.id.app_detail_rec4_comtainer:
            case R.id.app_detail_rec5_comtainer:
                // Opening a recommended game needs a network, so without one only a toast is
                // shown.
                if (!NetworkUtils.isNetworkAvailable(TVGameApplication.getApplication())) {
                    TVToast.show(getString(R.string.network_exception_tips), TVToast.Gravity.BOTTOM_SIDE,
                            TVToast.AnimType.BOTTOM_IN_OUT);
                } else {
                    openRelatedApp(v);
                }
                break;
            case R.id.app_detail_snapshots_1:
            case R.id.app_detail_snapshots_2:
            case R.id.app_detail_snapshots_3:
            case R.id.app_detail_snapshots_4:
                // Snapshot and description clicks read appDetail; these controls sit inside the
                // root, which becomes visible only after appDetail is set.
                EventTracker.trackPairEvent010304(appDetail.title, appDetail.id);
                showSnapshot(v);

                break;
            case R.id.app_detail_description_container:
                EventTracker.trackPairEvent010303(appDetail.title, appDetail.id);
                showDescription();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.logEnter();
        AnimatableItem layer = null;
        // The top layer is popped whenever the stack is not empty. It is animated out only if
        // isShowing() reports true. Otherwise the popped layer is dropped and back falls through
        // to the default handling.
        if (!subLayerStack.isEmpty() && (layer = subLayerStack.pop()).isShowing()) {
            layer.detach(this, AnimationUtils.loadAnimation(this, R.anim.sublayer_anim_out), null);
            // Focus is given back to the page only when the last overlay closes; with overlays
            // still stacked, focus stays inside them.
            if (subLayerStack.isEmpty() && lastClickedView != null) {
                setChildrenFocusable(true);
                lastClickedView.requestFocus();
            }
        } else {
            super.onBackPressed();
        }

    }

    private void showDescription() {
        Logger.logEnter();
        // The layer is inflated once and filled on every call, so a page reused for another game
        // shows that game's description. Later calls attach the same instance again.
        if (descriptionViewer == null) {
            descriptionViewer = (SubLayerLayout) LayoutInflater.from(this).inflate(
                    R.layout.app_detail_description_viewer, null);
        }
        TextView descText = (TextView) descriptionViewer.findViewById(R.id.app_detail_pop_description);
        descText.setText(appDetail.desc);
        descriptionViewer.attachTo(this, rootLayout.getParent(),
                AnimationUtils.loadAnimation(this, R.anim.sublayer_anim_in), null);
        subLayerStack.push(descriptionViewer);
        // Making the page controls unfocusable keeps D-pad focus inside the overlay while it is
        // open.
        this.setChildrenFocusable(false);
    }

    /**
     * Attaches the snapshot overlay and opens the gallery at the clicked slot. The slot's Integer
     * tag is converted through its string form, for example 2 gives "2" and then position 2, with
     * 0 as the fallback.
     */
    private void showSnapshot(View v) {
        Logger.logEnter();
        if (snapshotViewer == null) {
            snapshotViewer = (SubLayerLayout) LayoutInflater.from(this).inflate(
                    R.layout.app_detail_snapshot_viewer, null);
        }
        snapshotViewer.attachTo(this, rootLayout.getParent(),
                AnimationUtils.loadAnimation(this, R.anim.sublayer_anim_in), null);
        subLayerStack.push(snapshotViewer);
        // The gallery and its adapter are created once. Later calls reuse them, and the adapter
        // reads the current screenshots array.
        if (snapshotGallery == null) {
            snapshotGallery = (SnapshotGallery) snapshotViewer.findViewById(R.id.app_detail_pop_snapshot_gallery);
            snapshotGallery.setAdapter(new SnapshotAdapter());
        }
        snapshotGallery.setSelection(ValueUtils.convertValue(String.valueOf(v.getTag()), 0).intValue(), true);
        snapshotGallery.requestFocus();
        this.setChildrenFocusable(false);

    }

    /**
     * Every activity transition from this page uses the sublayer in and out animations, whatever
     * animations the caller passes.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.sublayer_anim_in, R.anim.sublayer_anim_out);
    }

    /**
     * Only slots that showRecommend has tagged with an AppBaseInfo react. This page's requests are
     * released before the new detail page is started; if the intent comes back to this instance
     * through onNewIntent, isActive is turned back on there.
     */
    private void openRelatedApp(View v) {
        Logger.logEnter();
        Object tag = v.getTag();
        if (tag instanceof AppBaseInfo) {
            releaseRequests();
            Intent intent = new Intent(this, AppDetailActivity.class);
            intent.putExtra("intent_extra_id", ((AppBaseInfo) tag).id);
            EventTracker.trackPairEvent010305(((AppBaseInfo) tag).title, ((AppBaseInfo) tag).id);
            startActivity(intent);
        }

    }

    /**
     * Replaces the spinner with the empty page showing the network picture. Focus is requested in
     * a post so it is taken after the page becomes visible, and its button closes the activity.
     * Nothing happens if the layout has no empty page.
     */
    protected final void showNetworkErrorPage() {
        if (loadingView.isShown()) {
            loadingView.setVisibility(View.GONE);
        }
        ValueUtils.stopAnimation(loadingView);
        final View emptyPage = findViewById(R.id.empty_page);
        if (emptyPage != null) {

            emptyPage.setVisibility(View.VISIBLE);
            emptyPage.post(new Runnable() {
                @Override
                public void run() {

                    emptyPage.requestFocus();
                }
            });
            ImageView emptyIcon = (ImageView) emptyPage.findViewById(R.id.empty_page_image);
            emptyIcon.setImageResource(R.drawable.pic_network);
            emptyPage.findViewById(R.id.empty_page_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();
                }
            });
        }
    }

    /**
     * An installed game is launched. For type 100 the package name is passed and for type 102 the
     * stored APK path; any other type passes an empty string, and a failed launch shows a toast.
     * Otherwise the download status selects the action: 3 installs, 0 and 4 start a download, 2
     * resumes and 1 pauses; 0, 2 and 4 first need enough storage. Status 5 and unknown values do
     * nothing.
     */
    private void onPrimaryButtonClick() {
        Logger.logEnter();
        Logger.debug("AppDetailActivity", "download status = " + appDetail.getDownloadStatus());
        if (appDetail.installed) {
            // This local shadows the apkPath field; the type-102 branch reads the field through
            // this.apkPath.
            String apkPath = "";
            if (appDetail.gameType == 100) {
                apkPath = appDetail.package_name;
            } else if (appDetail.gameType == 102) {
                apkPath = this.apkPath;
            }
            boolean result = ValueUtils.startGame(appDetail.gameType, apkPath);
            if (!result) {
                TVToast.show(TVGameApplication.getApplication().getString(R.string.silent_install_check),
                        TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
            }
        } else {
            int status = appDetail.getDownloadStatus();
            switch (status) {
                case 3:
                    Logger.debug("AppDetailActivity", "Finished");
                    // Only the label reflects whether installApk accepted the request; the status
                    // stays 3 until an install callback changes it.
                    if (ValueUtils.installApk(TVGameApplication.getApplication(), apkPath)) {
                        primaryButtonText.setText(R.string.installing);
                    } else {
                        primaryButtonText.setText(R.string.install_game);
                    }
                    break;
                case 0:
                    Logger.debug("AppDetailActivity", "Idle");
                    if (isStorageAvailable()) {
                        startDownload();
                    } else {
                        showStorageDialog();
                    }
                    break;
                case 5:
                    Logger.debug("AppDetailActivity", "installing");
                    break;
                case 1:
                    pauseDownload();
                    break;
                case 4:
                    Logger.debug("AppDetailActivity", "Failed");
                    if (isStorageAvailable()) {
                        startDownload();
                    } else {
                        showStorageDialog();
                    }
                    break;
                case 2:
                    Logger.debug("AppDetailActivity", "Pause");
                    if (isStorageAvailable()) {
                        resumeDownload();
                    } else {
                        showStorageDialog();
                    }
                    break;
            }
        }
    }

    /**
     * The message depends on whether an SD card exists. Retry runs onPrimaryButtonClick again, so
     * storage is checked again and the dialog may reappear; the cancel handler's body is empty.
     */
    private void showStorageDialog() {
        int width = TVGameApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dialog_size_700);
        int height = TVGameApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dialog_size_540);
        View dialogView = View.inflate(TVGameApplication.getApplication(), R.layout.common_dialog_text, null);
        // The root of common_dialog_text is cast to TextView, so that layout's root must be a
        // TextView.
        if (!StorageUtils.hasSdCard()) {
            ((TextView) dialogView).setText(getResources().getString(R.string.storage_insufficient_nosdcard));
        } else {
            ((TextView) dialogView).setText(getResources().getString(R.string.storage_insufficient_hassdcard));
        }
        MetroDialog.create(this, dialogView, width, height).setCanceledOnTouchOutside(false)
                .setLeftButton(getResources().getString(R.string.storage_dialog_retry), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPrimaryButtonClick();

                    }
                }).setRightButton(getResources().getString(R.string.storage_dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

    }

    /**
     * 判断是否有足够的空间,true 可以下载
     */
    private boolean isStorageAvailable() {
        String appSize = appDetail.size;
        // A size that does not parse counts as 0 here and in startDownload.
        long size = ValueUtils.convertValue(appSize, 0L);
        Logger.debug("SDCARD_RELATED", "checkDownload " + appSize);
        // getAvailablePath yields null when no location can hold the given size; TextUtils.equals
        // against null is true only for null.
        if (TextUtils.equals(StorageUtils.getAvailablePath(size), null)) {
            return false;
        }
        return true;
    }

    @SuppressLint("SimpleDateFormat")
    private void startDownload() {
        Logger.logEnter();

        EventTracker.trackValueEvent010302(getResources().getString(R.string.download_start));
        String fileName = appDetail.id + "_" + appDetail.package_name + ".apk";
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");
        String date = formatDate.format(new Date(System.currentTimeMillis()));
        String sizeText = Formatter.formatFileSize(this, ValueUtils.convertValue(appDetail.size, 0L));
        String intro = getString(R.string.download_info, sizeText, date);
        // addTask returns the task id; it is stored for later pause, resume and observer binding.
        appDetail.downloadId = DownloadFileManager.getInstance().addTask(appDetail.apk_url, fileName,
                TVGameManager.getSourceName(appDetail.gameType), appDetail.title, intro, false, appDetail.icon,
                downloadListener, ValueUtils.convertValue(appDetail.size, 0L), true);
        primaryButtonText.setText(R.string.download_pause);
        appDetail.setDownloadStatus(1);
        TVGameManager.getInstance().saveGameInfo(appDetail);
        downloadListener.setTaskId(appDetail.downloadId);
        // The target folder comes from the same getAvailablePath call with the same size as
        // isStorageAvailable, so it normally matches the folder the check approved.
        String filePath = StorageUtils.getAvailablePath(ValueUtils.convertValue(appDetail.size, 0L)) + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            updateProgress(99, 100);
        } else {
            updateProgress(0, 0);
        }

    }

    /**
     * Dots must be switched off before updateProgress, because updateProgress writes the bar and
     * percent only while dots are off. The saved sizes let the bar resume where it stopped.
     */
    private void resumeDownload() {
        Logger.logEnter();

        DownloadFileManager.getInstance().resumeTask(appDetail.downloadId, downloadListener);
        EventTracker.trackValueEvent010302(getResources().getString(R.string.download_resume));
        primaryButtonText.setText(R.string.download_pause);
        downloadProgressDrawable.setShowDots(false);
        appDetail.setDownloadStatus(1);
        downloadListener.setTaskId(appDetail.downloadId);
        updateProgress(appDetail.currentSize, appDetail.totalSize);
    }

    /**
     * Turning dots on freezes the bar and percent: later updateProgress calls only store sizes
     * until resumeDownload turns the dots off again.
     */
    private void pauseDownload() {
        Logger.logEnter();
        EventTracker.trackValueEvent010302(getResources().getString(R.string.download_pause));
        DownloadFileManager.getInstance().stopTask(appDetail.downloadId);
        downloadProgressText.setText("");
        primaryButtonText.setText(R.string.download_resume);
        downloadProgressDrawable.setShowDots(true);
        appDetail.setDownloadStatus(2);
    }

    /**
     * 处理下载结果
     */
    private void onDownloadResult(int result) {
        Logger.logEnter();
        // -1 means no toast; only a positive resource id is shown.
        int expToastId = -1;

        primaryButtonText.setEnabled(true);
        primaryButton.setEnabled(true);

        switch (result) {
            case 1:
                Logger.debug("AppDetailActivity", "RESULT_FAILED");
                expToastId = R.string.download_toast_failed;

                hideProgress();
                primaryButtonText.setText(R.string.download_start);
                appDetail.setDownloadStatus(4);
                break;
            case 2:
                Logger.debug("AppDetailActivity", "RESULT_PAUSE");
                expToastId = R.string.download_toast_paused;
                downloadProgressText.setText("");
                downloadProgressDrawable.setShowDots(true);
                primaryButtonText.setText(R.string.download_resume);
                appDetail.setDownloadStatus(2);
                break;
            case 0:
                Logger.debug("AppDetailActivity", "RESULT_SUCCESS");
                if (!appDetail.installed) {
                    primaryButtonText.setText(R.string.install_game);
                }
                appDetail.setDownloadStatus(3);
                hideProgress();
                // Type 100 takes the downloaded file name as the path. Type 102 takes the APK path
                // of a matching AppInfo row and keeps the old path when there is no row.
                if (appDetail.gameType == 100) {
                    // Type 100 installs from the downloaded file name. Type 102 prefers the APK
                    // path recorded for this package with type 102.
                    apkPath = DownloadFileManager.getInstance().getTaskByUrl(appDetail.apk_url).getFileName();
                } else if (appDetail.gameType == 102) {
                    List<AppInfo> infos = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
                            .where(AppInfoDao.Properties.packageName.eq(appDetail.package_name), AppInfoDao.Properties.gameType.eq(102))
                            .list();
                    if (infos.size() > 0) {
                        apkPath = infos.get(0).getApkPath();
                    }
                }

                break;
            case 4:
                Logger.debug("AppDetailActivity", "RESULT_FAILED_NO_NETWORK");
                expToastId = R.string.network_exception_tips;
                hideProgress();
                primaryButtonText.setText(R.string.download_start);
                appDetail.setDownloadStatus(4);
                break;
            case 3:
                Logger.debug("AppDetailActivity", "RESULT_FAILED_SDCARD");
                expToastId = R.string.download_toast_found_no_sdcard;

                hideProgress();
                primaryButtonText.setText(R.string.download_start);
                appDetail.setDownloadStatus(4);
                break;
            case 5:
                Logger.debug("AppDetailActivity", "RESULT_FAILED_SDCARD_INSUFFICIENT");
                expToastId = R.string.download_toast_no_space;
                hideProgress();
                primaryButtonText.setText(R.string.download_start);
                appDetail.setDownloadStatus(4);
                break;
            case 7:
                primaryButtonText.setText(R.string.installing);
                appDetail.setDownloadStatus(5);
                hideProgress();
                // As in the success case, the file name from the download record becomes the path
                // used for a later install.
                apkPath = DownloadFileManager.getInstance().getTaskByUrl(appDetail.apk_url).getFileName();
                break;
        }

        if (expToastId > 0) {
            TVToast.show(getString(expToastId), TVToast.Gravity.BOTTOM_SIDE, TVToast.AnimType.BOTTOM_IN_OUT);
        }
    }

    /**
     * The installed flag takes priority and shows "start" whatever the download status. Otherwise
     * each status sets the label and progress views. Status 1 also attaches the observer to the
     * known task id, so a page opened during a running download keeps receiving progress. Unknown
     * statuses change nothing.
     */
    private void refreshButtonState() {
        Logger.logEnter();
        if (appDetail.installed) {
            primaryButtonText.setText(R.string.start_game);
        } else {
            int state = appDetail.getDownloadStatus();
            switch (state) {
                case 3:
                    Logger.debug("AppDetailActivity", "Finished");
                    downloadProgressText.setVisibility(View.GONE);
                    downloadMask.setVisibility(View.GONE);
                    primaryButtonText.setText(R.string.install_game);
                    break;
                case 5:
                    downloadProgressText.setVisibility(View.GONE);
                    downloadMask.setVisibility(View.GONE);
                    primaryButtonText.setText(R.string.installing);
                    break;
                case 0:
                    Logger.debug("AppDetailActivity", "Idle");
                    primaryButtonText.setText(R.string.download_start);
                    downloadProgressText.setVisibility(View.GONE);
                    downloadMask.setVisibility(View.GONE);
                    break;
                case 1:
                    Logger.debug("AppDetailActivity", "InProgress");
                    // A running state without a download id cannot be tracked, so the button falls
                    // back to "start download".
                    if (appDetail.downloadId >= 0) {
                        long totalSize = appDetail.totalSize;
                        // Same fallback as in onProgress: appDetail.size read as kilobytes, never
                        // below the bytes already received.
                        if (totalSize <= 0) {
                            totalSize = ValueUtils.convertValue(appDetail.size, -1L);
                            if (totalSize > 0) {
                                totalSize = Math.max(totalSize * 1024L, appDetail.currentSize);
                            }
                        }

                        primaryButtonText.setText(R.string.download_pause);
                        downloadListener.setTaskId(appDetail.downloadId);
                        DownloadFileManager.getInstance().addListener(downloadListener);
                        updateProgress(appDetail.currentSize, totalSize);
                    } else {
                        Logger.error("AppDetailActivity", "InProgress - no download id, SHOULD never be here");
                        primaryButtonText.setText(R.string.download_start);
                    }
                    break;
                case 4:
                    Logger.debug("AppDetailActivity", "Failed");
                    primaryButtonText.setText(R.string.download_start);
                    downloadProgressText.setVisibility(View.GONE);
                    downloadMask.setVisibility(View.GONE);
                    break;
                case 2:
                    Logger.debug("AppDetailActivity", "Pause");
                    primaryButtonText.setText(R.string.download_resume);
                    if (appDetail.downloadId >= 0) {
                        long totalSize = appDetail.totalSize;
                        if (totalSize <= 0) {
                            totalSize = ValueUtils.convertValue(appDetail.size, -1L);
                            if (totalSize > 0) {
                                totalSize = Math.max(totalSize * 1024L, appDetail.currentSize);
                            }
                        }
                        // Called before the dots are turned on just below, so the bar and percent
                        // still show the paused position; the percent text is then cleared.
                        updateProgress(appDetail.currentSize, totalSize);
                    }
                    downloadProgressDrawable.setShowDots(true);
                    downloadProgressText.setText("");
                    break;
            }
        }

    }

    /**
     * The sizes are always stored in appDetail, so a later resume or refresh knows the position.
     * Percent is integer division, for example 512 of 2048 gives 25%, and a non-positive total
     * gives 0%. The first call that finds the text hidden fades in the text and the mask.
     */
    private void updateProgress(long currentSize, long totalSize) {

        Logger.logEnter();
        appDetail.totalSize = totalSize;
        appDetail.currentSize = currentSize;
        // While dots are shown, the paused look is kept and only the stored sizes change.
        if (!downloadProgressDrawable.isShowDots()) {
            downloadProgressDrawable.setProgress(currentSize, totalSize);
            downloadProgressDrawable.setShowDots(false);
            long percent = (totalSize > 0) ? currentSize * 100 / totalSize : 0;
            downloadProgressText.setText(percent + "%");
        }
        if (!downloadProgressText.isShown()) {
            downloadProgressText.setVisibility(View.VISIBLE);
            downloadMask.setVisibility(View.VISIBLE);
            downloadProgressText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sublayer_anim_in));
            downloadMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));

        }
    }

    /**
     * Does nothing when the progress text is already hidden. Otherwise both views start their out
     * animations and are then set to GONE.
     */
    private void hideProgress() {
        Logger.logEnter();
        if (downloadProgressText.getVisibility() == View.VISIBLE) {
            downloadProgressText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sublayer_anim_out));
            downloadMask.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
            downloadProgressText.setVisibility(View.GONE);
            downloadMask.setVisibility(View.GONE);
        }
    }

    /**
     * Screenshots are split on '|', and up to four go into the slots, each tagged with its index.
     * For example "a|b|c" fills slots 0 to 2 and hides slot 3. With more than four the method
     * returns once the slots are full, so the later ones appear only in the gallery. With none,
     * every slot is shrunk to zero size, made unfocusable and hidden so it takes no room.
     */
    private void showScreenshots(AppDetailInfo info) {
        Logger.logEnter();
        // A game without screenshots leaves none of the previous game's (the page may be reused).
        screenshots = null;
        if (!TextUtils.isEmpty(info.screen_shot)) {
            // The split keeps empty pieces between separators, and each one still takes a slot.
            screenshots = info.screen_shot.split("\\|");
        }
        if (screenshots != null) {
            int index = 0;

            for (String screenshot : screenshots) {
                if (index < snapshotIds.length) {
                    NetworkImageView image = (NetworkImageView) findViewById(snapshotIds[index]);
                    image.setTag(index++);
                    image.setVisibility(View.VISIBLE);
                    image.setDefaultImageResId(R.drawable.default_bg_logo);
                    image.setImageUrl(screenshot, TVGameApplication.imageLoader);
                } else {
                    return;
                }
            }
            // Slots past this game's screenshots are hidden again: a reused page may still show
            // the previous game's there.
            while (index < snapshotIds.length) {
                findViewById(snapshotIds[index++]).setVisibility(View.INVISIBLE);
            }
        } else {
            // Zero-size layout params take the slots out of the layout, not just out of sight.
            View view;
            for (int id : snapshotIds) {
                view = findViewById(id);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = 0;
                params.height = 0;
                view.setFocusable(false);
                view.setVisibility(View.INVISIBLE);
                rootLayout.updateViewLayout(view, params);
            }
        }
    }

    /**
     * A failed, empty or missing result leaves the recommendation section hidden. Otherwise the
     * divider and label are shown and up to five slots are filled. Each slot gets its icon, its
     * AppBaseInfo tag for openRelatedApp and a focus listener for the floating title.
     */
    public void showRecommend(GetRecommendTask.RecommendRes res) {
        if (res == null || !res.isOk() || res.data == null || res.data.length <= 0) {
            return;
        }
        findViewById(R.id.app_detail_line_2).setVisibility(View.VISIBLE);
        findViewById(R.id.app_detail_label_recommand).setVisibility(View.VISIBLE);
        int index = 0;

        for (final AppBaseInfo item : res.data) {
            if (index < recommendIds.length) {
                final View itemView = findViewById(recommendIds[index++]);
                itemView.setVisibility(View.VISIBLE);
                // Focus toggles the slot's shadow. The shared title label is moved to the focused
                // slot only after a delay, and losing focus hides it.
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(final View v, boolean hasFocus) {
                        View shadow = v.findViewById(R.id.app_detail_recommend_item_shadow);
                        if (shadow != null) {
                            shadow.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                        }
                        if (hasFocus) {
                            // After 300 ms the title is placed only if the slot still has focus,
                            // so moving quickly across slots does not flicker. Its x is the slot's
                            // left edge minus 20% of detail_size_186, and its y is the slot's
                            // bottom minus font_szie_34.
                            v.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (v.isFocused()) {
                                        int offset = (int) (TVGameApplication.getApplication().getResources()
                                                .getDimension(R.dimen.detail_size_186) * 0.2);
                                        recommendTitle.setX(itemView.getLeft() - offset);
                                        recommendTitle.setY(itemView.getBottom()
                                                - TVGameApplication.getApplication().getResources()
                                                        .getDimension(R.dimen.font_szie_34));
                                        recommendTitle.setText(item.getTitle());
                                        recommendTitle.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 300L);
                        } else {
                            recommendTitle.setVisibility(View.GONE);
                        }

                    }
                });
                NetworkImageView image = (NetworkImageView) itemView
                        .findViewById(R.id.app_detail_recommend_item_image);
                image.setDefaultImageResId(R.drawable.default_bg_logo);
                image.setImageUrl(item.icon, TVGameApplication.imageLoader);
                itemView.setTag(item);
            } else {
                return;
            }
        }
    }

    /**
     * Started only after the fade-in, so it needs appDetail.id. Errors are only logged and leave
     * the section hidden. releaseRequests detaches this listener, so no result arrives after the
     * page is released.
     */
    private void loadRecommend() {
        Logger.logEnter();
        recommendTask = new GetRecommendTask(appDetail.id, new HttpListener<GetRecommendTask.RecommendRes>() {

            @Override
            public void onError(HttpError error) {
                Logger.logEnter();
            }

            @Override
            public void onSuccess(GetRecommendTask.RecommendRes res) {
                Logger.logEnter();
                showRecommend(res);
            }
        });
        recommendTask.execute();
    }

    /**
     * Only events whose package matches ignoring case and whose game type matches are handled.
     * Status 2 marks the game installed, 3 returns to install and 101 rechecks the download.
     */
    @Override
    protected void handleInstallStatus(String packageName, int gameType, int status) {
        Logger.logEnter();
        super.handleInstallStatus(packageName, gameType, status);
        if (packageName != null && appDetail != null && packageName.equalsIgnoreCase(appDetail.package_name)
                && gameType == appDetail.gameType) {
            Logger.debug("AppDetailActivity", "game installed");
            // Marks the game installed and shows "start"; the download status is left as it was.
            if (status == 2) {
                appDetail.installed = true;
                hideProgress();
                primaryButtonText.setText(R.string.start_game);

            }
            // Status 3 returns the button to "install" and leaves the installed flag unchanged.
            if (status == 3) {
                hideProgress();
                primaryButtonText.setText(R.string.install_game);
                appDetail.setDownloadStatus(3);
            }

            // After status 101 the download record is read again. If its file is still present,
            // install is offered; otherwise the button goes back to "download".
            if (status == 101) {
                Logger.debug("AppDetailActivity", "game uninstalled");
                appDetail.installed = false;
                hideProgress();
                boolean isFileExist = false;
                Logger.debug("game uninstalled", appDetail.apk_url);

                if (!TextUtils.isEmpty(appDetail.apk_url)) {
                    Logger.debug("AppDetailActivity", "app url = " + appDetail.apk_url);
                    Download download = DownloadFileManager.getInstance().getTaskByUrl(appDetail.apk_url);
                    if (download != null) {

                        Logger.debug("AppDetailActivity", "inital download info, current size = " + appDetail.currentSize
                                + "; total size = " + appDetail.totalSize + "; download status = "
                                + appDetail.getDownloadStatus() + "; id = " + appDetail.downloadId);
                        Logger.debug("insertTask-getFileName", download.getUrl());
                        Logger.debug("insertTast-getPath", download.getPath());

                        // Either the finished file or the partial temp file counts as present.
                        if (new File(download.getPath()).exists() || new File(download.getTempPath()).exists()) {

                            isFileExist = true;
                        }

                        // Id and sizes are copied from the record. The status copied here is
                        // replaced just below by 3 or 0, depending on whether a file was found.
                        appDetail.downloadId = download.getId();
                        appDetail.setDownloadStatus(download.getStatus());
                        if (appDetail.downloadId >= 0) {
                            Long downloadSize = download.getCurrentSize();
                            appDetail.currentSize = downloadSize == null ? 0 : downloadSize;
                            downloadSize = download.getTotalSize();
                            appDetail.totalSize = downloadSize == null ? 0 : downloadSize;

                        }
                    }
                }

                if (isFileExist) {
                    primaryButtonText.setText(R.string.install_game);
                    appDetail.setDownloadStatus(3);

                } else {
                    primaryButtonText.setText(R.string.download_start);
                    appDetail.setDownloadStatus(0);
                }
            }
        }
    }

    /**
     * titleBar is null until initViews runs, so early gamepad updates skip the icon but are still
     * passed to the superclass.
     */
    @Override
    protected void onGamepadCountUpdated(int gamepadCount) {
        if (titleBar != null) {
            titleBar.refreshGamepadIcon(gamepadCount);
        }

        super.onGamepadCountUpdated(gamepadCount);
    }

    /**
     * Gallery adapter over the screenshots field; items are identified by their position. It is
     * installed only from showSnapshot, which is reachable only through visible screenshot slots,
     * and those exist only when screenshots is non-null.
     */
    private class SnapshotAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return screenshots.length;
        }

        @Override
        public Object getItem(int position) {

            // The item is simply its position; getView reads the URL from screenshots directly.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SnapshotHolder holder;
            // Views are recycled only when the convert view is a NetworkImageView, so reuse
            // depends on detail_snapshot_image having one as its root. Any other convert view
            // leads to a fresh inflate.
            if (convertView instanceof NetworkImageView) {
                holder = (SnapshotHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(AppDetailActivity.this).inflate(R.layout.detail_snapshot_image,
                        null);
                holder = new SnapshotHolder();
                holder.image = (NetworkImageView) convertView.findViewById(R.id.app_detail_gallery_snapshot);
                holder.image.setDefaultImageResId(R.drawable.default_bg_logo);
                convertView.setTag(holder);
            }
            // The image URL is set on every bind, so a recycled view shows the image for its new
            // position.
            holder.image.setImageUrl(screenshots[position], TVGameApplication.imageLoader);
            return convertView;
        }

        /**
         * Holds the image view and is stored in the row's tag, so recycling skips another
         * findViewById.
         */
        private class SnapshotHolder {

            NetworkImageView image;
        }
    }

}
