/*
 * Lists installed games of type 100 or 102 in a gallery, shows each one's size, version code and
 * last-run date as its description, and offers uninstall through a confirmation dialog. loadItems
 * fills apps from the database, and AppAdapter reads that list by position. When getDescription
 * finds no cached size, it calls loadSize, which measures the app and posts a 3000 message. The
 * handler then caches the size by package, rebuilds that position's description, and updates the
 * description view if the item is still selected. Install-status events drop uninstalled entries
 * and refresh the adapter.
 */
package com.baidu.tvgame.ui;

import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.R;
import com.baidu.tvgame.analytics.EventTracker;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.ui.utils.MetroDialog;
import com.baidu.tvgame.ui.widget.GalleryLayout;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已安装页面
 */
public class InstalledActivity extends SimpleGalleryActivity {

	/**
	 * Created lazily by createAdapter and also used by the handler; it reads the shared apps list,
	 * so reassigning apps changes what it shows.
	 */
	private AppAdapter appAdapter;

	private List<AppInfo> apps = new ArrayList<AppInfo>();

	/**
	 * Sizes in bytes keyed by package name. A hit lets getDescription format the size instead of
	 * starting another load; entries are only ever added here.
	 */
	private Map<String, Long> sizeCache = new HashMap<String, Long>();
	/**
	 * Finished description strings keyed by gallery position, written by the handler once a size
	 * arrives.
	 */
	private SparseArray<String> sizeTexts = new SparseArray<String>();
	/**
	 * Reused across uninstall dialogs; firstButtonClicked detaches it from its previous parent
	 * before each reuse.
	 */
	private View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = findViewById(R.id.empty_page_image);
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(R.drawable.pic_install);
		}
	}

	@Override
	protected GalleryLayout.GalleryAdapter createAdapter() {
		if (appAdapter == null) {
			appAdapter = new AppAdapter();
		}
		return appAdapter;
	}

	@Override
	public void onItemFocusChanged(int position, View currentView, boolean hasFocus) {
		if (hasFocus) {
			showFirstButton(getString(R.string.game_installed_uninstall));
		}
	}

	@Override
	protected void loadItems() {
		// Keeps installed rows whose game type is 100 or 102, since the where and whereOr
		// conditions are combined with AND. Results are sorted by lastRun and then by name, both
		// ascending.
		this.apps = DatabaseManager.getInstance().getSession().getAppInfoDao().queryBuilder()
				.where(AppInfoDao.Properties.isInstall.eq(true))
				.whereOr(AppInfoDao.Properties.gameType.eq(100), AppInfoDao.Properties.gameType.eq(102), new WhereCondition[0])
				.orderAsc(AppInfoDao.Properties.lastRun, AppInfoDao.Properties.appName)
				.list();
		// Only reports whether the list is empty or not; the count itself is not sent.
		if (apps.size() == 0) {
			EventTracker.trackValueEvent010405("none");
		} else {
			EventTracker.trackValueEvent010405("normal");
		}
	}

	/**
	 * Carries one measured size from loadSize to the handler as the message object.
	 */
	private class SizeInfo {

		public String packageName;

		public long size;

	}

	/**
	 * Built with the activity on the main thread, so size results posted from observer callbacks
	 * are applied there and not on the callback's thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 3000) {
				SizeInfo sizeInfo = (SizeInfo) message.obj;
				sizeCache.put(sizeInfo.packageName, sizeInfo.size);
				// Recomputes the text now that sizeCache holds the size, so getDescription formats
				// it instead of calling loadSize again.
				sizeTexts.put(message.arg1, appAdapter.getDescription(message.arg1));
				// Only the selected item's text goes into descriptionView; other positions wait in
				// sizeTexts.
				if (gallery.getSelectedPosition() == message.arg1) {
					descriptionView.setText(sizeTexts.get(message.arg1));
				}
				return true;
			}
			return false;
		}
	});

	/**
	 * Reports through the handler with what 3000 and arg1 = position. Type 100 asks PackageManager
	 * by reflection, and type 102 uses the length of fileName. Any other type, or an empty package
	 * name, reports nothing, so the description keeps "--".
	 */
	private void loadSize(final String packageName, final int position, int gameType, String fileName) {
		// 获取应用大小
		if (TextUtils.isEmpty(packageName)) {
			return;
		}

		if (gameType == 100) {
			PackageManager packageManager = getPackageManager();
			// Reflection failures are swallowed, so no message is sent and every later
			// getDescription call for this app tries loadSize again.
			try {
				// 获取到我们要用的那个方法
				Method getPkgSizeInfosMethod = packageManager.getClass().getMethod("getPackageSizeInfo",
						String.class, IPackageStatsObserver.class);
				// 执行方法
				getPkgSizeInfosMethod.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) {
						SizeInfo sizeInfo = new SizeInfo();
						sizeInfo.packageName = packageName;
						// Sum of code, data and external code sizes; e.g. 10 MB code, 3 MB data
						// and 0 external gives 13 MB, later shown through formatFileSize.
						sizeInfo.size = pStats.codeSize + pStats.dataSize + pStats.externalCodeSize;
						// Posting rather than updating the views here moves the result onto the
						// handler's thread.
						handler.sendMessage(handler.obtainMessage(3000, position, 0, sizeInfo));
					}

				});
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} else if (gameType == 102) {
			if (fileName != null) {
				File file = new File(fileName);
				SizeInfo sizeInfo = new SizeInfo();
				sizeInfo.packageName = packageName;
				// File.length returns 0 for a missing file, so a missing APK shows a zero size
				// rather than "--".
				sizeInfo.size = file.length();
				// Although measured synchronously, the result goes through the handler like the
				// reflective path, so the description is rebuilt after getDescription returns.
				handler.sendMessage(handler.obtainMessage(3000, position, 0, sizeInfo));
			}
		}
	}

	@Override
	protected void handleInstallStatus(String packageName, int gameType, int status) {
		super.handleInstallStatus(packageName, gameType, status);
		// Status 101 removes the first entry with this package. The break is required, because
		// continuing a for-each loop after removing would throw ConcurrentModificationException.
		if (status == 101) {
			for (AppInfo appInfo : apps) {
				if (TextUtils.equals(packageName, appInfo.getPackageName())) {
					apps.remove(appInfo);
					break;
				}
			}
		}

		// Refreshes for every reported status, not only removals.
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void secondButtonClicked(int position) {

	}

	@Override
	protected void onStorageStatusChanged(int storageStatus) {
		// Storage statuses 3 and 4 reload the whole list; other statuses are ignored.
		if (storageStatus == 3 || storageStatus == 4) {
			reload();
		}
	}

	@Override
	protected void firstButtonClicked(final int position) {
		// Guards against a click for a position the list no longer has, e.g. position 5 when only
		// 5 apps remain.
		if (apps == null || apps.isEmpty() || position < 0 || position >= apps.size()) {
			return;
		}
		if (dialogView == null) {
			dialogView = View.inflate(this, R.layout.common_dialog_text, null);
		} else {
			// A view can have only one parent, so the reused dialog view is detached before
			// MetroDialog adds it again; Android throws otherwise.
			ViewParent parent = dialogView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(dialogView);
			}
		}

		((TextView) dialogView).setText(String.format(getString(R.string.uninstall_confirm_tips), apps.get(position).getAppName()));

		int width = getResources().getDimensionPixelSize(R.dimen.dialog_size_540);
		int height = getResources().getDimensionPixelSize(R.dimen.dialog_size_348);
		// Captured now, so the confirm listener uninstalls the app named in the dialog even if the
		// list changes before the click.
		final AppInfo app = apps.get(position);
		MetroDialog.create(this, dialogView, width, height)
				.setLeftButton(getString(R.string.common_cancel_label), null)
				.setRightButton(getString(R.string.common_ok_label), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.trackPairEvent010409(app.getAppName(), String.valueOf(app.getGameId()));
						ValueUtils.uninstallApp(app);
					}
				}).show();

	}

	public class AppAdapter extends ItemAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public boolean isItemEnabled(int position) {
			return true;
		}

		public AppInfo getAppInfo(int position) {
			return apps.get(position);
		}

		@Override
		public CharSequence getLabel(int position) {
			return apps.get(position).getAppName();
		}

		@Override
		protected String getImageUrl(int position) {
			// The bounds check returns null for a stale position instead of throwing.
			return position < apps.size() ? apps.get(position).getCoverIcon() : null;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		protected String getDescription(int position) {
			// Builds the installed_info text from size, version code and last-run date, each
			// falling back to "--". A cache miss starts loadSize, whose handler later calls this
			// again with the size cached.
			AppInfo appInfo = appAdapter.getAppInfo(position);
			final String packageName = appInfo.getPackageName();

			String sizeText = "--";
			Long size = sizeCache.get(packageName);
			if (size != null) {
				sizeText = Formatter.formatFileSize(InstalledActivity.this, size);
			} else {
				// 大小未知时异步加载，加载完成后刷新描述
				loadSize(appInfo.getPackageName(), position, appInfo.getGameType(), appInfo.getApkPath());
			}

			String versionTxt = "--";
			Long version = appInfo.getVersionCode();
			if (version != null) {
				versionTxt = String.valueOf(version);
			}

			String date = "--";

			Long lastRun = appInfo.getLastRun();
			// A lastRun of 0 is treated like null, so games never launched show "--"; other values
			// are formatted as year.month.day in the default time zone.
			if (lastRun != null && lastRun != 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
				date = format.format(new Date(lastRun));
			}

			// fromHtml followed by toString strips the resource string's markup and leaves plain
			// text.
			return Html.fromHtml(getString(R.string.installed_info, sizeText, versionTxt, date)).toString();
		}
	}
}
