/*
 * Keeps a single queue of file downloads and their database records in step, and installs finished
 * packages. addTask writes or reuses a Download row and submits a DownloadTask to a three-thread
 * pool. Worker threads report back through downloadCallback, which updates the row's status and
 * sizes, installs the package on success and forwards each event to the registered TaskObserver
 * instances. taskList holds only tasks that are still running; the database keeps the lasting
 * state that resumeTask, restartAllTasks and the query methods read. The numeric status codes set
 * here are 1, 2, 3 and 4; the existing comments name 1 as downloading and 2 as paused.
 */
package com.baidu.tvgame.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.avatar.Avatar;
import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.business.TVGameManager;
import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.dao.DownloadDao;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.ui.BaseActivity;
import com.baidu.tvgame.ui.utils.TVToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
public class DownloadFileManager {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile DownloadFileManager instance;

    /**
     * A fixed pool of three threads: at most three downloads run at once, and further submitted
     * tasks wait in the pool's queue.
     */
    private ExecutorService executor;

    /**
     * In-memory tasks that have been submitted and not yet finished. The copy-on-write list lets
     * onFinish remove entries, and addTask scan them, while other threads iterate.
     */
    private List<DownloadTask> taskList;

    /**
     * A copy-on-write set, so callbacks on worker threads can iterate while observers are added or
     * removed. The set does not hold duplicates.
     */
    private Set<TaskObserver> listeners;

    /**
     * Registered activities. onFinish uses the last one added as the context for installing a
     * package, so the order of addActivity calls matters.
     */
    private List<BaseActivity> activities;

    private DownloadDao downloadDao;

    private static final String TAG = "DownloadFileManager";

    /**
     * 任务观察者
     */
    public static abstract class TaskObserver {
        public TaskObserver() {
        }

        public TaskObserver(int taskId) {
            this.taskId = taskId;
        }

        /**
         * The id this observer follows. Callbacks reach it only when it equals the event's task
         * id, or when it is -1, which receives every task's events. The default -100 matches only
         * a task with that id.
         */
        public long taskId = -100;

        public abstract void onStart(long taskId);

        public abstract void onFinish(long taskId, int fileStatus);

        public abstract void onProgress(long taskId, long totalBytes, long downloadedBytes);

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }
    }

    /**
     * 下载任务的内部回调
     */
    public interface DownloadCallback {
        /**
         * Called on a download worker's thread. The manager's implementation below turns each call
         * into database updates and observer notifications.
         */
        void onStart(long taskId);

        void onFinish(long taskId, int status);

        void onProgress(long taskId, long totalBytes, long downloadedBytes);
    }

    /**
     * Single callback handed to every DownloadTask. Each method first updates the matching
     * database row, then notifies observers, so an observer that reads the database during its
     * callback sees the new status.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {

        @Override
        public void onStart(long taskId) {
            // Scans every task without stopping at the first match. Each matching task resets its
            // row to status 1 unless the row is marked SDCARD_NOFILE.
            Iterator<DownloadTask> iterator;
            Logger.info(TAG, "onStart " + taskId);
            Logger.info(TAG, "onStart taskList size = " + taskList.size());
            iterator = taskList.iterator();

            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (task.taskId == taskId) {
                    List<Download> currentTask = downloadDao.queryBuilder().where(DownloadDao.Properties.id.eq(taskId),
                            DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE")).list();
                    if (currentTask != null && currentTask.size() > 0) {
                        currentTask.get(0).setStatus(1);
                        downloadDao.update(currentTask.get(0));
                    }
                }
            }

            // Observers are notified even if no in-memory task matched the id.
            for (TaskObserver listener : listeners) {
                if (listener.taskId == taskId || listener.taskId == -1) {
                    listener.onStart(taskId);
                }
            }
        }

        @Override
        public void onFinish(long taskId, int status) {
            Logger.info(TAG, "onFinish id = " + taskId + ", status = " + status);
            Logger.info(TAG, "onFinish taskList size = " + taskList.size());
            // Only the first matching task is handled. It is removed from taskList, which ends its
            // part in addTask's duplicate check and in hasActiveTask.
            for (DownloadTask task : taskList) {
                if (task.taskId == taskId) {
                    List<Download> currentTasks = downloadDao.queryBuilder().where(DownloadDao.Properties.id.eq(taskId)).list();
                    if (currentTasks != null && currentTasks.size() > 0) {
                        // The row's sizes come from the task object, not from the callback. They
                        // are saved whatever the status is, so a later addTask can resume from
                        // currentSize.
                        currentTasks.get(0).setCurrentSize(task.downloadedBytes);
                        currentTasks.get(0).setTotalSize(task.getTotalBytes());
                        // Status 0 leads to installation. Status 2 is copied to the row. Status 6
                        // and every other value are stored as 4.
                        if (0 == status) {
                            // sandbox_game packages go through Avatar.install, and then a
                            // broadcast guarded by the app permission carries the package url and
                            // path. The row becomes 3 without any check on the result.
                            if ("sandbox_game".equals(currentTasks.get(0).getMimeType())) {
                                Avatar.install(TVGameApplication.getApplication(), currentTasks.get(0).getPath());
                                Intent intent = new Intent();
                                intent.setAction("com.baidu.action.PACKAGE_ADDED");
                                intent.putExtra("intent_extra_pkg_url", currentTasks.get(0).getUrl());
                                intent.putExtra("intent_extra_pkg_path", currentTasks.get(0).getPath());
                                TVGameApplication.getApplication().sendBroadcast(intent,
                                        TVGameApplication.APP_BROADCAST_PERMISSION);
                                currentTasks.get(0).setStatus(3);
                            } else {
                                // With an activity registered, only TVGame and update packages are
                                // installed, and the row becomes 3 only if installApk returns
                                // true. Other types keep their current status. With no activity
                                // registered, the row becomes 3 and nothing is installed.
                                if (activities.size() > 0) {
                                    if ("TVGame".equals(currentTasks.get(0).getMimeType()) || "update".equals(currentTasks.get(0).getMimeType())) {
                                        if (ValueUtils.installApk(activities.get(activities.size() - 1), currentTasks.get(0).getPath())) {
                                            currentTasks.get(0).setStatus(3);
                                        }
                                    }
                                } else {
                                    currentTasks.get(0).setStatus(3);
                                }
                            }
                        } else if (2 == status) {
                            currentTasks.get(0).setStatus(2);
                        } else if (6 == status) {
                            currentTasks.get(0).setStatus(4);
                        } else {
                            currentTasks.get(0).setStatus(4);
                        }
                        downloadDao.update(currentTasks.get(0));
                    }
                    taskList.remove(task);
                    break;
                }
            }
            for (TaskObserver observer : listeners) {
                if (observer.taskId == taskId || observer.taskId == -1) {
                    observer.onFinish(taskId, status);
                }
            }
        }

        @Override
        public void onProgress(long taskId, long totalBytes, long downloadedBytes) {
            for (TaskObserver observer : listeners) {
                if (observer.taskId == taskId || observer.taskId == -1) {
                    observer.onProgress(taskId, totalBytes, downloadedBytes);
                }
            }
        }

    };

    /**
     * Private constructor; getInstance creates the only instance. It opens the DAO at once, so the
     * database session must already be available.
     */
    private DownloadFileManager() {
        executor = Executors.newFixedThreadPool(3);
        taskList = new CopyOnWriteArrayList<DownloadTask>();
        listeners = new CopyOnWriteArraySet<TaskObserver>();
        activities = new ArrayList<BaseActivity>();
        downloadDao = DatabaseManager.getInstance().getSession().getDownloadDao();
    }

    /**
     * Double-checked locking: the unsynchronized read makes repeated calls cheap, and the second
     * check inside the lock stops two threads from each building a manager.
     */
    public static DownloadFileManager getInstance() {
        if (instance == null) {
            synchronized (TVGameManager.class) {
                if (instance == null) {
                    instance = new DownloadFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * 增加一个下载任务
     *
     * @param url            url
     * @param dst            目标文件名
     * @param taskType       业务代码
     * @param title          任务标题
     * @param description    任务描述
     * @param auto           自动安装还是手动安装
     * @param coverIconUrl   任务图标地址
     * @param observer       任务监听者，可为null
     * @param insertTaskSize 任务所需的空间大小
     * @param autoStart      是否为自动开始的任务
     * @return 任务id，没有足够空间时返回-250000
     */

    public long addTask(String url, String dst, String taskType, String title, String description,
                        boolean auto, String coverIconUrl, TaskObserver observer,
                        long insertTaskSize, boolean autoStart) {

        // id stays -1 until an in-memory task or a database row for the url is found. Until then
        // it means a new row must be inserted.
        long id = -1;
        boolean taskExists = false;

        Logger.debug("SDCARD_RELATED", "insertTaskSize " + String.valueOf(insertTaskSize));
        // A null path means no storage has insertTaskSize bytes free. Non-business tasks then
        // return -250000. Business tasks carry on without a storage path.
        String insertTaskPath = StorageUtils.getAvailablePath(insertTaskSize);
        if (android.text.TextUtils.equals(insertTaskPath, null)) { //如果SDCARD喝HDD都没有剩余空间的话，则不添加该任务
            if (!android.text.TextUtils.equals(taskType, "business")) {
                return -250000;
            }
        }
        Logger.debug("SDCARD_RELATED", "insertTaskPath " + insertTaskPath);

        String insertTaskFile = insertTaskPath + File.separator + dst;
        Logger.debug("SDCARD_RELATED", "insertTaskFile " + insertTaskFile);

        Logger.info(TAG, "insert task " + url + ", dst " + insertTaskFile);
        // The observer is registered before any early return below, so it also receives events of
        // an existing task with the same url. addListener ignores null and duplicates.
        addListener(observer);

        // 相同url的任务已在列表中，不再重复下载
        for (DownloadTask task : taskList) {
            // The match ignores case here, while the database lookup below matches the url
            // exactly. For an existing task, autoInstall only ever turns on, never off.
            if (!task.url.equalsIgnoreCase(url)) {
                continue;
            }
            id = task.taskId;
            task.autoInstall = auto || task.autoInstall;
            taskExists = true;
            Logger.info(TAG, "find exist task " + id + ", mIsExit = " + task.exited + ", mCancel= " + task.cancelled);
            break;
        }
        // Default temp file: temp directory for the needed size plus a name taken from the url. It
        // is replaced by the stored temp path when a row already exists.
        String insertTaskTmpFile = StorageUtils.getTempPath(insertTaskSize) + File.separator + ValueUtils.getFileNameByUrl(url);
        Logger.debug("SDCARD_RELATED", "insertTaskTmpFile " + insertTaskTmpFile);
        long databaseStartByte = -1;
        //id是数据库的主键，为-1的话则意味着需要添加到数据库里去
        if (id == -1) {
            // Newest row for the url (highest id). Its currentSize becomes the resume offset. For
            // example, a row with currentSize 5000 and an existing temp file gives a task that
            // starts at byte 5000 in that same temp file.
            List<Download> alreadyDownload = downloadDao.queryBuilder().where(DownloadDao.Properties.url.eq(url)).orderDesc(DownloadDao.Properties.id).list();
            if (alreadyDownload != null && alreadyDownload.size() > 0 && alreadyDownload.get(0) != null) { //表示已经下载了
                id = alreadyDownload.get(0).getId();
                if (alreadyDownload.get(0).getCurrentSize() != null) {
                    databaseStartByte = alreadyDownload.get(0).getCurrentSize();
                    insertTaskTmpFile = alreadyDownload.get(0).getTempPath();
                    // If the stored temp file is missing, the row and both files are deleted. The
                    // recursive call then finds no row and inserts a fresh one, so the recursion
                    // goes only one level deep.
                    if (!StorageUtils.fileExists(insertTaskTmpFile)) { //如果数据库里record的文件并未存在，则重新安置嘛~
                        deleteTaskFiles(id);
                        return addTask(url, dst, taskType, title, description, auto, coverIconUrl, observer, insertTaskSize, autoStart);
                    }
                }
            }
        }
        Logger.debug("insertTask-filename", dst);
        Logger.debug("insertTask-dst", insertTaskFile);
        Logger.debug("insertTask-tmp", insertTaskTmpFile);
        // 存入数据库里去
        if (id == -1) {
            Download download = new Download();
            download.setFileName(dst);
            download.setPath(insertTaskFile);
            download.setUrl(url);
            download.setTitle(title);
            download.setDescription(description);
            download.setWifiOnly(auto);
            download.setMimeType(taskType);
            download.setStartTime(System.currentTimeMillis() / 1000);
            download.setCoverIconUrl(coverIconUrl);
            download.setStatus(1);
            // At insertion, currentSize holds the requested space, not downloaded bytes.
            // resumeTask and restartAllTasks pass this field back as insertTaskSize. onFinish
            // overwrites it with the bytes actually downloaded.
            download.setCurrentSize(insertTaskSize);
            String lowerPath = download.getPath().toLowerCase();

            // Paths under data/data/ are marked SDCARD_NOT; every other path is marked
            // SDCARD_HASFILE.
            if (lowerPath.contains("data/data/".toLowerCase())) {
                download.setIsSDcard("SDCARD_NOT");
            } else {
                download.setIsSDcard("SDCARD_HASFILE");
            }

            download.setTempPath(insertTaskTmpFile);
            // The DAO's insert returns the new row's key, which becomes the task id given to
            // DownloadTask and to observers.
            id = downloadDao.insert(download);
        } else { //这里是存在了，只需要改变一下状态即可
            // An existing row, whether found in memory or by url, is set back to status 1 so the
            // query methods list it as running again.
            List<Download> alreadyDownload = downloadDao.queryBuilder().where(DownloadDao.Properties.id.eq(id)).orderDesc(DownloadDao.Properties.id).list();
            if (alreadyDownload != null && alreadyDownload.size() > 0 && alreadyDownload.get(0) != null) { //表示已经下载了
                Download download = alreadyDownload.get(0);
                if (download.getStatus().intValue() != 1) {
                    download.setStatus(1);
                    downloadDao.update(download);
                }
            }
        }

        // A new DownloadTask is started only when no in-memory task has this url. A duplicate call
        // returns the existing id and does not start a second download.
        if (!taskExists) {   //确定是否需要做下载 注意taskList很特殊，里面包含了temp的和dst分别是什么，不能随便改动
            DownloadTask task = new DownloadTask(url, insertTaskFile,
                    insertTaskTmpFile, databaseStartByte, id, downloadCallback);
            task.autoInstall = auto;
            task.autoStart = autoStart;
            taskList.add(task);
            executor.submit(task);
        }
        return id; //返回任务id
    }

    /**
     * 恢复暂停的下载任务
     */
    public long resumeTask(long taskId, TaskObserver observer) {
        List<Download> taskToRestart = downloadDao.queryBuilder().where(DownloadDao.Properties.id.eq(taskId)).orderDesc(DownloadDao.Properties.id).list();
        if (taskToRestart != null && taskToRestart.size() > 0 && taskToRestart.get(0) != null) {
            Download task = taskToRestart.get(0);
            if (taskToRestart.get(0).getCurrentSize() != null) {
                Logger.debug("insetTask-taskid", String.valueOf(task.getCurrentSize()));
                return addTask(task.getUrl(), task.getFileName(), task.getMimeType(),
                        task.getTitle(), task.getDescription(), task.getWifiOnly(), task.getCoverIconUrl(), observer, task.getCurrentSize(), true);
            }
        }
        return -1;
    }

    /**
     * True only while some unfinished task is neither cancelled nor marked autoStart. Business
     * tasks restarted by restartAllTasks have autoStart false, so they do not count.
     */
    public boolean hasActiveTask() {
        if (taskList.size() == 0) {
            return false;
        }
        for (DownloadTask task : taskList) {
            if (!task.cancelled && task.autoStart) {
                return true;
            }
        }
        return false;
    }

    /**
     * 停止下载任务
     */
    public void stopTask(long taskId) {
        Logger.info(TAG, "stop task " + taskId + " taskList size = " + taskList.size());
        // Negative ids, such as -1 or -250000 from addTask, return at once without any work.
        if (taskId < 0) {
            return;
        }
        Iterator<DownloadTask> iterator = taskList.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();
            if (task.taskId == taskId) {
                Logger.info(TAG, "stop task " + taskId);
                // Only a task that is still in taskList is cancelled and its row set to 2. If no
                // in-memory task matches, the row stays unchanged.
                task.cancel();
                List<Download> currentTasks = downloadDao.queryBuilder().where(DownloadDao.Properties.id.eq(task.taskId),
                        DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE")).list();
                if (currentTasks != null && currentTasks.size() > 0) {
                    currentTasks.get(0).setStatus(2);
                    downloadDao.update(currentTasks.get(0));
                }
                return;
            }
        }
    }

    /**
     * Unlike deleteTask, this also removes rows marked SDCARD_NOFILE and does not cancel a running
     * task. addTask uses it to drop a row whose temp file has gone.
     */
    public void deleteTaskFiles(long taskId) {
        List<Download> uselessDownloadTasks = downloadDao.queryBuilder().where(DownloadDao.Properties.id.eq(taskId)).list();
        if (uselessDownloadTasks != null && uselessDownloadTasks.size() > 0) {
            for (Download download : uselessDownloadTasks) {
                File tempFile = new File(download.getTempPath());
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                File dstFile = new File(download.getPath());
                if (dstFile.exists()) {
                    dstFile.delete();
                }
                downloadDao.delete(download);
            }
        }
    }

    /**
     * 删除下载任况
     */
    public void deleteTask(long taskId, boolean stop) {

        // Rows are read before stopTask runs. SDCARD_NOFILE rows are skipped here and stay in the
        // table.
        List<Download> uselessDownloadTasks = downloadDao.queryBuilder().where(DownloadDao.Properties.id.eq(taskId),
                DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE")).list();
        // stopTask is called only when stop is false. With stop true, the files and row are
        // removed while any in-memory task is left as it is.
        if (!stop) {
            stopTask(taskId);
        }
        if (uselessDownloadTasks != null && uselessDownloadTasks.size() > 0) {
            for (Download download : uselessDownloadTasks) {
                File tempFile = new File(download.getTempPath());
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                File dstFile = new File(download.getPath());
                if (dstFile.exists()) {
                    dstFile.delete();
                }
                downloadDao.delete(download);
            }
        }
    }

    /**
     * 增加任务监听者
     */
    public void addListener(TaskObserver listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 删除任务监听者
     */
    public void removeListener(TaskObserver listener) {
        listeners.remove(listener);
    }

    /**
     * Every row of the given type except those at status 3 or marked SDCARD_NOFILE.
     */
    public List<Download> getTasksByType(String type) {
        return downloadDao.queryBuilder().where(DownloadDao.Properties.status.notEq(3),
                DownloadDao.Properties.mimeType.eq(type), DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE")).list();
    }

    /**
     * First removes stale finished rows through cleanCompletedTasks, then returns the rows of the
     * type that are at status 3.
     */
    public List<Download> cleanAndGetTasks(Context context, String type) {
        cleanCompletedTasks(context, null, null);
        return downloadDao.queryBuilder().where(DownloadDao.Properties.status.eq(3),
                DownloadDao.Properties.mimeType.eq(type),
                        DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE")).list();
    }

    public List<Download> getTvGameTasks() {
        // Separate where and whereOr calls in the query builder are joined with AND: status not 3,
        // not SDCARD_NOFILE, and type TVGame or sandbox_game.
        return downloadDao.queryBuilder().where(DownloadDao.Properties.status.notEq(3),
                DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE")).
                whereOr(DownloadDao.Properties.mimeType.eq("TVGame"), DownloadDao.Properties.mimeType.eq("sandbox_game")).list();
    }

    public List<Download> refreshTvGameTasks() {
        cleanCompletedTasks(TVGameApplication.getApplication(), null, null);
        return downloadDao.queryBuilder().where(DownloadDao.Properties.status.eq(3),
                DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE")).
                whereOr(DownloadDao.Properties.mimeType.eq("TVGame"), DownloadDao.Properties.mimeType.eq("sandbox_game")).list();
    }

    /**
     * Checks rows at status 3 or 5 whose type is TVGame, sandbox_game or update. It deletes the
     * rows, and sometimes the files, that are no longer needed, all in one transaction at the end.
     */
    public void cleanCompletedTasks(Context context, String pkg, String appName) {

        List<Download> tasks;
        List<Download> deletedTasks = new ArrayList<Download>();

        //把已删除文件的库中的记录顺手删除下
        tasks = downloadDao.queryBuilder().where(DownloadDao.Properties.isSDcard.notEq("SDCARD_NOFILE"))
                .whereOr(DownloadDao.Properties.status.eq(3),
                        DownloadDao.Properties.status.eq(5))
                .whereOr(DownloadDao.Properties.mimeType.eq("TVGame"),
                        DownloadDao.Properties.mimeType.eq("sandbox_game"),
                        DownloadDao.Properties.mimeType.eq("update")).list();

        for (Download task : tasks) {
            File apkFile = new File(task.getPath());
            // sandbox_game rows are always dropped here, but their file is not deleted. A missing
            // package file also drops the row.
            if (!apkFile.exists() || "sandbox_game".equals(task.getMimeType())) {
                deletedTasks.add(task);
                continue;
            }
            ValueUtils.PackageInfo2 apkInfo = ValueUtils.parseApkInfo(context, task.getPath());
            // A package that cannot be parsed is deleted together with its row.
            if (apkInfo == null) { //检查下安装包是否可用
                apkFile.delete();
                deletedTasks.add(task);
                continue;
            }
            ValueUtils.PackageInfo2 oldPkg = ValueUtils.getInstalledApp(context, apkInfo.packageName);
            // Version comparison: with apk versionCode 5 and installed versionCode 4, or nothing
            // installed, the package is kept. With installed 5 or higher, the file and row are
            // removed.
            if (oldPkg == null || oldPkg.versionCode < apkInfo.versionCode) { // 如果本地版本比安装包要旧，或者没有安装，则不必删除安装包
                continue;
            }
            apkFile.delete();
            deletedTasks.add(task);
            // The toast is shown only when a package name and an app name were passed in and the
            // removed package matches them. Calls with null arguments stay silent.
            if (pkg != null && appName != null && TextUtils.equals(oldPkg.packageName, pkg)) {
                TVToast.showWithDuration(context.getString(R.string.download_finish_tip, appName), TVToast.Gravity.BOTTOM_SIDE
                        , TVToast.AnimType.BOTTOM_IN_OUT, 3000);
            }
        }
        downloadDao.deleteInTx(deletedTasks);
    }

    /**
     * 将该路径对应的TVGame任务的状态置为3
     */
    public void markTaskDone(Context context, String path) {
        // Only the first row with this exact path and type TVGame is updated. The context argument
        // is not read.
        List<Download> currentTasks = downloadDao.queryBuilder().where(DownloadDao.Properties.path.eq(path),
                DownloadDao.Properties.mimeType.eq("TVGame")).list();
        if (currentTasks != null && currentTasks.size() > 0) {
            currentTasks.get(0).setStatus(3);
            downloadDao.update(currentTasks.get(0));
        }
    }

    public Download getTaskByUrl(String url) {
        Download currentTask = null;
        // A null or empty url returns null without a query. Several rows with the url give
        // whichever one the query returns first.
        if (!TextUtils.isEmpty(url)) {
            List<Download> currentTasks = downloadDao.queryBuilder().where(DownloadDao.Properties.url.eq(url)).list();
            if (currentTasks != null && currentTasks.size() > 0) {
                currentTask = currentTasks.get(0);
            }
        }
        return currentTask;
    }

    /**
     * Adds up currentSize over unfinished rows not marked SDCARD_NOFILE. For example, two such
     * rows with 100 and 200 give 300 bytes, which is checked against the free space in one go.
     */
    public void restartAllTasks() {
        long releaseSpace = 0;
        for (Download d : downloadDao.loadAll()) {
            if (d.getStatus().intValue() != 3 && !TextUtils.equals(d.getIsSDcard(), "SDCARD_NOFILE"))
                releaseSpace += d.getCurrentSize();
        }
        String insertTaskPath = StorageUtils.getAvailablePath(releaseSpace);
        // Without room for all of them, every status 1 row becomes 2, and every row is written
        // back even when it did not change.
        if (TextUtils.equals(insertTaskPath, null)) { //空间不足时，将下载中的任务置为暂停
            for (Download d : downloadDao.loadAll()) {
                if (d.getStatus().intValue() == 1) {
                    d.setStatus(2);
                }
                downloadDao.update(d);
            }
        } else {
            // With room, every unfinished row goes back through addTask with no observer. Business
            // rows do not auto-start, and rows already running in memory are not started twice.
            for (Download d : downloadDao.loadAll()) {
                if (d.getStatus().intValue() != 3 && !TextUtils.equals(d.getIsSDcard(), "SDCARD_NOFILE")) {
                    boolean isAutoStart = true;
                    if (TextUtils.equals(d.getMimeType(), "business")) {
                        isAutoStart = false;
                    }
                    Logger.debug("insetTask-restartAll", String.valueOf(d.getCurrentSize()));
                    addTask(d.getUrl(), d.getFileName(), d.getMimeType(), d.getTitle(), d.getDescription()
                            , d.getWifiOnly(), d.getCoverIconUrl(), null, d.getCurrentSize(), isAutoStart);
                }
            }
        }
    }


    /**
     * onFinish installs with the last activity added. Activities stay in the list until
     * removeActivity is called with the same instance.
     */
    public void addActivity(BaseActivity context) {
        activities.add(context);
    }

    public void removeActivity(BaseActivity context) {
        activities.remove(context);
    }
}
