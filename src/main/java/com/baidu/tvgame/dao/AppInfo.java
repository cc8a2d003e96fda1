/*
 * A plain bean for one APP_INFO row: a no-argument constructor, a constructor that fills every
 * column, and a getter and setter per column, with no logic of its own. Boxed fields (Long,
 * Integer, Boolean) may hold null for an unset column. lastReadVersionCode and
 * lastIgnoreVersionCode are primitive longs that read 0 when never set. FreqStatisticService finds
 * rows by packageName, isInstall and gameType, then rewrites lastRun, totalTimes and launchCounts
 * before saving the row back.
 */
package com.baidu.tvgame.dao;

/** Entity mapped to table APP_INFO (greenDAO 1.3 style). */
public class AppInfo {
    private Long id;
    /**
     * Matched against the package of the task in front, so it must hold the installed app's exact
     * package name.
     */
    private String packageName;
    private String gameId;
    private String appName;
    private String versionName;
    private Long versionCode;
    private String signMd5;
    private String coverIcon;
    /**
     * 100 marks the installed games whose play time is counted; rows with other values are passed
     * over by the once-a-minute check.
     */
    private Integer gameType;
    private Long lastVersionCode;
    private String coverImage;
    /**
     * Boolean, so null is possible; unboxing a null in a condition throws NullPointerException.
     */
    private Boolean isInstall;
    private String rate;
    private Integer isSystemApp;
    /**
     * Read as 0 when null, and raised by one each time the game comes to the front after another
     * package.
     */
    private Integer launchCounts;
    /**
     * In milliseconds: each check that finds the game in front adds 60000, so three checks raise 0
     * to 180000.
     */
    private Long totalTimes;
    /**
     * Set to System.currentTimeMillis() at each check that finds the game in front.
     */
    private Long lastRun;
    /**
     * Primitive, unlike the other version fields, so it is 0 rather than null when never set.
     */
    private long lastReadVersionCode;
    private long lastIgnoreVersionCode;
    private String onShelf;
    private String downloadUrl;
    private Long newSize;
    private String lastVersionName;
    private Long lastVersionTime;
    private String sourceGameId;
    private String description;
    private String apkPath;
    public AppInfo() { }
    /**
     * Arguments follow field order, and many neighbours share a type, so swapping two compiles
     * silently; versionCode and lastVersionCode, for example, are both Long.
     */
    public AppInfo(Long id, String packageName, String gameId, String appName, String versionName, Long versionCode, String signMd5, String coverIcon, Integer gameType, Long lastVersionCode, String coverImage, Boolean isInstall, String rate, Integer isSystemApp, Integer launchCounts, Long totalTimes, Long lastRun, long lastReadVersionCode, long lastIgnoreVersionCode, String onShelf, String downloadUrl, Long newSize, String lastVersionName, Long lastVersionTime, String sourceGameId, String description, String apkPath) {
        this.id = id;
        this.packageName = packageName;
        this.gameId = gameId;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.signMd5 = signMd5;
        this.coverIcon = coverIcon;
        this.gameType = gameType;
        this.lastVersionCode = lastVersionCode;
        this.coverImage = coverImage;
        this.isInstall = isInstall;
        this.rate = rate;
        this.isSystemApp = isSystemApp;
        this.launchCounts = launchCounts;
        this.totalTimes = totalTimes;
        this.lastRun = lastRun;
        this.lastReadVersionCode = lastReadVersionCode;
        this.lastIgnoreVersionCode = lastIgnoreVersionCode;
        this.onShelf = onShelf;
        this.downloadUrl = downloadUrl;
        this.newSize = newSize;
        this.lastVersionName = lastVersionName;
        this.lastVersionTime = lastVersionTime;
        this.sourceGameId = sourceGameId;
        this.description = description;
        this.apkPath = apkPath;
    }
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public Long getVersionCode() { return versionCode; }
    public void setVersionCode(Long versionCode) { this.versionCode = versionCode; }
    public String getSignMd5() { return signMd5; }
    public void setSignMd5(String signMd5) { this.signMd5 = signMd5; }
    public String getCoverIcon() { return coverIcon; }
    public void setCoverIcon(String coverIcon) { this.coverIcon = coverIcon; }
    public Integer getGameType() { return gameType; }
    public void setGameType(Integer gameType) { this.gameType = gameType; }
    public Long getLastVersionCode() { return lastVersionCode; }
    public void setLastVersionCode(Long lastVersionCode) { this.lastVersionCode = lastVersionCode; }
    public String getCoverImage() { return coverImage; }
    public void setCoverImage(String coverImage) { this.coverImage = coverImage; }
    /**
     * Returns the Boolean itself, which may be null.
     */
    public Boolean getIsInstall() { return isInstall; }
    public void setIsInstall(Boolean isInstall) { this.isInstall = isInstall; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public Integer getIsSystemApp() { return isSystemApp; }
    public void setIsSystemApp(Integer isSystemApp) { this.isSystemApp = isSystemApp; }
    /**
     * Null until the first count; callers treat null as 0.
     */
    public Integer getLaunchCounts() { return launchCounts; }
    public void setLaunchCounts(Integer launchCounts) { this.launchCounts = launchCounts; }
    public Long getTotalTimes() { return totalTimes; }
    public void setTotalTimes(Long totalTimes) { this.totalTimes = totalTimes; }
    public Long getLastRun() { return lastRun; }
    public void setLastRun(Long lastRun) { this.lastRun = lastRun; }
    public long getLastReadVersionCode() { return lastReadVersionCode; }
    public void setLastReadVersionCode(long lastReadVersionCode) { this.lastReadVersionCode = lastReadVersionCode; }
    public long getLastIgnoreVersionCode() { return lastIgnoreVersionCode; }
    public void setLastIgnoreVersionCode(long lastIgnoreVersionCode) { this.lastIgnoreVersionCode = lastIgnoreVersionCode; }
    public String getOnShelf() { return onShelf; }
    public void setOnShelf(String onShelf) { this.onShelf = onShelf; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public Long getNewSize() { return newSize; }
    public void setNewSize(Long newSize) { this.newSize = newSize; }
    public String getLastVersionName() { return lastVersionName; }
    public void setLastVersionName(String lastVersionName) { this.lastVersionName = lastVersionName; }
    public Long getLastVersionTime() { return lastVersionTime; }
    public void setLastVersionTime(Long lastVersionTime) { this.lastVersionTime = lastVersionTime; }
    public String getSourceGameId() { return sourceGameId; }
    public void setSourceGameId(String sourceGameId) { this.sourceGameId = sourceGameId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getApkPath() { return apkPath; }
    public void setApkPath(String apkPath) { this.apkPath = apkPath; }
}
