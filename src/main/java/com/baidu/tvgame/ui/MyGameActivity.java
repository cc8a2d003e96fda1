/*
 * Shows installed games of type 100 or 102 in pages of twelve and launches one when it is clicked.
 * loadPageData queries the database on a background executor, stores the result in apps and posts
 * loadedMessageId. The handler then splits apps into pageItems on its own thread, and either
 * resets the pages or shows the empty page. Storage status 3 or 4 repeats the load.
 */
package com.baidu.tvgame.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.device.ThreadPools;
import com.baidu.tvgame.device.ValueUtils;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class MyGameActivity extends AppListActivity {

	/**
	 * Assigned by the background task on each load.
	 */
	private AppInfoDao appDao;

	/**
	 * Written by the background task before the message is sent, and read by the handler after it
	 * arrives; the page lists are views of it.
	 */
	private List<AppInfo> apps;

	private final int loadedMessageId = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventTracker.trackEvent010105();
		View view = findViewById(R.id.empty_page_image);
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(R.drawable.pic_me);
		}
		String title = getIntent().getStringExtra("intent_extra_title");
		if (title != null) {
			setCatalogLabel(title);
		}
		super.setPageSwitchEnabled(true);
	}

	@Override
	public void onItemClicked(int position, int index, View v) {
		// position selects a page in pageItems, and index selects an item within that page's
		// twelve.
		List<AppInfo> pageApps = pageItems.get(position);
		if (pageApps == null) {
			return;
		}
		AppInfo appInfo = pageApps.get(index);
		if (appInfo == null) {
			return;
		}
		EventTracker.trackPairEvent010119(appInfo.getAppName(), appInfo.getGameId());

		// Game type 100 launches by package name; any other type passes the APK path instead.
		String url = appInfo.getGameType() == 100 ? appInfo.getPackageName() : appInfo.getApkPath();
		ValueUtils.startGame(appInfo.getGameType(), url);
	}

	@Override
	public void loadPageData() {

		ThreadPools.getScheduledExecutor().execute(new Runnable() {

			@Override
			public void run() {
				appDao = DatabaseManager.getInstance().getSession().getAppInfoDao();
				// Installed rows of type 100 or 102, sorted by name ascending.
				apps = appDao.queryBuilder()
						.where(AppInfoDao.Properties.isInstall.eq(true))
						.whereOr(AppInfoDao.Properties.gameType.eq(100), AppInfoDao.Properties.gameType.eq(102), new WhereCondition[0])
						.orderAsc(AppInfoDao.Properties.appName)
						.list();
				handler.sendEmptyMessage(loadedMessageId);
			}
		});
	}

	@Override
	protected void onStorageStatusChanged(int storageStatus) {
		if (storageStatus == 3 || storageStatus == 4) {
			loadPageData();
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (message.what == loadedMessageId) {
				// Pages of 12; e.g. 25 apps give ceil(25/12) = 3 pages covering items 0-12, 12-24
				// and 24-25.
				int totalPages = (int) Math.ceil(apps.size() * 1.0 / 12);
				if (totalPages == 0) {
					// Old pages are cleared before resetPages, so no stale entries remain behind
					// the empty page.
					pageItems.clear();
					resetPages();
					// 显示empty页面
					showEmptyPage();
				} else {
					hideEmptyPage();
					pageItems.clear();
					for (int i = 0; i < totalPages; i++) {
						int end = (i + 1) * 12;
						if (end > apps.size()) {
							end = apps.size();
						}
						// subList is a view backed by apps; each load replaces apps with a new
						// list rather than changing the old one.
						List<AppInfo> list = apps.subList(i * 12, end);
						pageItems.put(i, list);
					}
					resetPages();
				}

				return true;
			}
			return false;
		}
	});

	@Override
	protected void handleInstallStatus(String packageName, int gameType, int status) {
		super.handleInstallStatus(packageName, gameType, status);
	}
}
