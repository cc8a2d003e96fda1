/*
 * Holds one game's listing data, such as id, rate, package name, title and images, together with
 * install and download state tracked on the device. The transient fields are left out by
 * serialization, so they carry only in-memory state. setDownloadStatus logs each change of the
 * download status.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.debug.Logger;

public class AppBaseInfo {

	public final static String TAG = "AppBaseInfo";
	
	public String id;
	public String rate;
	public String packageName;
	public String title;
	public String icon;
	public String cover_url;
	public String apkPath;
	public int gameType;
	public transient boolean installed = false;
	public transient long downloadId = -1;
	public transient long currentSize;
	public transient long totalSize;
	
	private transient int mDownloadStatus = 0;
	
	/**
	 * 游戏上下线属性
	 */
	public boolean mIsOnShelf = true;
	/**
	 * 安装状态
	 */
	public boolean mIsInstall = false;
	
	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	
	/**
	 * Logs the old and new values before overwriting; any int is accepted.
	 */
	public void setDownloadStatus(int status) {
		Logger.debug(TAG, "old status = " + mDownloadStatus + "; new status = " + status);
		mDownloadStatus = status;
	}


	
	public AppBaseInfo(){
	}
	/**
	 * apkPath and gameType keep their defaults.
	 */
	public AppBaseInfo(String id, String rate, String packageName, String title, String icon, String cover_url) {
		this.id = id;
		this.rate = rate;
		this.title = title;
		this.icon = icon;
		this.cover_url = cover_url;
		this.packageName = packageName;
	}
	
	public String getId() {
		return id;
	}
	public String getRate() {
		return rate;
	}
	/**
	 * Name here means the package name: getName and setName read and write packageName.
	 */
	public String getName() {
		return packageName;
	}
	public String getTitle() {
		return title;
	}
	public String getCover_url() {
		return cover_url;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public void setName(String packageName) {
		this.packageName = packageName;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	@Override
	public String toString() {
		return "AppBaseInfo{" +
				"id=" + id +
				", rate=" + rate +
				", packageNames=" + packageName +
				", title=" + title +
				", cover_url=" + cover_url +
				'}';
	}
}
