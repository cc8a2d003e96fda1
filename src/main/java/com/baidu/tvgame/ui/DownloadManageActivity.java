/*
 * Lists the game download tasks held by the download manager in a gallery, and drives two buttons
 * and a progress view from each task's status. The items come from loadItems and are shared by the
 * adapter, the button handlers and a task observer that is registered in onCreate and removed in
 * onDestroy. Each observer callback posts its work to the UI thread, updates the matching item,
 * and refreshes the buttons or progress only when that task is the selected one. The first button
 * installs, pauses or resumes. The second asks for confirmation before deleting. Install and
 * storage events reload the list.
 */
package com.baidu.tvgame.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.ui.utils.MetroDialog;
import com.baidu.tvgame.ui.utils.TVToast;
import com.baidu.tvgame.ui.widget.GalleryLayout;

import java.util.List;

/**
 * 下载管理界面
 */
public class DownloadManageActivity extends SimpleGalleryActivity {

    /**
     * Gates the flow logging in handleInstallStatus and is read once, at class load, from the QA
     * configuration.
     */
    private static final boolean debugEnabled = QAConfig.enabled;

    /**
     * Tasks shown by the gallery, indexed by gallery position. The list is replaced on every
     * loadItems call and changed in place by the observer and the button handlers, so positions
     * must stay in step with what the adapter reports.
     */
    private List<Download> downloadItems;

    private DownloadAdapter downloadAdapter;

    /**
     * Text view shared by every confirmation dialog of the second button. It is inflated on first
     * use and given new text before each dialog.
     */
    private View dialogView;

    /**
     * 下载任务监听
     */
    private DownloadFileManager.TaskObserver downloadCallback
        = new DownloadFileManager.TaskObserver(-1) {

            @Override
            public void onProgress(final long taskId,
                    final long totalSize, final long downloadedSize) {
                // Callbacks can arrive off the UI thread, so each one posts its work with
                // runOnUiThread before it touches the list or any view.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Returns early when the list is not loaded or the selection points past
                        // its end, for example just after an item was removed, so the get call
                        // below cannot go out of range.
                        if (downloadItems == null
                            || gallery.getSelectedPosition() >= downloadItems
                                .size()) {
                            return;
                        }
                        for (Download item : downloadItems) {
                            if (item.getId() == taskId) {
                                // The manager reports (task, total, downloaded): the downloaded
                                // bytes are kept on the item, the bar gets both.
                                item.setCurrentSize(downloadedSize);
                                break;
                            }
                        }
                        // The progress view is refreshed only for the selected task and only while
                        // it is downloading (status 1). Other tasks just keep their byte count
                        // until they gain focus.
                        if (taskId == downloadItems.get(gallery.getSelectedPosition())
                                .getId()) {
                            if (downloadItems.get(gallery
                                    .getSelectedPosition()).getStatus() == 1) {
                                updateProgress(downloadedSize, totalSize); // 刷新进度
                            }
                        }
                    }
                });
            }

            @Override
            public void onStart(final long taskId) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (downloadItems == null
                            || gallery.getSelectedPosition() >= downloadItems
                                .size()) {
                            return;
                        }
                        // Marks every item with this id as downloading. Unlike the other callbacks
                        // there is no break here, so duplicate ids are all updated.
                        for (Download item : downloadItems) {
                            if (item.getId() == taskId) {
                                item.setStatus(1);
                            }
                        }
                        if (taskId == downloadItems.get(
                                gallery.getSelectedPosition()).getId()) {
                            updateButtons(1, gallery.getSelectedPosition());
                        }
                    }
                });
            }

            @Override
            public void onFinish(final long taskId, final int result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (downloadItems == null
                            || gallery.getSelectedPosition() >= downloadItems
                                .size()) {
                            return;
                        }
                        for (Download item : downloadItems) {
                            if (item.getId() == taskId) {
                                // Maps the finish result to an item status. 7 becomes 5
                                // (installing), 0 (success) becomes 3, 2 (pause) stays 2, and
                                // every other code, including 6, becomes 4.
                                if (result == 7) {
                                    item.setStatus(5);
                                } else if (result == 0) {
                                    item.setStatus(3);
                                } else if (result == 2) {
                                    item.setStatus(2);
                                } else if (result == 6) {
                                    item.setStatus(4);
                                } else {
                                    item.setStatus(4);
                                }
                                break;
                            }
                        }
                        if (taskId == downloadItems.get(
                                gallery.getSelectedPosition()).getId()) {
                            // For the selected task, the same result also drives the toasts and
                            // the buttons through handleDownloadResult.
                            handleDownloadResult(result);
                        }
                    }
                });
            }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View emptyView = findViewById(R.id.empty_page_image);
        if (emptyView instanceof ImageView) {
            ((ImageView) emptyView).setImageResource(R.drawable.pic_download);
        }
        // Registers the observer so that progress, start and finish events reach this screen.
        // onDestroy removes it again.
        DownloadFileManager.getInstance().addListener(downloadCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadFileManager.getInstance().removeListener(downloadCallback);
    }

    @Override
    protected void reload() {
        super.reload();
    }
    
    @Override
    protected void loadItems() {
        // Clears the old list, then replaces it with the manager's current task list and appends
        // the refreshed tasks. An empty result is tracked as none and anything else as normal.
        // handleInstallStatus also calls this method.
        if (downloadItems != null) {
            downloadItems.clear();
        }
        downloadItems = DownloadFileManager.getInstance().getTvGameTasks();
        downloadItems.addAll(DownloadFileManager.getInstance().refreshTvGameTasks());
        if (downloadItems.size() == 0){
            EventTracker.trackValueEvent010403("none");
        } else {
            EventTracker.trackValueEvent010403("normal");
        }
    }

    @Override
    public void onItemFocusChanged(int position, View itemView,
            boolean hasFocus) {
        if (hasFocus) {
            // Only the gaining side of a focus change updates the buttons, using the stored status
            // of the focused task.
            updateButtons(downloadItems.get(position).getStatus(), position);
        }
    }


    /**
     * 创建Adapter
     */
    @Override
    protected GalleryLayout.GalleryAdapter createAdapter() {
        // The adapter is created once and reused, so handleInstallStatus and showConfirmDialog
        // notify the same instance the gallery holds.
        if (downloadAdapter == null) {
            downloadAdapter = new DownloadAdapter();
        }
        return downloadAdapter;
    }

    @Override
    protected void handleInstallStatus(String packageName, int gameType,
            int status) {
        if (debugEnabled) {
            Logger.logFlow();
        }
        super.handleInstallStatus(packageName, gameType, status);
        // After the base handling, the list is rebuilt and the adapter notified so that the
        // install change shows up in the items.
        loadItems();
        // update list
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 下载适配器
     */
    public class DownloadAdapter extends ItemAdapter {
        @Override
        public int getCount() {
            // Reports zero items before the first load, so the gallery can bind before any data
            // arrives.
            return downloadItems == null ? 0 : downloadItems.size();
        }

        @Override
        public CharSequence getLabel(int position) {
            // The label shown is the task's title.
            return downloadItems.get(position).getTitle();
        }

        @Override
        protected String getImageUrl(int position) {
            // The image URL is the task's cover icon URL.
            return downloadItems.get(position).getCoverIconUrl();
        }

        @Override
        protected String getDescription(int position) {
            // Guards the index and a missing description. The description is treated as HTML and
            // reduced to plain text, and an empty string is returned when any check fails.
            if (position >= 0 && downloadItems != null
                    && downloadItems.size() > position
                    && downloadItems.get(position).getDescription() != null) {
                return Html.fromHtml(
                        downloadItems.get(position).getDescription())
                        .toString();
            }
            return "";
        }
    }

    /**
     * Offered when a resume finds no room. The message depends on whether an SD card is mounted.
     * Retry runs firstButtonClicked again for the same position, which can open this dialog again.
     * The cancel listener does nothing of its own.
     */
    private void showStorageInsufficientDialog(final int position) {
        int confirmWidth = TVGameApplication.getApplication().getResources()
                .getDimensionPixelSize(R.dimen.dialog_size_700);
        int confirmHeight = TVGameApplication.getApplication().getResources()
                .getDimensionPixelSize(R.dimen.dialog_size_540);
        View dialogView = View.inflate(TVGameApplication.getApplication(),
                R.layout.common_dialog_text, null);

        if (!StorageUtils.isSdCardMounted()) {
            ((TextView) dialogView).setText(getResources().getString(
                    R.string.storage_insufficient_nosdcard));
        } else {
            ((TextView) dialogView).setText(getResources().getString(
                    R.string.storage_insufficient_hassdcard));
        }

        MetroDialog.create(DownloadManageActivity.this, dialogView, confirmWidth,
                confirmHeight).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton(getResources().getString(R.string.storage_dialog_retry),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstButtonClicked(position);
                    }
                })
                .setRightButton(getResources().getString(R.string.storage_dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                    }
                })
                .show();
    }
    
    private boolean resumeTask(int position) {
        // Asks the manager to resume the task, with the shared observer attached, and reports
        // whether the request was accepted.
        long result = DownloadFileManager.getInstance().resumeTask(downloadItems
                .get(position).getId(), downloadCallback);
        // Any result other than -250000L (no room) counts as running.
        return result != -250000L;
    }
    
    /**
     * first button event method
     */
    @Override
    protected void firstButtonClicked(int position) {
        // Acts on the item's current status. Status 3 installs the stored file and shows
        // installing, or shows the install label again if the call fails. Status 1 or 0 stops the
        // task and shows it as paused. Any other status except 5 tries to resume and falls back to
        // the storage dialog. Status 5 does nothing.
        if (downloadItems.get(position).getStatus() == 3) {
            if (ValueUtils.installApk(this, downloadItems.get(position).getPath())) {
                showFirstButton(getString(R.string.installing));
            } else {
                showFirstButton(getString(R.string.download_manager_install));
            }
        } else if (downloadItems.get(position).getStatus() == 1
                || downloadItems.get(position).getStatus() == 0) {
            // pause
            DownloadFileManager.getInstance().stopTask(
                    downloadItems.get(position).getId());
            // The status is set locally at once rather than waiting for an observer callback, so
            // the buttons switch immediately.
            downloadItems.get(position)
                    .setStatus(2);
            updateButtons(2, position);
        } else if (downloadItems.get(position).getStatus() != 5) {
            if (resumeTask(position)) {
                // resume
                DownloadFileManager.getInstance().resumeTask(
                        downloadItems.get(position).getId(),
                        downloadCallback);

                downloadItems.get(position)
                        .setStatus(1);
                updateButtons(1, position);
            } else {
                // resume failed
                showStorageInsufficientDialog(position);
            }
        }
    }

    private void handleDownloadResult(int result) {
        Logger.logEnter();
        // Starts from 2, so results that only show a toast (3, 4, 5), a pause (2) or an unknown
        // code all leave the buttons in the paused-or-failed state.
        int newStatus = 2;
        switch (result) {
            case 0:
                Logger.debug("DownloadManageActivity", "RESULT_SUCCESS");
                newStatus = 3;
                break;
            case 1:
                Logger.debug("DownloadManageActivity", "RESULT_FAILED");
                newStatus = 4;
                break;
            case 6:
                Logger.debug("DownloadManageActivity", "RESULT_SDCARD_REMOVED");
                TVToast.show(getString(R.string.download_toast_sdcard_removed),
                        TVToast.Gravity.BOTTOM_SIDE,
                        TVToast.AnimType.BOTTOM_IN_OUT);
                newStatus = 4;
                break;
            case 3:
                Logger.debug("DownloadManageActivity", "RESULT_FAILED_SDCARD");
                TVToast.show(getString(R.string.download_toast_found_no_sdcard),
                        TVToast.Gravity.BOTTOM_SIDE,
                        TVToast.AnimType.BOTTOM_IN_OUT);
                break;
            case 4:
                Logger.debug("DownloadManageActivity", "RESULT_FAILED_NO_NETWORK");
                TVToast.show(getString(R.string.network_exception_tips),
                        TVToast.Gravity.BOTTOM_SIDE,
                        TVToast.AnimType.BOTTOM_IN_OUT);
                break;
            case 5:
                Logger.debug("DownloadManageActivity", "RESULT_FAILED_SDCARD");
                TVToast.show(getString(R.string.download_toast_no_space),
                        TVToast.Gravity.BOTTOM_SIDE,
                        TVToast.AnimType.BOTTOM_IN_OUT);
                break;
            case 2:
                Logger.debug("DownloadManageActivity", "RESULT_PAUSE");
                break;
            case 7:
                newStatus = 5;
                break;
            default:
                Logger.error("DownloadManageActivity", "onDownloadEnd default");
                break;
        }
        // Applies to the current selection, which onFinish has already checked against the
        // finished task id.
        updateButtons(newStatus, gallery.getSelectedPosition());
    }

    // status: 3 downloaded, 1/0 downloading, 2/4 paused or failed, 5 installing
    private void updateButtons(int status, int position) {
        // Each branch sets both button labels and the progress mode. A status outside 0 to 5
        // leaves the views as they were.
        if (status == 3) {
            showFirstButton(getString(R.string.download_manager_install));
            showSecondButton(getString(R.string.download_manager_uninstall));
            hideProgress();
        } else if (status == 1 || status == 0) {
            showFirstButton(getString(R.string.download_manager_pause));
            showSecondButton(getString(R.string.download_manager_cancel));

            // Null sizes count as zero, so a task with no known size yet shows 0 of 0.
            long downloadedBytes = downloadItems.get(position).getCurrentSize() == null ? 0
                    : downloadItems.get(position).getCurrentSize();
            long totalBytes = downloadItems.get(position)
                    .getTotalSize() == null ? 0 : downloadItems.get(
                    position).getTotalSize();
            
            // Dots are off for real byte progress and on for the indeterminate view used for
            // paused or failed tasks below.
            progressDrawable.setShowDots(false);
            showProgress(downloadedBytes, totalBytes);
        } else if (status == 2
                || status == 4) {
            showFirstButton(getString(R.string.download_manager_download));
            showSecondButton(getString(R.string.download_manager_cancel));
            progressDrawable.setShowDots(true);
            showIndeterminateProgress();
        } else if (status == 5) {
            showFirstButton(getString(R.string.installing));
            showSecondButton(getString(R.string.download_manager_uninstall));
            hideProgress();
        } 
    }

    /**
     * Shows the shared dialogView with cancel and OK. OK deletes the task, passing isInstalled
     * through to the manager, and removes the item at the position captured when the dialog
     * opened.
     */
    private void showConfirmDialog(final boolean isInstalled, final long taskId, final int position) {
        int confirmWidth = getResources().getDimensionPixelSize(R.dimen.dialog_size_540);
        int confirmHeight = getResources().getDimensionPixelSize(R.dimen.dialog_size_348);
        MetroDialog.create(DownloadManageActivity.this, dialogView, confirmWidth,
                confirmHeight).setLeftButton(getString(R.string.common_cancel_label), null)
        .setRightButton(getString(R.string.common_ok_label), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadFileManager.getInstance().deleteTask(taskId, isInstalled);
                // Removal shifts later items down by one, so the adapter is notified straight away
                // to keep the gallery positions consistent.
                downloadItems.remove(position);
                downloadAdapter.notifyDataSetChanged();
            }
        }).show();
    }
    
    /**
     * second button click event method
     */
    @Override
    protected void secondButtonClicked(final int position) {
        // Ignores out-of-range positions and tasks without an id. Status 3 asks about uninstalling
        // and later passes true to the delete call. Any other status asks about cancelling the
        // download and passes false.
        if (position >= 0 && downloadItems != null
                && downloadItems.size() > position) {
            final Long taskId = downloadItems.get(position).getId();
            if (taskId != null) {
                // Inflated once with the activity context and then reused; its text is set before
                // each dialog.
                if (dialogView == null) {
                    dialogView = View.inflate(DownloadManageActivity.this,
                            R.layout.common_dialog_text, null);
                }
                if (downloadItems.get(position).getStatus() == 3) {
                    ((TextView) dialogView).setText(getString(R.string.uninstall_download_confirm_tips));
                    showConfirmDialog(true, taskId, position);
                } else {
                    ((TextView) dialogView).setText(getString(R.string.cancel_download_confirm_tips));
                    showConfirmDialog(false, taskId, position);
                }
            }
        }
    }

    @Override
    protected void onStorageStatusChanged(int storageStatus) {
        // Reloads only when the SD card is mounted (1) or unmounted (2).
        if (storageStatus == 1 || storageStatus == 2) {
            reload();
        }
    }
}
