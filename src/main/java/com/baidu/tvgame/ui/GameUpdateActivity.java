/*
 * Lists games that have updates in a gallery and, for the selected game, drives its download and
 * install buttons from the status of a matching download task. loadItems rebuilds two parallel
 * caches: the "update" download tasks from DownloadFileManager and the game list from
 * TVGameManager. It then refreshes the single adapter, which reads the game list straight from the
 * activity field. The anonymous downloadObserver is registered in onCreate and removed in
 * onDestroy. It moves each callback onto the UI thread, rewrites the cached task status and calls
 * applyStatus to redraw the buttons. Button clicks read that same cached status to choose between
 * pausing, installing, queueing, ignoring or deleting.
 */
package com.baidu.tvgame.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.ui.utils.MetroDialog;
import com.baidu.tvgame.ui.utils.TVToast;
import com.baidu.tvgame.ui.widget.GalleryLayout;

import java.util.List;

/**
 * Supplies the items, labels and button actions for the gallery screen by overriding the hooks of
 * SimpleGalleryActivity. A gallery position is always used as an index into appInfos.
 */
public class GameUpdateActivity extends SimpleGalleryActivity {

    /**
     * Stays null until the first loadItems, so getCount reports 0 before then. Positions in the
     * gallery index this list directly.
     */
    private List<AppInfo> appInfos = null;
    /**
     * The status field of each cached task is overwritten locally with the item status codes that
     * applyStatus understands (0, 1, 2, 3, 4, 5), not only with values from the manager.
     */
    private List<Download> downloadTasks;

    /**
     * Built once in createAdapter and shared by loadItems, the description code and the delayed
     * refreshes.
     */
    private GalleryAdapter updateAdapter;
    /**
     * Id of the last task deleted through the second button; starts at 0. onProgress drops any
     * report that carries this id.
     */
    private long removedId;

    private AppInfoDao appInfoDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only to save a game's ignored version code when the user confirms ignoring an
        // update.
        appInfoDao = DatabaseManager.getInstance().getSession().getAppInfoDao();

        // The icon is set only when the view really is an ImageView, so a layout with a different
        // view type does not throw on the cast.
        View empty = findViewById(R.id.empty_page_image);
        if (empty instanceof ImageView) {
            ((ImageView) empty).setImageResource(R.drawable.pic_update);
        }

        setShowLabel(true);

        // Adding the listener here must be paired with the removal in onDestroy, because the
        // anonymous observer holds a reference to this activity.
        DownloadFileManager.getInstance().addListener(downloadObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadFileManager.getInstance().removeListener(downloadObserver);
    }

    @Override
    protected void onResume() {
        Log.i("tag", "==== onresume");
        // Runs before super.onResume, so both caches are fresh by the time the base class resumes.
        loadItems();
        super.onResume();
    }

    @Override
    protected void loadItems() {

        Log.i("tag", "GameUpdateActivity loadData");
        // The old list is emptied first; the cache is then replaced by the list from
        // cleanAndGetTasks, which is extended in place, so that list must be mutable.
        if (downloadTasks != null)
            downloadTasks.clear();

        downloadTasks = DownloadFileManager.getInstance().cleanAndGetTasks(this, "update");
        downloadTasks.addAll(DownloadFileManager.getInstance().getTasksByType("update"));

        TVGameManager.getInstance().commitDownloadTimes();

        // The adapter reads this field directly, so assigning it is enough for the notify below to
        // show the new games.
        appInfos = TVGameManager.getInstance().getGameList();

        // Needs updateAdapter, which only createAdapter sets.
        updateAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemFocusChanged(int position, View v, boolean hasFocus) {
        if (hasFocus) {
            // Throws if position is past the end of appInfos; the focus position comes from the
            // gallery that getCount sizes.
            AppInfo appInfo = appInfos.get(position);
            Download task = null;
            long downloaded = 0;
            long total = 0;
            int status = 0;
            // A task matches when its url ends with the app's download url. There is no break,
            // so the last match sets the status.
            for (Download download : downloadTasks) {
                if (download.getUrl().endsWith(appInfo.getDownloadUrl())) {
                    task = download;
                    downloaded = task.getCurrentSize() == null ? 0 : task.getCurrentSize();
                    total = task.getTotalSize() == null ? 0 : task.getTotalSize();
                    status = task.getStatus();
                    showProgress(downloaded, total);

                }
            }
            // With no matching task the status stays 0, which shows the update and ignore buttons.
            applyStatus(status, position);
        }

    }

    @Override
    protected GalleryLayout.GalleryAdapter createAdapter() {
        // Lazy creation keeps one instance, so repeated calls from the base class return the
        // adapter that loadItems notifies.
        if (updateAdapter == null)
            updateAdapter = new GalleryAdapter();
        return updateAdapter;
    }

    public class GalleryAdapter extends ItemAdapter {

        public GalleryAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the gallery can lay out before loadItems has run.
            return appInfos == null ? 0 : appInfos.size();
        }

        @Override
        public boolean isItemEnabled(int position) {
            return true;
        }

        public AppInfo getAppInfo(int position) {

            return appInfos.get(position);
        }

        @Override
        public CharSequence getLabel(int position) {
            return appInfos.get(position).getAppName();
        }

        @Override
        protected String getImageUrl(int position) {
            // A position past the end returns null instead of throwing, which covers a gallery
            // still drawing a position that was just removed.
            if (position < appInfos.size())
                return appInfos.get(position).getCoverImage();
            else
                return null;

        }

        @Override
        protected String getDescription(int position) {
            String currentVersion = "--";
            String newVersion = "--";
            // Goes through the outer updateAdapter field, which is this same instance once
            // createAdapter has run.
            AppInfo appInfo = updateAdapter.getAppInfo(position);
            // Both texts stay "--" unless the installed and the newest version codes are both set.
            // Then the first reads as version name plus "(version code)" and the second as the
            // newest version name plus "(its version code)".
            if (appInfo.getVersionCode() != null && appInfo.getLastVersionCode() != null) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(appInfo.getVersionName());
                try {
                    buffer.append("(");
                    buffer.append(appInfo.getVersionCode());
                    buffer.append(")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentVersion = buffer.toString();
                // The buffer is cleared and reused to build the second version string.
                buffer.delete(0, buffer.length());
                newVersion = buffer.append(appInfo.getLastVersionName()).append("(").append(appInfo.getLastVersionCode())
                        .append(")").toString();

            }
            // Formats the new size as a byte count, for example 2048 as about "2.00 KB".
            String storageSize = Formatter.formatFileSize(GameUpdateActivity.this, appInfo.getNewSize());
            // update_info takes the current version, the new version and the size, in that order.
            // Its HTML is parsed and then flattened back to plain text by toString.
            return Html.fromHtml(getString(R.string.update_info, currentVersion, newVersion, storageSize)).toString();
        }
    }

    /**
     * One observer serves every update task; each callback compares task ids against the cached
     * list rather than trusting which item is selected.
     */
    private DownloadFileManager.TaskObserver downloadObserver = new DownloadFileManager.TaskObserver(-1) {

        @Override
        public void onProgress(final long taskId, final long totalBytes, final long downloadedBytes) {
            // Progress of a task that was just removed is ignored.
            if (removedId != taskId) {
                // The cached lists and the views are only touched inside this posted Runnable, on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (downloadTasks != null) {
                                for (Download download : downloadTasks) {
                                    if (download.getId() == taskId) {
                                        // The manager reports (task, total, downloaded): the
                                        // downloaded bytes are kept on the cached task.
                                        download.setCurrentSize(downloadedBytes);
                                        break;
                                    }

                                }

                                // The selected game is looked up again on every report, because
                                // the selection may have moved since the download started.
                                AppInfo appInfo = appInfos.get(gallery.getSelectedPosition());
                                Download task = null;
                                // The last task whose url equals the app url, ignoring case, wins.
                                for (Download download : downloadTasks) {
                                    if (appInfo.getDownloadUrl().equalsIgnoreCase(download.getUrl())) {
                                        task = download;
                                    }
                                }
                                // Only the selected game's progress bar moves; progress for other
                                // games is stored on their cached task and shown when they get
                                // focus.
                                if (task != null && taskId == (task.getId())) {
                                    // Update download progress of the selected item.
                                    if (!progressDrawable.isShowDots()) {
                                        // Skipped while the dots are showing; applyStatus turns
                                        // them on for statuses 2 and 4 and off for 1.
                                        updateProgress(downloadedBytes, totalBytes);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Any exception, such as a stale selected position, is printed and
                            // swallowed so a late callback cannot crash the screen.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onStart(final long taskId) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The gallery lists the apps, so the bound check keeps get() below in range.
                    if (downloadTasks != null
                            && gallery.getSelectedPosition() < appInfos.size()) {
                        // Compared without case against each task url below, unlike the endsWith
                        // match used on focus.
                        String selectedUrl = appInfos.get(gallery.getSelectedPosition()).getDownloadUrl();
                        for (Download download : downloadTasks) {
                            if (download.getId() == taskId) {
                                // Marks every matching task as downloading (1). The buttons only
                                // change if it is the selected item's task, found by its url.
                                download.setStatus(1);
                                if (download.getUrl().equalsIgnoreCase(selectedUrl)) {
                                    applyStatus(1, gallery.getSelectedPosition());
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onFinish(final long taskId, final int status) {

            // Raw finish statuses are mapped twice: once into the cached task here, and once into
            // the buttons by handleFinishStatus.
            Log.i("tag", "onFinish");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadTasks != null) {
                        for (Download download : downloadTasks) {
                            if (download.getId() == taskId) {
                                // The stored status doubles as the item's status code for
                                // applyStatus and the button handlers: 7 becomes 5, 0 becomes 3, 2
                                // stays 2, any other status becomes 4.
                                if (status == 7) {
                                    download.setStatus(5);
                                } else if (status == 0) {
                                    download.setStatus(3);
                                } else if (status == 2) {
                                    download.setStatus(2);
                                } else {
                                    download.setStatus(4);
                                }
                                break;
                            }
                        }

                        // Guards the selected-position lookup against an empty game list, for
                        // example after the last game was removed.
                        if (appInfos != null && appInfos.size() > 0) {
                            AppInfo appInfo = appInfos.get(gallery.getSelectedPosition());
                            Download task = null;
                            for (Download download : downloadTasks) {
                                if (appInfo.getDownloadUrl().equalsIgnoreCase(download.getUrl())) {
                                    task = download;
                                }
                            }

                            if (task != null && taskId == (task.getId())) {
                                // Toasts and button changes happen only when the finished task
                                // belongs to the selected game; other tasks just keep their new
                                // cached status.
                                handleFinishStatus(status);
                            }
                        }

                    }
                }
            });
        }

    };

    /**
     * Turns a raw finish status into an item status for the buttons and shows a toast for some
     * errors. For example, raw 0 applies 3 (install), raw 7 applies 5 (installing), and raw 4
     * shows the network toast then applies 2. Raw 3 and 5 show the storage toasts and also apply
     * 2, as does any other value.
     */
    private void handleFinishStatus(int status) {
        Logger.logEnter();
        // The default of 2 redraws the download and cancel buttons, which applyStatus also uses
        // for 4, so it matches the 4 that onFinish stores for unknown statuses.
        int newStatus = 2;
        switch (status) {
        case 0:
            newStatus = 3;
            break;
        case 4:
            TVToast.show(getString(R.string.network_exception_tips),
                    TVToast.Gravity.BOTTOM_SIDE,
                    TVToast.AnimType.BOTTOM_IN_OUT);
            break;
        case 3:
            TVToast.show(
                    getString(R.string.download_toast_found_no_sdcard),
                    TVToast.Gravity.BOTTOM_SIDE,
                    TVToast.AnimType.BOTTOM_IN_OUT);
            break;
        case 5:
            TVToast.show(getString(R.string.download_toast_no_space),
                    TVToast.Gravity.BOTTOM_SIDE,
                    TVToast.AnimType.BOTTOM_IN_OUT);
            break;
        case 7:
            newStatus = 5;
            break;
        default:
            break;
        }

        Log.i("tag", "the finish status is = " + newStatus);
        applyStatus(newStatus, gallery.getSelectedPosition());
    }

    // Updates the buttons and the progress display for a download status code.
    private void applyStatus(int status, int pos) {
        if (status == 3) {
            // Show install button.
            showFirstButton(getString(R.string.download_manager_install));
            hideSecondButton();
            hideProgress();
        } else if (status == 1) {
            // Show pause and cancel buttons.
            showFirstButton(getString(R.string.download_manager_pause));
            showSecondButton(getString(R.string.download_manager_cancel));
            // Update download progress.
            long downloaded = 0, total = 0;
            // The progress shown comes from the last cached task whose url ends with the app's
            // url; with no match it shows 0 of 0.
            AppInfo appInfo = appInfos.get(pos);
            for (Download download : downloadTasks) {
                if (download.getUrl().endsWith(appInfo.getDownloadUrl())) {
                    downloaded = download.getCurrentSize() == null ? 0 : download.getCurrentSize();
                    total = download.getTotalSize() == null ? 0 : download.getTotalSize();
                }
            }
            // Dots off lets onProgress update the bar again for this item.
            progressDrawable.setShowDots(false);
            showProgress(downloaded, total);
        } else if (status == 4 || status == 2) {
            // Show download , cancel buttons.
            showFirstButton(getString(R.string.download_manager_download));
            showSecondButton(getString(R.string.download_manager_cancel));
            // Dots on makes onProgress stop moving the bar until a status of 1 is applied.
            progressDrawable.setShowDots(true);
            showIndeterminateProgress();
        } else if (status == 0) {
            // Show update and ignore buttons.
            showFirstButton(getString(R.string.gameupdate_update));
            showSecondButton(getString(R.string.gameupdate_ignore));
        } else if (status == 5) {
            showFirstButton(getString(R.string.installing));
            hideSecondButton();
            hideProgress();
        }
    }

    @Override
    protected void firstButtonClicked(int pos) {
        Log.i("tag", "onFirstButtonClick");

        // The status read below is the cached one, which the observer callbacks and earlier clicks
        // may have rewritten.
        AppInfo appInfo = appInfos.get(pos);
        Download task = null;
        int status = 0;
        for (Download download : downloadTasks) {
            if (download.getUrl().equalsIgnoreCase(appInfo.getDownloadUrl())) {
                task = download;
                status = task.getStatus();
            }
        }

        // The status picks the action. 0 with a task stops it and marks it 1, 1 pauses and
        // marks it 2, and 3 checks the install. No task, or any status but 5, queues a new
        // download. A status of 5 does nothing.
        if (task != null && status == 0) {

            DownloadFileManager.getInstance().stopTask(task.getId());
            task.setStatus(1);
            applyStatus(1, pos);

        } else if (task != null && status == 1) {
            // pause apk file download.
            DownloadFileManager.getInstance().stopTask(task.getId());
            // Update the download button.
            task.setStatus(2);
            applyStatus(2, pos);
        } else if (task != null && status == 3) {
            // Install apk file.
            if (ValueUtils.installApk(this, task.getPath())) {
                showFirstButton(getString(R.string.installing));
            }

        } else if (task == null || status != 5) {
            // The file name joins the app name and package, for example "Foo" and "com.x" give
            // "Foo_com.x.apk".
            String fileName = appInfo.getAppName() + "_" + appInfo.getPackageName() + ".apk";
            // The "update" type is the one loadItems and the refresh below read back, so the new
            // task enters this screen's cache.
            DownloadFileManager.getInstance().addTask(appInfo.getDownloadUrl(),
                    fileName,
                    "update",
                    appInfo.getAppName(),
                    null,
                    false,
                    appInfo.getCoverImage(),
                    downloadObserver,
                    appInfo.getNewSize(),
                    true
                    );
            if (downloadTasks != null) {
                downloadTasks.clear();
            }
            // The cache is rebuilt right away so that later clicks and callbacks can find the new
            // task by url and id.
            downloadTasks = DownloadFileManager.getInstance().cleanAndGetTasks(this, "update");
            downloadTasks.addAll(DownloadFileManager.getInstance().getTasksByType("update"));

            // Begin to add download task to download manager.
            applyStatus(1, pos);
        }
    }

    @Override
    protected void secondButtonClicked(final int pos) {
        AppInfo appInfo = appInfos.get(pos);
        Download task = null;
        int status = 0;
        for (Download download : downloadTasks) {
            if (download.getUrl().equalsIgnoreCase(appInfo.getDownloadUrl())) {
                task = download;
                status = task.getStatus();
            }
        }
        // A status of 0 means no task matched or none has started. Here the button asks before
        // dropping the update entry. Otherwise it deletes the download.
        if (status == 0) {
            if (0 == 0) {
                // The cast needs the root of common_dialog_text to be a TextView.
                View content = View.inflate(this, R.layout.common_dialog_text, null);
                TextView textView = (TextView) content;
                textView.setText(getString(R.string.cancel_update_confirm_tips));

                // Sized from dimension resources; only the right button changes data, and it runs
                // only after the user confirms.
                MetroDialog.create(
                        this,
                        content,
                        getResources().getDimensionPixelSize(R.dimen.dialog_size_540),
                        getResources().getDimensionPixelSize(R.dimen.dialog_size_348))
                        .setLeftButton(getString(R.string.common_cancel_label), null)
                        .setRightButton(getString(R.string.common_ok_label), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                {
                                    // The newest version code becomes the ignored one, which
                                    // drops the game from the update list and keeps its row.
                                    appInfo.setLastIgnoreVersionCode(appInfo.getLastVersionCode());
                                    appInfoDao.update(appInfo);
                                    // The game is removed only from the in-memory list; the saved
                                    // row stays, with its ignored version code.
                                    appInfos.remove(pos);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateAdapter.notifyDataSetChanged();
                                        }
                                    }, 200);
                                }
                            }
                        }).show();
            }
        } else {
            // Stop and remove the apk download task.
            removedId = task.getId();
            // removedId is set before the delete so that progress still reported for this id is
            // dropped. The game then leaves the gallery list as well.
            DownloadFileManager.getInstance().deleteTask(task.getId(), false);
            appInfos.remove(pos);
        }
        // Runs on both paths. On the dialog path nothing has changed yet, so this refresh redraws
        // the same list and the confirm handler posts its own.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAdapter.notifyDataSetChanged();
            }
        }, 200);
    }

    @Override
    protected void handleInstallStatus(String packageName, int gameType, int status) {
        // After the base class handles the install event, loadItems rebuilds both caches so
        // finished installs and their tasks show their new state.
        super.handleInstallStatus(packageName, gameType, status);

        loadItems();
    }
}
