/*
 * Lists games of type 100 or 102 that have a last-run time, newest first, and drops those last run
 * more than expireMillis ago. Results are shown in pages of twelve. loadPageData queries and
 * filters on a background executor, then posts loadedMessageId. The handler splits apps into
 * pageItems and either resets the pages or shows the empty page. Clicking an installed entry
 * launches it, other entries open AppDetailActivity, and storage status 3 or 4 reloads.
 */
package com.baidu.tvgame.ui;

import android.content.Intent;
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

public class RecentlyPlayedActivity extends AppListActivity {

	/**
	 * Replaced by each background load and read by the handler afterwards; page lists are subList
	 * views of it.
	 */
	private List<AppInfo> apps;

	private final int loadedMessageId = 1000;

	/**
	 * Age limit in milliseconds, compared against now minus lastRun.
	 */
	private final long expireMillis = Long.parseLong("7776000000");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventTracker.trackEvent010103();
		View view = findViewById(R.id.empty_page_image);
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(R.drawable.pic_play);
		}
		String title = getIntent().getStringExtra("intent_extra_title");
		if (title != null) {
			setCatalogLabel(title);
		}
	}

	@Override
	public void onItemClicked(int position, int index, View v) {
		// position picks the page, and index picks the item within it.
		List<AppInfo> pageApps = pageItems.get(position);
		if (pageApps == null) {
			return;
		}
		AppInfo appInfo = pageApps.get(index);
		if (appInfo == null) {
			return;
		}
		if (appInfo.getIsInstall()) {
			// Only installed entries launch: game type 102 uses the APK path, any other type the
			// package name. Entries that are not installed open the detail page by app id instead.
			String url = appInfo.getGameType() == 102 ? appInfo.getApkPath() : appInfo.getPackageName();
			// 安装过，走launch的流程
			ValueUtils.startGame(appInfo.getGameType(), url);
			EventTracker.trackPairEvent010118(appInfo.getAppName(), appInfo.getGameId());
		} else {
			// 未安装，进入详情界面
			Intent intent = new Intent(this, AppDetailActivity.class);
			// The detail page receives the game id under intent_extra_id.
			intent.putExtra("intent_extra_id", appInfo.getGameId());
			startActivity(intent);
		}
	}

	@Override
	public void loadPageData() {

		ThreadPools.getScheduledExecutor().execute(new Runnable() {

			@Override
			public void run() {
				AppInfoDao appDao = DatabaseManager.getInstance().getSession().getAppInfoDao();
				// lastRun > 0 excludes games never run. Descending order puts the most recent
				// first, and because removal keeps that order, page 0 starts with the latest.
				apps = appDao.queryBuilder()
						.where(AppInfoDao.Properties.lastRun.gt(0))
						.whereOr(AppInfoDao.Properties.gameType.eq(100), AppInfoDao.Properties.gameType.eq(102), new WhereCondition[0])
						.orderDesc(AppInfoDao.Properties.lastRun)
						.list();
				// One timestamp serves every entry, so the cutoff is the same throughout the loop.
				long now = System.currentTimeMillis();
				// The index advances only when nothing was removed, so the element that shifted
				// into slot i is also checked. Worked: an entry whose getLastRun() is 91 days before
				// now is dropped, and one at 89 days is kept.
				for (int i = 0; i < apps.size();) {
					long lastRun = apps.get(i).getLastRun();
					if (now - lastRun > expireMillis) {
						apps.remove(i);
						continue;
					}
					i++;
				}
				handler.sendEmptyMessage(loadedMessageId);
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (message.what == loadedMessageId) {
				// e.g. 13 remaining games give ceil(13/12) = 2 pages: items 0-11 and then item 12
				// alone.
				int totalPages = (int) Math.ceil(apps.size() * 1.0 / 12);
				if (totalPages == 0) {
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
						// Each page is a view into apps, not a copy.
						List<AppInfo> list = apps.subList(i * 12, end);
						pageItems.put(i, list);
					}
					resetPages();
					return false;
				}
			}
			return true;
		}
	});

	@Override
	protected void onStorageStatusChanged(int storageStatus) {
		if (storageStatus == 3 || storageStatus == 4) {
			loadPageData();
		}
	}

	@Override
	protected void handleInstallStatus(String packageName, int gameType, int status) {
		super.handleInstallStatus(packageName, gameType, status);
	}

}
