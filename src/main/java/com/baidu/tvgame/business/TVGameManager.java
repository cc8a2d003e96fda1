/*
 * Keeps a local database of installed apps and sandbox games in step with the device and the
 * server, and tells the UI about installs, removals, storage changes and available upgrades.
 * syncInstalledApps must run first, because it is the only place appInfoDao is assigned.
 * setHandler then uploads the installed rows, checkListener stores the server's newest versions on
 * the matching rows, and notifyGameCount posts the upgrade count to the handler. After that, the
 * broadcast receiver keeps rows, packageFlags and pendingInstalls current and calls every
 * GameStateListener. Types 100 and 102 map to "TVGame" and "sandbox_game" in getSourceName, and -1
 * marks device apps the server has not matched yet.
 */
package com.baidu.tvgame.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.avatar.Avatar;
import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.NoProGuard;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.debug.CacheConfig;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.download.DownloadFileManager;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.data.AppDetailInfo;
import com.baidu.tvgame.protocol.data.CheckGameData;
import com.baidu.tvgame.protocol.data.HelpPicture;
import com.baidu.tvgame.protocol.impl.CheckGameTask;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class TVGameManager{
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * release() nulls it, so the next getInstance returns a fresh manager with no DAO, handler or
     * listeners.
     */
    private static volatile TVGameManager instance;
    // <appId, installed flag>
    private Hashtable<String, Boolean> packageFlags = new Hashtable<String, Boolean>();
    
    /**
     * Receives the upgrade-count messages from notifyGameCount; while it is null, that method
     * sends nothing.
     */
    private Handler handler;
    private AppBroadcastReceiver receiver;
    /**
     * Created lazily by addListener as a synchronized list and null until then, which is why every
     * notify path checks for null.
     */
    private List<GameStateListener> listeners;
    /**
     * Kept in insertion order until sortPictures orders it by id; null until the first
     * addHelpPicture.
     */
    private ArrayList<HelpPicture> helpPictures;
    /**
     * Assigned only by syncInstalledApps; the receiver, setHandler and the install callbacks use
     * it without a null check, so that method must have run before them.
     */
    private AppInfoDao appInfoDao;
    
    /**
     * Sandbox games reported by the app's own package-added broadcast, in arrival order;
     * getHistory hands out this same list and removeHistory takes entries back out.
     */
    private List<AppInfo> pendingInstalls = Collections.synchronizedList(new ArrayList<AppInfo>());
    
    /**
     * 向服务器上報所有本地安装游戏的结果监听
     */
    private HttpListener<CheckGameData> checkListener = new HttpListener<CheckGameData>(){
        // A failed check leaves every row unchanged and posts no count message.
        @Override
        public void onError(HttpError error) {
            
        }

        @Override
        public void onSuccess(CheckGameData result) {
            // A null reply or a non-zero errno also leaves the rows untouched and skips
            // notifyGameCount.
            if(result == null){
                return;
            }
            if(result.getErrno() == 0){
                // Loads every non-sandbox row once so each reply item is matched by package name
                // in memory; reply items with no local row are skipped.
                List<AppInfo> list = appInfoDao.queryBuilder().where(AppInfoDao.Properties.gameType.notEq(Integer.valueOf(102))).list();
                if(result.data != null && result.data.size() > 0){
                    Long newVersionCode;
                    Long oldVersionCode;
                    for(CheckGameData.ItemData itemData : result.data){
                        AppInfo install = findAppByPackage(itemData.package_name, list);
                        oldVersionCode = null;
                        newVersionCode = null;
                        if(install != null){
                            newVersionCode = Long.valueOf(itemData.version_code);
                            oldVersionCode = install.getVersionCode();
                            // A row with no stored version counts as 0, so the unboxing in the
                            // comparison below always has a value.
                            if(oldVersionCode == null){
                                oldVersionCode = 0l;
                            }
                            install.getLastIgnoreVersionCode();
                        }
                        
                        // Once matched, a row becomes type 100, which brings it under the upgrade
                        // queries in notifyGameCount and getGameList.
                        if(install != null){
                            install.setGameType(100);
                            // 用户忽略的更高版本保留，不被已安装版本覆盖
                            if (install.getLastIgnoreVersionCode() < oldVersionCode.longValue()) {
                                install.setLastIgnoreVersionCode(oldVersionCode.longValue());
                            }
                            // The server's version becomes lastVersionCode; an upgrade counts only
                            // while it is above versionCode and differs from
                            // lastIgnoreVersionCode.
                            install.setLastVersionCode(newVersionCode);
                            install.setCoverImage(itemData.cover_url);
                            install.setRate(itemData.rate);
                            install.setOnShelf(itemData.on_shelf);
                            install.setDownloadUrl(itemData.apk_url);
                            install.setNewSize(Long.valueOf(itemData.size));
                            install.setCoverIcon(itemData.icon);
                            install.setGameId(itemData.id);
                            install.setAppName(itemData.title);
                            install.setLastVersionName(itemData.version_name);
                            // create_time is optional; without it lastVersionTime keeps its old
                            // value, and that value sets the row's place in getGameList.
                            if(itemData.create_time != null){
                                install.setLastVersionTime(Long.valueOf(itemData.create_time));
                            }
                             
                            appInfoDao.update(install);
                        }
                        
                    }
                }
                //游戏信息已与服务器同步，通知可升级的游戏数
                notifyGameCount();
            }
        }
        
    };
    
    /**
     * 在列表中按包名查找app信息
     */
    private AppInfo findAppByPackage(String packageName, List<AppInfo> infos) {
        // Linear scan returning the first row with a matching package name; TextUtils.equals
        // treats two nulls as equal, so a null package matches a row that has no package name.
        for(AppInfo info : infos){
            if(TextUtils.equals(packageName, info.getPackageName())){
                return info;
            }
        }
        return null;
    }
    
    /**
     * One entry of the upload built in uploadInstalledApps; Gson writes these field names as JSON
     * keys, so renaming a field changes the request the server receives.
     */
    private class QueryItem implements NoProGuard{
        String id;
        String package_name;
        String version_code;
        String version_name;
        String sign;
    }
    
    /**
     * One receiver instance is registered under three filters in registerReceivers, and onReceive
     * dispatches on the action string alone.
     */
    private class AppBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("AppBroadcastReceiver", "action = " + action);
            if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                // The data URI has the form package:<name>, so the scheme-specific part is the
                // bare package name, e.g. package:com.example.game gives com.example.game.
                String packageName = intent.getData().getSchemeSpecificPart();
                // Sandbox rows (type 102) are excluded, so a sandbox game with the same package
                // name is never touched by a system install.
                List<AppInfo> installs = appInfoDao.queryBuilder().where(AppInfoDao.Properties.gameType.notEq(Integer.valueOf(102))).list();
                AppInfo install = findAppByPackage(packageName, installs);
                ValueUtils.PackageInfo2 pkg = ValueUtils.getInstalledApp(context, packageName);
                // An unknown package gets a new row whose ignore and read codes equal its current
                // version, so it never counts as an upgrade, and only that one row is uploaded for
                // a server match.
                if(install == null && pkg != null){
                    install = new AppInfo();
                    install.setPackageName(pkg.packageName);
                    install.setAppName(pkg.label);
                    install.setVersionName(pkg.versionName);
                    install.setVersionCode(Long.valueOf(pkg.versionCode));
                    install.setSignMd5(pkg.signatureMd5);
                    install.setGameType(-1);
                    install.setIsInstall(true);
                    install.setLastIgnoreVersionCode(pkg.versionCode);
                    install.setLastReadVersionCode(pkg.versionCode);
                    
                    appInfoDao.insert(install);
                    List<AppInfo> list = new ArrayList<AppInfo>();
                    list.add(install);
                    uploadInstalledApps(list);
                }else if(pkg != null){
                    //已有标题时不覆盖
                  if(TextUtils.isEmpty(install.getAppName())){
                    install.setAppName(pkg.label);
                  }
                  install.setVersionName(pkg.versionName);
                  install.setVersionCode(Long.valueOf(pkg.versionCode));
                  install.setSignMd5(pkg.signatureMd5);
                  install.setIsInstall(true);
                  appInfoDao.update(install);
                }
                // Runs even when neither a row nor package info was found, and passes a null name
                // in that case.
                DownloadFileManager.getInstance().cleanCompletedTasks(context, packageName,
                        install == null ? null : install.getAppName());
                
                // Always reported as type 100, so onAppInstalled sets packageFlags only when the
                // package has a type-100 row, not for rows still at -1.
                onAppInstalled(packageName, 100, 2);
            } else if("android.intent.action.PACKAGE_REMOVED".equals(action)){
                String packageName = intent.getData().getSchemeSpecificPart();
                // Only a type-100 row for this package is updated and announced; other packages
                // produce no callback.
                onAppRemoved(packageName, 100);
            } else if ("com.baidu.tvgame.SDCARD_CHANGE".equals(action)) {
                // A missing extra reaches listeners as -1.
                int status = intent.getIntExtra("sdcard_status", -1);
                notifyStorageChanged(status);
            } else if ("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(action)) {
                // Apps on external storage appear or vanish with it, so the database is resynced
                // before listeners get 3 for available and 4 for unavailable.
                syncInstalledApps(TVGameApplication.getApplication());
                notifyStorageChanged(3);
            } else if ("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE".equals(action)) {
                syncInstalledApps(TVGameApplication.getApplication());
                notifyStorageChanged(4);
            } else if ("com.konka.ACTION.SILENT_INSTALL_COMPLETE".equals(action)) {
                String packageName = intent.getStringExtra("PACKAGE_NAME");
                int result = intent.getIntExtra("SILENT_INSTALL_RESULT", -1);
                // Any result other than 1 marks the task done and reports state 3; a missing extra
                // reads as -1 and takes this branch too.
                if (result != 1) {
                    String fileName = intent.getStringExtra("FILE_NAME");
                    DownloadFileManager.getInstance().markTaskDone(context, fileName);
                    onAppInstalled(packageName, 100, 3);
                }
            } else if ("com.baidu.action.PACKAGE_ADDED".equals(action)) {
                String packageUrl = intent.getStringExtra("intent_extra_pkg_url");
                String path = intent.getStringExtra("intent_extra_pkg_path");
                
                // Sandbox downloads are matched by download URL rather than package name; only the
                // first type-102 match is used, and nothing happens when none matches.
                List<AppInfo> apps = appInfoDao.queryBuilder().where(AppInfoDao.Properties.downloadUrl.eq(packageUrl), AppInfoDao.Properties.gameType.eq(Integer.valueOf(102))).list();
                if(apps != null && apps.size() > 0){
                    AppInfo install = apps.get(0);
                                        
                    // Queued before the row is saved; removeHistory later takes it out by type and
                    // package name.
                    pendingInstalls.add(install);
                    install.setIsInstall(true);
                    install.setApkPath(path);

                    appInfoDao.update(install);
                    DownloadFileManager.getInstance().cleanCompletedTasks(context, install.getPackageName(), install.getAppName());
                    onAppInstalled(install.getPackageName(), 102, 2);
                }
            } else if ("com.baidu.action.PACKAGE_REMOVED".equals(action)) {
                // Here the package name comes from an extra, not from the intent data.
                String packageName = intent.getStringExtra("intent_extra_pkg_name");
                onAppRemoved(packageName, 102);
            }
        }
    }
    
    
    /**
     * The list is created on first add and keeps duplicates.
     */
    public void addHelpPicture(HelpPicture pic){
        if(helpPictures == null){
            helpPictures = new ArrayList<HelpPicture>();
        }       
        helpPictures.add(pic);
    }
    
    public String getPictureUrl(int position){
        return helpPictures.get(position).img_url;
    }
    
    public int getPictureCount(){
        // Returns -1 when no picture was ever added, as distinct from 0 for an empty list.
        return ((helpPictures == null) ? -1 : helpPictures.size());
    }
    
    public void sortPictures(){
        if(helpPictures != null && helpPictures.size() > 0){
            // Exchange sort by ascending id: ids 3,1,2 become 1,3,2 on the first pass and 1,2,3 on
            // the second; a single picture skips the loop.
            for(int index = 0; index != helpPictures.size() - 1; index++){
                for(int index2 = index + 1; index2 != helpPictures.size(); index2++){
                    int prev = Integer.valueOf(helpPictures.get(index).id);
                    int next = Integer.valueOf(helpPictures.get(index2).id);
                    if(prev > next){
                        HelpPicture pre = helpPictures.get(index);
                        helpPictures.set(index, helpPictures.get(index2));
                        helpPictures.set(index2, pre);
                    }
                }
            }
        }
    }
    
    /**
     * 单例，不可被外部实例化**/
    private TVGameManager(){
        
    }
    /**
     * 获取TVGame单例**/
    public static TVGameManager getInstance(){
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two threads from both creating one.
        if(instance == null){
            synchronized (TVGameManager.class) {
                if(instance == null){
                    instance = new TVGameManager();
                }
            }
        }
        return instance;
    }
    
    public void clearPackageFlags() {
        packageFlags.clear();
    }
    
    public void putPackageFlag(String appId, boolean installed) {
        // Hashtable rejects null keys and values, so appId must be non-null.
        packageFlags.put(appId, installed);
    }
    
    public void registerReceivers(Context context) {
        // 注册软件安装、卸载广播
        receiver = new AppBroadcastReceiver();
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction("android.intent.action.PACKAGE_ADDED");
        pkgFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI, and a filter listing these actions without
        // that scheme would not match them.
        pkgFilter.addDataScheme("package");
        context.registerReceiver(receiver, pkgFilter);
        
        // 注册SD卡等状态广播
        IntentFilter sdcardFilter = new IntentFilter();
        // These actions carry no package data, so they need their own filter without the package
        // scheme.
        sdcardFilter.addAction("com.konka.ACTION.SILENT_INSTALL_COMPLETE");
        sdcardFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
        sdcardFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
        context.registerReceiver(receiver, sdcardFilter);
        // 应用自己的广播只收持有应用签名权限的发送者
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction("com.baidu.tvgame.SDCARD_CHANGE");
        appFilter.addAction("com.baidu.action.PACKAGE_ADDED");
        appFilter.addAction("com.baidu.action.PACKAGE_REMOVED");
        // A null scheduler runs onReceive on the main thread, as with the two registrations above.
        context.registerReceiver(receiver, appFilter, TVGameApplication.APP_BROADCAST_PERMISSION, null);
    }
    
    /**
     * One unregisterReceiver call drops all three registrations of the shared receiver; nulling
     * instance then makes getInstance build a new, empty manager.
     */
    public void release(Context context) {
        if (listeners != null) {
            listeners.clear();
        }
        
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        instance = null;
    }
    
    /**
     * 同步本地最新的APPs信息到Dao层
     */
    public void syncInstalledApps(Context context) {
        // The only assignment of appInfoDao; every other database path depends on this call having
        // run.
        appInfoDao = DatabaseManager.getInstance().getSession().getAppInfoDao();
        List<AppInfo> installs = appInfoDao.queryBuilder().where(AppInfoDao.Properties.gameType.notEq(Integer.valueOf(102))).list();
        // Type-100 rows are first marked not installed so any that are absent from the device stay
        // that way; rows of type -1 keep their flag.
        for(AppInfo info : installs){
            if(info.getGameType().intValue() == 100){
                info.setIsInstall(false);
            }
        }
        // New packages are inserted at once, while existing rows are changed only in memory here
        // and written by updateInTx below.
        List<ValueUtils.PackageInfo2> packages = ValueUtils.listInstalledApps(context);

        for(ValueUtils.PackageInfo2 info : packages){
            AppInfo install = findAppByPackage(info.packageName, installs);
            if(install == null){
                install = new AppInfo();
                install.setPackageName(info.packageName);
                install.setAppName(info.label);
                install.setVersionName(info.versionName);
                install.setVersionCode(Long.valueOf(info.versionCode));
                install.setSignMd5(info.signatureMd5);
                install.setGameType(-1);
                install.setIsInstall(true);
                install.setLastIgnoreVersionCode(info.versionCode);
                install.setLastReadVersionCode(info.versionCode);
                appInfoDao.insert(install);
            }else{
                //已有标题时不覆盖
                if(TextUtils.isEmpty(install.getAppName())){
                  install.setAppName(info.label);
                }
                install.setVersionName(info.versionName);
                install.setVersionCode(Long.valueOf(info.versionCode));
                install.setSignMd5(info.signatureMd5);
                install.setIsInstall(true);
            }
        }
        
        // Writes every existing non-sandbox row in one transaction, including those cleared above;
        // new rows are not in this list and were already inserted.
        appInfoDao.updateInTx(installs);
    }
    
    
    public void setHandler(Handler handler){
        this.handler = handler;
        // Uses appInfoDao without a null check, so syncInstalledApps must run first; each call
        // uploads all non-sandbox rows again, and the reply ends in notifyGameCount posting to
        // this handler.
        List<AppInfo> installs = appInfoDao.queryBuilder().where(AppInfoDao.Properties.gameType.notEq(Integer.valueOf(102))).list();
        uploadInstalledApps(installs);
    }
    
    //上报服务器所有本地安装游戏的结果
    private void uploadInstalledApps(List<AppInfo> installs){
        //提交本地游戏信息到服务器，获取最新版本的数据
        List<QueryItem> items = new ArrayList<TVGameManager.QueryItem>();
        for(AppInfo install : installs){
            // Rows not marked installed are left out; the request is still sent when nothing
            // remains, as an empty JSON array.
            if(install.getIsInstall()){
                QueryItem it = new QueryItem();
                // The id is always sent empty, so matching on the server side rests on the other
                // fields.
                it.id = "";
                it.package_name = install.getPackageName();
                // A missing version code is sent as "0", the same default checkListener uses for
                // it.
                if(install.getVersionCode() == null){
                    it.version_code = "0";
                }else{
                    it.version_code = install.getVersionCode().toString();
                }
                it.version_name = install.getVersionName();
                it.sign = install.getSignMd5();
                items.add(it);
            }
        }
        String query = new Gson().toJson(items);//转换成json.
        // The server reply is handled by checkListener, which updates the rows and then posts the
        // count.
        new CheckGameTask(checkListener, query).execute();//向服务器提交查询结果
    }
    
    
    public void notifyGameCount(){
        // Sends nothing until both the DAO and a handler are set.
        if (appInfoDao != null && handler != null) {
            // Counts installed type-100 rows whose server version is above the installed one and
            // not the ignored one: installed 5 and server 7 counts with ignored 6 but not with
            // ignored 7. getGameList uses the same query.
            String sql = "where " + AppInfoDao.Properties.isInstall.columnName + " = 1 "
                    + "and " + AppInfoDao.Properties.gameType.columnName + " = 100 and "
                    + AppInfoDao.Properties.lastVersionCode.columnName + " > " + AppInfoDao.Properties.versionCode.columnName 
                    + " and " + AppInfoDao.Properties.lastVersionCode.columnName + " != " + AppInfoDao.Properties.lastIgnoreVersionCode.columnName
                    + " order by " + AppInfoDao.Properties.lastVersionTime.columnName + " desc ";
            List<AppInfo> installs = appInfoDao.queryRaw(sql);
            int size = installs.size();
            
            Message msg = new Message();
            // obj is 1 when CacheConfig.mode is 0 and 2 otherwise, and arg2 always carries the
            // count.
            msg.obj = 2;
            if (CacheConfig.mode == 0) {
                msg.obj = 1;
            }
            msg.arg2 = size;
            
            if (size > 0) {
                // 游戏中心有升级
                msg.what = 2000;
                handler.sendMessage(msg);
            } else {
                // With no upgrades, what and arg1 are both 2001 and arg2 is 0.
                msg.arg1 = 2001;
                msg.what = 2001;
                handler.sendMessage(msg);
            }
        }
    }
    
    /**
     * 检查sandbox游戏,如果sandbox游戏的apk文件不存在,卸载并删除记录.
     */
    public void removeMissingSandboxApps(Context context) {
        // Does nothing before syncInstalledApps has set the DAO.
        if (appInfoDao == null) {
            return;
        }
        
        Logger.info("TVGameManager", "check sandbox");
        String sql = "where " + AppInfoDao.Properties.isInstall.columnName + " = 1 " + "and "
                + AppInfoDao.Properties.gameType.columnName + " = 102";
        List<AppInfo> sandbox = appInfoDao.queryRaw(sql);
        if (sandbox != null && sandbox.size() > 0) {
            List<AppInfo> removes = new ArrayList<AppInfo>();
            for (AppInfo app : sandbox) {
                // Rows without a stored path cannot be checked, so they are kept.
                if (TextUtils.isEmpty(app.getApkPath())) {
                    continue;
                }
                File apkFile = new File(app.getApkPath());
                if (!apkFile.exists()) {
                    removes.add(app);
                    // Uninstalled by its stored apk path; the row itself is deleted only after the
                    // loop.
                    Avatar.uninstall(context, app.getApkPath());
                    Logger.info("TVGameManager", "check sandbox, del " + app);
                }
            }
            
            // All rows whose apk is gone are deleted together in one transaction.
            appInfoDao.deleteInTx(removes);
        }
    }
    
    
    /**
     * 重置提示数
     */
    public void commitDownloadTimes() {
        // Does nothing before syncInstalledApps has set the DAO.
        if (appInfoDao == null) {
            return;
        }
        
        // Marks every pending upgrade as read: read 5 with server 7 becomes read 7, so the row
        // drops out of this query until the server reports a newer version.
        String sql = "where " + AppInfoDao.Properties.isInstall.columnName + " = 1 "
                + "and " + AppInfoDao.Properties.gameType.columnName + " = 100 and "
                + AppInfoDao.Properties.lastVersionCode.columnName + " > " + AppInfoDao.Properties.lastReadVersionCode.columnName;
        List<AppInfo> installs = appInfoDao.queryRaw(sql);
        if (installs != null && installs.size() > 0) {
            for (AppInfo info : installs) {
                info.setLastReadVersionCode(info.getLastVersionCode().longValue());
            }
            
            appInfoDao.updateInTx(installs);
        }
    }
    
    //获取游戏库列表里的游戏，本地软件+有新版本的
    public List<AppInfo> getGameList() {
        // Same filter and order as notifyGameCount, so its length matches the last posted count
        // unless rows changed since; returns null before syncInstalledApps.
        if (appInfoDao != null) {
            String sql = "where " + AppInfoDao.Properties.isInstall.columnName + " = 1 "
                    + "and " + AppInfoDao.Properties.gameType.columnName + " = 100 and "
                    + AppInfoDao.Properties.lastVersionCode.columnName + " > " + AppInfoDao.Properties.versionCode.columnName 
                    + " and " + AppInfoDao.Properties.lastVersionCode.columnName + " != " + AppInfoDao.Properties.lastIgnoreVersionCode.columnName
                    + " order by " + AppInfoDao.Properties.lastVersionTime.columnName + " desc ";
            return appInfoDao.queryRaw(sql);
        } else {
            return null;
        }
    }
    
    /**
     * 按包名和游戏类型查询游戏标题
     */
    public String getAppName(String packageName, int gameType){
        // Returns the first match's name, or an empty string when there is no DAO or no row; a
        // stored null name comes back as null.
        if(appInfoDao != null){
            List<AppInfo> apps = appInfoDao.queryBuilder().where(AppInfoDao.Properties.packageName.eq(packageName), AppInfoDao.Properties.gameType.eq(Integer.valueOf(gameType))).list();
            if(apps != null && apps.size() > 0){
                return apps.get(0).getAppName();
            }
        }
        return "";
    }
    
    // 保存sandbox游戏参数，如下载地址，图标等信息
    public void saveGameInfo(AppDetailInfo info) {
        if (info == null) {
            Logger.warn("TVGameManager", "insertGameInfo info = null");
            return;
        }
        
        if (appInfoDao == null) {
            return;
        }
        
        // Rows are keyed by package name plus game type, so one package can have a separate row
        // for each type.
        List<AppInfo> apps = appInfoDao.queryBuilder().where(AppInfoDao.Properties.packageName.eq(info.package_name), 
                AppInfoDao.Properties.gameType.eq(Integer.valueOf(info.gameType))).list();
        AppInfo app = null;
        // An existing row keeps its version codes and package name but is marked not installed
        // until an install broadcast sets it again.
        if(apps != null && apps.size() != 0){
            app = apps.get(0);
            // 升级显示名称,以后台为准
            app.setGameId(info.id);
            app.setAppName(info.title);
            app.setGameType(info.gameType);
            // 更新下载地址
            app.setDownloadUrl(info.apk_url);
            // 未安装
            app.setIsInstall(false);
            app.setRate(info.rate);
            app.setCoverIcon(info.icon);
            appInfoDao.update(app);
        }else{
            app = new AppInfo();
            app.setGameId(info.id);
            app.setPackageName(info.package_name);
            app.setAppName(info.title);
            app.setGameType(info.gameType);
            app.setIsInstall(false);
            app.setRate(info.rate);   
            app.setCoverIcon(info.icon);//sandbox游戏图标
            app.setDownloadUrl(info.apk_url);//下载地址
            // With -1 for the ignore and read codes, any later server version compares above them.
            app.setLastIgnoreVersionCode(-1L);
            app.setLastReadVersionCode(-1L);
            appInfoDao.insert(app);
        }
    }
    
    public void addListener(GameStateListener listener) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<GameStateListener>());
        }
        
        // contains uses equals, so adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * A no-op when no listener was ever added.
     */
    public void removeListener(GameStateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
    /****
     * 通知存储区域状态变化
     * @param state 存储区域状态**/
    private void notifyStorageChanged(int state) {
        if (listeners != null) {
            for (GameStateListener l : listeners) {
                l.onStorageChanged(state);
            }
        }
    }
    
    /**
     * Sets packageFlags only when a row of this type exists, but listeners are told in every case.
     */
    private void onAppInstalled(String packageName, int gameType, int state) {
        List<AppInfo> apps = appInfoDao.queryBuilder().where(AppInfoDao.Properties.packageName.eq(packageName), AppInfoDao.Properties.gameType.eq(Integer.valueOf(gameType))).list();
        if(apps != null && apps.size() > 0){
            AppInfo app = apps.get(0);
            putPackageFlag(app.getGameId(), true);
        }
        if (listeners != null) {
            for (GameStateListener l : listeners) {
                l.onAppInstalled(packageName, gameType, state);
            }
        }
        
    }
    
    /**
     * Unlike onAppInstalled, listeners hear of a removal only when a row of this type exists, and
     * that row is saved as not installed first.
     */
    private void onAppRemoved(String packageName, int gameType) {
        List<AppInfo> apps = appInfoDao.queryBuilder().where(AppInfoDao.Properties.packageName.eq(packageName), AppInfoDao.Properties.gameType.eq(Integer.valueOf(gameType))).list();
        if(apps != null && apps.size() > 0){
            putPackageFlag(apps.get(0).getGameId(), false);
            AppInfo app = apps.get(0);
            app.setIsInstall(false);
            appInfoDao.update(app);
            
            if (listeners != null) {
                for (GameStateListener l : listeners) {
                    l.onAppRemoved(packageName, gameType);
                }
            }
        }
        
    }
    
    /**
     * Any type other than 100 or 102 gives an empty string.
     */
    public static String getSourceName(int gameType) {
        String sourceName = "";
        switch (gameType) {
            case 102:
                sourceName = "sandbox_game";
                break;

            case 100:
                sourceName = "TVGame";
                break;
        }
        return sourceName;
    }

    public void removeHistory(int gameType, String packageName) {
        // Removes only the first entry with this type and package; the break ends the loop right
        // after remove, since iterating on would throw ConcurrentModificationException.
        for (AppInfo info : pendingInstalls) {
            if (info.getGameType().intValue() == gameType && TextUtils.equals(packageName, info.getPackageName())) {
                pendingInstalls.remove(info);
                break;
            }
        }
    }
    
    /**
     * Returns the live synchronized list, so callers see later additions, and their own changes
     * reach removeHistory.
     */
    public List<AppInfo> getHistory() {
        return pendingInstalls;
    }
    
    /**
     * Called from the broadcast receiver: storage states are the sdcard_status extra or 3 and 4
     * for external apps, and install states are 2 for package-added broadcasts and 3 for the
     * silent-install result.
     */
    public interface GameStateListener {
        
        /**
         * 存储区域状态回调
         * 
         * @param storageStatus 存储区域状态
         */
        public void onStorageChanged(int storageStatus);

        /**
         * 卸载app回调
         * 
         * @param packageName 包名
         * @param gameType 游戏类型
         */
        public void onAppRemoved(String packageName, int gameType);

        /**
         * 安装app回调
         * 
         * @param packageName 包名
         * @param gameType 游戏类型
         * @param retCode 安装结果
         */
        public void onAppInstalled(String packageName, int gameType, int retCode);
        
    }
}
