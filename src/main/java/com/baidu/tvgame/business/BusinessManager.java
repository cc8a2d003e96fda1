/*
 * Fetches the remote configuration, caches it as a JSON file, and splits it into startup toasts,
 * startup cover configs and OEM flags. Cover configs are stored as database rows of type 1, and
 * their resources are downloaded into the business directory and unzipped when the download
 * finishes. `generateView` later picks the highest-priority cover that is valid now and builds an
 * animated view from its stored path. The singleton's fields are shared across these steps, and
 * `initialize` must run first because every database step uses `businessDao`.
 */
package com.baidu.tvgame.business;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.baidu.android.themeanimation.view.AnimListener;
import com.baidu.android.themeanimation.view.AnimationViewFactory;
import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.dao.Business;
import com.baidu.tvgame.dao.BusinessDao;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.PreferenceUtils;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.BusinessConfig;
import com.baidu.tvgame.protocol.data.HelpPicture;
import com.baidu.tvgame.protocol.data.OEMConfigData;
import com.baidu.tvgame.protocol.data.StartToast;
import com.baidu.tvgame.protocol.impl.GetConfigTask;
import com.baidu.tvgame.protocol.impl.GetConfigTask.ConfigResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 商务模块管理器，管理启动封面等商务配置
 */
public class BusinessManager {
    private static final String TAG = "Business";
    /**
     * volatile so that double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile BusinessManager instance;
    private AnimationViewFactory animationViewFactory;
    private BusinessDao businessDao;
    /**
     * Assigned only by applyCachedConfig, from the JSON file that loadConfig writes.
     */
    private ConfigResult configResult;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static BusinessManager getInstance() {
        if (instance == null) {
            synchronized (BusinessManager.class) {
                if (instance == null) {
                    instance = new BusinessManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before loadConfig or generateView, otherwise businessDao is null when toasts
     * or covers are handled.
     */
    public void initialize(Context context) {
        // 存储图片资源
        StorageUtils.ensureDir(StorageUtils.getBusinessDir());
        businessDao = DatabaseManager.getInstance().getSession().getBusinessDao();

    }

    /**
     * Runs asynchronously; on success it first persists the whole result as JSON, then handles
     * toasts, covers (type 1) and OEM flags in that order. Help pictures in a fresh result reach
     * TVGameManager only through a later applyCachedConfig call, which reads the saved file.
     */
    public void loadConfig(final Handler handler) {

        (new GetConfigTask(new HttpListener<ConfigResult>() {

            @Override
            public void onSuccess(ConfigResult result) {

                if (result != null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(result);
                    ValueUtils.writeToFile(TVGameApplication.getApplication(), json, "config_data.json");
                }

                // A null result makes every extracted array null, so each of the null checks below
                // skips its step.
                BusinessConfig[] businessConfigs = result == null ? null : result.getTvStartupScreen();
                Logger.info(TAG, String.valueOf(result));
                StartToast[] toasts = result == null ? null : result.getTvToast();
                OEMConfigData[] oemConfig = result == null ? null : result.getOEMConfig();
                HelpPicture[] helpPicture = result == null ? null : result.getHelpPicture();

                if (toasts != null) {
                    showStartToast(handler, toasts);
                }

                if (businessConfigs != null) {
                    scheduleBusinessConfigs(businessConfigs, 1);
                }
                if (oemConfig != null) {
                    saveOemConfig(oemConfig);
                }

            }

            // Failures are ignored, so the cached file, database rows and downloaded covers from
            // the last success stay as they are.
            @Override
            public void onError(HttpError error) {

            }
        })).execute();
    }

    /**
     * Reloads the JSON written by loadConfig; when nothing is read, no help pictures are added and
     * configResult becomes null.
     */
    public void applyCachedConfig() {
        ConfigResult lastConfig = (ConfigResult) ValueUtils.readFromFile(TVGameApplication.getApplication(),
                "config_data.json", ConfigResult.class);

        if (lastConfig != null) {
            HelpPicture[] helpPictures = lastConfig.getHelpPicture();

            if (helpPictures != null) {
                for (HelpPicture picture : helpPictures) {
                    TVGameManager.getInstance().addHelpPicture(picture);
                }
            }
            // Sorting runs once, after all pictures have been added.
            TVGameManager.getInstance().sortPictures();
        }
        configResult = lastConfig;
    }

    /**
     * 保存oemconfig中的两个配置：分类显示和沙盒模式
     */
    private void saveOemConfig(OEMConfigData[] oemConfig) {
        // Keys are matched case-insensitively and values are parsed with Integer.valueOf, so a
        // non-numeric value throws and the remaining entries are not saved.
        for (OEMConfigData aOemConfig : oemConfig) {
            if (aOemConfig.key.toLowerCase().equals("is_cate")) {

                PreferenceUtils.putValue(TVGameApplication.getApplication(), "category_display",
                        Integer.valueOf(aOemConfig.value));
            }

            if (aOemConfig.key.toLowerCase().equals("is_shahe")) {

                PreferenceUtils.putValue(TVGameApplication.getApplication(), "sandbox_mode",
                        Integer.valueOf(aOemConfig.value));
            }
        }
    }

    /**
     * Shows at most one toast, and only when the last shown toast was on a different day.
     * last_check_config is written only when a toast is actually sent, so days with no matching
     * toast do not block later checks.
     */
    private void showStartToast(Handler handler, StartToast[] startToasts) {
        StartToast bestFitToast = null;
        long lastCheck = PreferenceUtils.getValue(TVGameApplication.getApplication(), "last_check_config", 0L);
        long currentTime = System.currentTimeMillis() / 1000;
        Logger.info(TAG, "handleToastData currentTime: " + currentTime);
        // currentTime is in seconds and is multiplied back to milliseconds because
        // last_check_config stores System.currentTimeMillis().
        if (!ValueUtils.isSameDay(currentTime * 1000, lastCheck)) {
            Logger.info(TAG, "handleToastData checkConfig");
            // Array order decides: the first enabled toast whose window contains now is chosen.
            // For example, start 1000 and end 2000 match a currentTime of 1500.
            for (StartToast toast : startToasts) {
                if (toast.isEnable() && currentTime >= toast.getStart_time() && currentTime <= toast.getEnd_time()) {
                    // Non-cycling toasts are tracked as type 2 rows so each id is shown only once;
                    // cycling toasts skip this and are shown whenever chosen.
                    if (!toast.is_cycle()) {
                        // 非循环配置：如果id修改，那就把原来的删除掉
                        List<Business> result = businessDao.queryBuilder()
                                .where(BusinessDao.Properties.type.eq(2)).list();
                        Business oldBusiness = null;
                        if (result != null && result.size() > 0) {
                            Iterator<Business> it = result.iterator();
                            while (it.hasNext()) {
                                Business business = it.next();
                                // 删除所有不一样的id
                                if (business.getBusinessId().longValue() != toast.getId()) {
                                    businessDao.deleteInTx(business);
                                } else {
                                    // 发现了ID相同
                                    oldBusiness = business;
                                }
                            }
                        }
                        // An unseen id is recorded with showTimes 1 and then shown. A known id
                        // always has showTimes 1 from that insert, so the break below leaves
                        // bestFitToast null and nothing is shown; it also stops the search of
                        // later toasts.
                        if (oldBusiness == null) {
                            // 没有记录，记下来并显示
                            Business business = new Business();
                            business.setBusinessId(Long.valueOf(toast.getId()));
                            business.setStartTime(Long.valueOf(toast.getStart_time()));
                            business.setEndTime(Long.valueOf(toast.getEnd_time()));
                            business.setType(2);
                            business.setShowTimes(Long.valueOf(1L));
                            businessDao.insert(business);
                        } else if (oldBusiness.getShowTimes() > 0) {
                            // 说明显示过了，不需要显示
                            break;
                        }
                    }
                    // 循环配置或者需要显示的配置，那就显示toast
                    bestFitToast = toast;
                    break;
                }
            }
        }
        if (bestFitToast != null) {
            Logger.info(TAG, "handleToastData showToast!!!");
            PreferenceUtils.putValue(TVGameApplication.getApplication(), "last_check_config",
                    System.currentTimeMillis());
            // The receiver of the handler must handle what code 2008 with the StartToast as obj.
            handler.sendMessage(handler.obtainMessage(2008, bestFitToast));
        }

    }

    private void scheduleBusinessConfigs(BusinessConfig[] businessConfigs, int type) {
        storeBusinessConfigs(businessConfigs, type);
    }

    /**
     * 存储商务封面配置信息
     */
    private void storeBusinessConfigs(BusinessConfig[] businessConfigs, int type) {
        if (businessConfigs == null) {
            return;
        }
        StringBuilder saveRootDir = new StringBuilder();
        saveRootDir.append(StorageUtils.getBusinessDir());
        saveRootDir.append(File.separator);

        String fileName;
        List<Business> configList = new LinkedList<Business>();
        long currentTime = System.currentTimeMillis() / 1000;
        for (BusinessConfig config : businessConfigs) {
            // Configs whose start time is still in the future are kept; they are filtered by time
            // only when a cover is chosen in findBusinessToApply.
            if (!config.isEnable() || currentTime >= config.getEnd_time()) {
                continue;
            }
            // 将数据库中没有过期的启动封面保存
            fileName = saveRootDir.toString() + config.getMd5();
            // The md5 becomes a file name, so values such as "../x" that would resolve outside the
            // business directory are rejected.
            if (!isInsideDir(saveRootDir.toString(), fileName)) {
                Logger.warn(TAG, "storeBusinessConfigs invalid md5: " + config.getMd5());
                continue;
            }
            Business businessCache = new Business();
            businessCache.setBusinessId(Long.valueOf(config.getId()));
            businessCache.setMd5(config.getMd5());
            businessCache.setStartTime(Long.valueOf(config.getStart_time()));
            businessCache.setEndTime(Long.valueOf(config.getEnd_time()));
            businessCache.setPriority(Integer.valueOf(config.getPriority()));
            businessCache.setType(type);
            businessCache.setUrl(config.getResource_url());
            businessCache.setStorePath(fileName);

            // 进入下载队列
            if (!new File(fileName).exists()) {
                ResourceDownloadListener observer = new ResourceDownloadListener(config.getMd5(), fileName);
                long taskId = DownloadFileManager.getInstance().addTask(
                        config.getResource_url(),
                        config.getMd5(),
                        "business",
                        "",
                        "",
                        true,
                        null,
                        observer,
                        0L,
                        false);
                observer.setTaskId(taskId);

            }

            configList.add(businessCache);
        }

        // 删除db中无用的
        List<Business> result = businessDao.queryBuilder().where(BusinessDao.Properties.type.eq(type)).list();

        // Rows of this type are deleted before the insert, so an empty but non-null config array
        // clears every stored cover of that type.
        businessDao.deleteInTx(result);

        businessDao.insertInTx(configList);
        File file = new File(saveRootDir.toString());
        if (file.exists() && file.isDirectory()) {
            int keptSize = configList.size();
            int index;
            // Each child is compared with every kept md5; when configList is empty, every file in
            // the directory is deleted.
            for (File child : file.listFiles()) {
                for (index = 0; index < keptSize; index++) {
                    if (child.getName().equals(configList.get(index).getMd5())) {
                        break;
                    }
                }
                if (index >= keptSize) {
                    StorageUtils.deleteFile(child);
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops "/data/bizz" from
     * counting as inside "/data/biz", and the length check rejects a target equal to the directory
     * itself.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 根据type和当前时间找到合适的启动封面
     */
    private Business findBusinessToApply(int type) {
        Business result = null;
        switch (type) {
            case 1:
                long currentTime = System.currentTimeMillis() / 1000;

                Logger.debug(TAG, "currentTime : " + currentTime);
                // 查找当前时间合适的封面，按优先级
                List<Business> configList = businessDao
                        .queryBuilder()
                        .where(BusinessDao.Properties.type.eq(type),
                                BusinessDao.Properties.startTime.le(currentTime),
                                BusinessDao.Properties.endTime.ge(currentTime)).orderDesc(BusinessDao.Properties.priority)
                        .list();
                Logger.debug(TAG, "findBussinessToApply: " + Arrays.toString(configList.toArray()));
                if (configList == null || configList.size() == 0) {
                    result = null;
                } else {
                    result = configList.get(0);
                }
                break;
            default:
                Logger.warn(TAG, "findBusinessToApply wrongType!!!");
                result = null;
        }
        return result;
    }

    /**
     * One instance is created per missing cover resource. It carries the md5 and the destination
     * path that storeBusinessConfigs computed.
     */
    public class ResourceDownloadListener extends DownloadFileManager.TaskObserver {
        String md5;
        String savePath;

        public ResourceDownloadListener(String md5, String savePath) {
            this.md5 = md5;
            this.savePath = savePath;
        }

        /**
         * 下载结束，解压，存放
         */
        @Override
        public void onFinish(long taskId, int status) {
            Logger.debug(TAG, "onFinish");
            // Status 0 is treated as success. The archive is expected in download directory 0
            // under its md5 name and is unzipped to savePath, so the stored cover path holds the
            // unpacked resources that generateView later loads.
            if (status == 0) {
                String srcPath = StorageUtils.getDownloadDir(0) + File.separator + md5;
                unpackRes(srcPath, savePath);
            } else {
                Logger.warn(TAG, "downloadFailed!!");
            }
        }

        @Override
        public void onProgress(long taskId, long totalBytes, long downloadedBytes) {
        }

        @Override
        public void onStart(long taskId) {

        }

    }

    /**
     * 应用封面加载
     */
    public View generateView(int type, Context context) {

        Business config = findBusinessToApply(type);
        // 可能为null
        if (config == null) {
            return null;
        }
        Logger.debug(TAG, "generateView use: " + config.getStorePath());

        if (animationViewFactory == null) {
            animationViewFactory = new AnimationViewFactory(context);
            if (QAConfig.enabled) {
                animationViewFactory.setDebugLevel(2);
            }
        }
        // 先重置
        resetAnimation();
        AnimListener listener = new AnimListener() {

            @Override
            public void onAnimationStart() {


            }

            @Override
            public void onAnimationRepeat() {

            }

            @Override
            public void onAnimationEnd() {

            }
        };

        // The order matters: parameters from the stored path are set before the view is generated,
        // and the animation is started on that view.
        animationViewFactory.initPara(config.getStorePath());
        View retView = animationViewFactory.generateView();
        animationViewFactory.startAnimation(listener);
        return retView;

    }

    /**
     * 解压，存放
     */
    private void unpackRes(String srcPath, String savePath) {
        Logger.debug(TAG, "unPackRes: srcPath = " + srcPath + "  storePath: " + savePath);
        StorageUtils.unzip(srcPath, savePath, true);
    }

    /**
     * Does nothing until generateView has created the factory.
     */
    public void resetAnimation() {
        if (animationViewFactory != null) {
            animationViewFactory.reset();
        }
    }

}
