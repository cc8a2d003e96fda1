/*
 * Static helpers for a TV game launcher. They read package data from APK files and from installed
 * apps into PackageInfo2 records, and the installed-app readers add an MD5 of the first signature.
 * They start or remove games of two kinds: installed native apps (type 100, addressed by package
 * name) and sandbox games run from an APK file through Avatar (type 102, addressed by file path).
 * Before a sandbox game runs, its AppInfo row is updated through the DAO. Other helpers persist
 * strings to app-private files, read JSON back with Gson, clean up views, compare days and name
 * download files; the only shared state is the constant hex table.
 */
package com.baidu.tvgame.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.avatar.Avatar;
import com.baidu.tvgame.DatabaseManager;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.dao.AppInfo;
import com.baidu.tvgame.dao.AppInfoDao;
import com.baidu.tvgame.debug.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class ValueUtils {

	// 安装包信息
	public static class PackageInfo2 {
		public Drawable icon; // application icon
		public String label; // label name
		public String packageName; // package name
		public String versionName; // version name
		public long versionCode; // version code
		/**
		 * Filled only by listInstalledApps and getInstalledApp; parseApkInfo leaves it null.
		 */
		public String signatureMd5; // key hash

		@Override
		public String toString() {
			// Tab-separated in field order; a null field prints as "null" and the icon is left
			// out.
			return label + "\t" + packageName + "\t" + versionName + "\t" + versionCode + "\t" + signatureMd5;
		}
	};

	// Reads an APK without installing it, through reflection on the hidden PackageParser and
	// AssetManager classes. Returns null when the file is missing, its path does not end in ".apk"
	// (any case), the parse yields nothing, or any reflective step throws, for example when the
	// hidden parsePackage(File, String, DisplayMetrics, int) signature is absent.
	public static PackageInfo2 parseApkInfo(Context context, String filePath) {
		System.out.println(filePath);
		File file = new File(filePath);
		// The path is lowercased first, so "Racer.APK" passes the extension check.
		if (!file.exists() || !filePath.toLowerCase().endsWith(".apk")) {
			System.out.println("file path is not correct");
			return null;
		}
		try {
			Class<?> classPkgParser = Class.forName("android.content.pm.PackageParser");
			java.lang.reflect.Constructor<?> cons = classPkgParser.getConstructor(String.class);
			Object packageParser = cons.newInstance(filePath);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			displayMetrics.setToDefaults();
			Method methodParsePackage = classPkgParser.getDeclaredMethod("parsePackage", File.class, String.class,
					DisplayMetrics.class, int.class);
			Object packageObj = methodParsePackage.invoke(packageParser, new File(filePath), filePath, displayMetrics,
					0);
			if (packageObj == null) {
				return null;
			}
			Field appInfoFld = packageObj.getClass().getDeclaredField("applicationInfo");
			if (appInfoFld.get(packageObj) == null) {
				return null;
			}
			ApplicationInfo applicationInfo = (ApplicationInfo) appInfoFld.get(packageObj);
			Class<?> clsAssetMgr = Class.forName("android.content.res.AssetManager");
			// A fresh AssetManager given only the APK path, so the icon and label resource ids
			// from the parsed ApplicationInfo resolve against the APK's own resources, not the
			// running app's.
			Object assetMgr = clsAssetMgr.newInstance();
			Method methodAddAssetPath = clsAssetMgr.getDeclaredMethod("addAssetPath", String.class);
			methodAddAssetPath.invoke(assetMgr, filePath);
			Class<Resources> clazz = Resources.class;
			Resources res = context.getResources();
			// The constructor is looked up by the runtime classes of the three arguments, and the
			// new Resources reuses the caller's display metrics and configuration.
			Constructor<Resources> ctor = clazz.getConstructor(assetMgr.getClass(), res
					.getDisplayMetrics().getClass(), res.getConfiguration().getClass());
			Resources apkResources = ctor.newInstance(assetMgr, res.getDisplayMetrics(), res.getConfiguration());
			PackageInfo2 appInfo = new PackageInfo2();
			if (applicationInfo != null) {
				if (applicationInfo.icon != 0) {
					appInfo.icon = apkResources.getDrawable(applicationInfo.icon);
				}
				if (applicationInfo.labelRes != 0) {
					appInfo.label = (String) apkResources.getText(applicationInfo.labelRes);
				} else {
					// Fallback label is the file name without its extension: "/sdcard/racer.apk"
					// gives "racer". The extension check above guarantees a dot exists.
					String fileName = file.getName();
					appInfo.label = fileName.substring(0, fileName.lastIndexOf("."));
				}
				appInfo.packageName = applicationInfo.packageName;
				PackageManager pm = context.getPackageManager();
				// A second, public parse supplies the version; when it returns null, versionName
				// stays null and versionCode stays 0.
				PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
				if (info != null) {
					appInfo.versionName = info.versionName;
					appInfo.versionCode = info.versionCode;
				}
				return appInfo;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * get md5
	 */
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
			"e", "f" };

	// Maps the signed byte to 0..255, then splits it into two hex digits. Example: byte -1 becomes
	// 255, d1 = 15 and d2 = 15, giving "ff"; byte 10 gives "0a".
	private static String byteToHex(byte b) {
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	// Output is two lowercase hex characters per byte, so an MD5 digest of 16 bytes becomes 32
	// characters.
	private static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		for (int i = 0; i < bytes.length; ++i) {
			md5str.append(byteToHex(bytes[i]));
		}
		return md5str.toString();
	}

	/**
	 * 计算MD5摘要
	 */
	public static String md5(String s) {
		// The result starts as a copy of the input, so if MD5 is unavailable the input string
		// itself is returned. The bytes come from the platform default charset.
		String result = null;
		try {
			result = new String(s);
			MessageDigest alg = MessageDigest.getInstance("MD5");
			byte[] bytes = alg.digest(s.getBytes());
			result = bytesToHex(bytes);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	/*--------------------------------------------------------------------------
	 * get topProcess
	----------------------------------------------------------------------------*/
	@SuppressWarnings("deprecation")
	public static ActivityManager.RunningTaskInfo getTopTask(Context context) {

		// Picks the task counted as being on top. It takes the most recent task, excluded ones
		// included, and up to three running tasks. It returns the first running task when both
		// share an id other than -1. Otherwise it returns the first running task whose base
		// package differs from the recent task's package. It returns null when no such task
		// exists, the service is missing, or either list is null or empty.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(1,
					ActivityManager.RECENT_WITH_EXCLUDED);

			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(3);

			if (recentTasks != null && runningTasks != null) {
				Iterator<ActivityManager.RecentTaskInfo> recentIter = recentTasks.iterator();
				Iterator<ActivityManager.RunningTaskInfo> runningIter = runningTasks.iterator();

				ActivityManager.RecentTaskInfo recentTop = recentIter.hasNext() ? recentIter.next() : null;
				if (recentTop != null) {
					ActivityManager.RunningTaskInfo top = runningIter.hasNext() ? runningIter.next() : null;
					if (top != null) {
						// An id of -1 is never treated as a match, even if the running task also
						// reports -1.
						if (recentTop.id != -1 && top.id == recentTop.id)
							return top; // running top equals recent top
						String got = null;
						String pkgRecent = null;
						if (recentTop.baseIntent != null && recentTop.baseIntent.getComponent() != null)
							pkgRecent = recentTop.baseIntent.getComponent().getPackageName();

						// A recent task with no component leaves pkgRecent null, so any running
						// task with a non-null base package counts as different.
						if (top.baseActivity != null && top.baseActivity.getPackageName() != null && !top.baseActivity.getPackageName().equals(pkgRecent))
							got = top.baseActivity.getPackageName();
						else {
							// Only the remaining running tasks are scanned, at most two more since
							// three were requested; if none differs, top is cleared and the method
							// falls through to null.
							while (runningIter.hasNext()) {
								top = runningIter.next();
								if (top.baseActivity != null && top.baseActivity.getPackageName() != null
										&& !top.baseActivity.getPackageName().equals(pkgRecent)) {
									got = top.baseActivity.getPackageName();
									break;
								}
							}
							if (got == null)
								top = null;
						}
						if (got != null && top != null)
							return top;
					}
				}
			}
		}
		return null;
	}

	// Parses val into the boxed type of dfl. It returns dfl unchanged when val is null or empty,
	// when number parsing fails, or when dfl is none of the five handled types; a String default
	// therefore never takes val. Examples: ("42", 0) gives 42, ("4x", 0) gives 0, and ("yes",
	// true) gives false, because Boolean.valueOf only accepts "true".
	public static <T> T convertValue(String val, T dfl) {
		if (!TextUtils.isEmpty(val)) {
			try {
				if (dfl instanceof Boolean)
					dfl = (T) Boolean.valueOf(val);
				else if (dfl instanceof Integer)
					dfl = (T) Integer.valueOf(val);
				else if (dfl instanceof Long)
					dfl = (T) Long.valueOf(val);
				else if (dfl instanceof Float)
					dfl = (T) Float.valueOf(val);
				else if (dfl instanceof Double)
					dfl = (T) Double.valueOf(val);
			} catch (NumberFormatException e) {
			}
		}
		return dfl;
	}

	// Overwrites an app-private file (MODE_PRIVATE) named by filePath, using the default charset;
	// a null value writes nothing and every IO error is swallowed.
	public static void writeToFile(Context context, String value, String filePath) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		if (value != null) {
			try {
				fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
				osw = new OutputStreamWriter(fos);
				osw.write(value);

			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					// The writer is closed first so its buffered characters are flushed into fos;
					// closing it also closes fos, and the second close is harmless.
					if (osw != null) {
						osw.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	// A missing file is logged and passes a null stream on, so the result is null.
	public static Object readFromFile(Context context, String filePath, Class<?> type) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(filePath);
		} catch (FileNotFoundException e) {
			Logger.error("Utility", "readFromFile " + e.getLocalizedMessage());
		}
		return readFromStream(context, fis, type);
	}

	// Deserializes JSON from the stream into type with Gson; any failure is printed and yields
	// null. The stream is closed in every case, so the caller must not reuse it.
	public static Object readFromStream(Context context, InputStream stream, Class<?> type) {
		Object obj = null;
		if (stream != null) {
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(stream);
				Gson gson = new Gson();
				obj = gson.fromJson(isr, type);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (isr != null) {
						isr.close();
					}
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					Logger.error("Utility", "readFromFile " + e.getLocalizedMessage());
				}
			}
		}
		return obj;
	}

	// Builds a record for each installed package that has a versionName; packages without one are
	// skipped. Label and icon are loaded for every package, and signatureMd5 is the MD5 of only
	// the first signature's character form.
	public static ArrayList<PackageInfo2> listInstalledApps(Context context) {
		ArrayList<PackageInfo2> appInfos = new ArrayList<PackageInfo2>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES
				| PackageManager.GET_SIGNATURES);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			if (packageInfo.versionName != null) {
				PackageInfo2 app = new PackageInfo2();
				app.label = packageInfo.applicationInfo.loadLabel(pm).toString();
				app.packageName = packageInfo.packageName;
				app.versionName = packageInfo.versionName;
				app.versionCode = packageInfo.versionCode;
				app.icon = packageInfo.applicationInfo.loadIcon(pm);
				app.signatureMd5 = md5(packageInfo.signatures[0].toCharsString());
				appInfos.add(app);

			}
		}
		return appInfos;
	}

	// Same fields as listInstalledApps for a single package; returns null when the package is not
	// installed, after logging.
	public static PackageInfo2 getInstalledApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo2 app = null;

		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES
					| PackageManager.GET_SIGNATURES);
			app = new PackageInfo2();
			app.label = packageInfo.applicationInfo.loadLabel(pm).toString();
			app.packageName = packageInfo.packageName;
			app.versionName = packageInfo.versionName;
			app.versionCode = packageInfo.versionCode;
			app.icon = packageInfo.applicationInfo.loadIcon(pm);
			app.signatureMd5 = md5(packageInfo.signatures[0].toCharsString());

		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("Utility", "getInstalledApp " + e.getLocalizedMessage());
		}
		return app;
	}

	// Looks for installed sandbox rows (game type 102) with this APK path and updates only the
	// first: lastRun becomes now and launchCounts grows by one. If no row matches, only a log
	// entry is written.
	private static void updateSandboxAppInfo(String packageFile) {
		AppInfoDao dao = DatabaseManager.getInstance().getSession().getAppInfoDao();
		List<AppInfo> list = dao.queryBuilder().where(AppInfoDao.Properties.apkPath.eq(packageFile),
				AppInfoDao.Properties.isInstall.eq(true), AppInfoDao.Properties.gameType.eq(102)).list();

		if (list != null && list.size() > 0) {
			list.get(0).setLastRun(System.currentTimeMillis());
			// A game saved by the detail page has no count yet.
			Integer counts = list.get(0).getLaunchCounts();
			list.get(0).setLaunchCounts((counts == null ? 0 : counts) + 1);
			dao.update(list.get(0));
		} else {
			Logger.error("Utility", "updateDataInAppInfo can't find sandbox app " + packageFile);
		}
	}

	// For type 100 para is a package name; for type 102 it is an APK file path. An empty para, any
	// other type, or a missing sandbox file returns false.
	public static boolean startGame(int gameType, String para) {
		boolean success = false;
		Logger.warn("Utility", "start game gameType" + gameType + ", para =" + para);
		if (!TextUtils.isEmpty(para)) {
			if (gameType == 100) {
				// installed native app
				success = launchApp(TVGameApplication.getApplication(), para);
			} else if (gameType == 102) {
				// sandbox game run from an apk file
				if (new File(para).exists()) {
					// The launch record is stored before Avatar runs the game, and only when the
					// file exists.
					updateSandboxAppInfo(para);
					Avatar.run(TVGameApplication.getApplication(), para);
					success = true;
				} else {
					Logger.warn("Utility", "start sandbox, file not exist");
				}
			}
		}

		return success;
	}

	// Returns true without launching anything when context or packageName is empty. A package with
	// no launch intent makes putExtra throw, and that exception, like any from starting the
	// activity, returns false. The "from_tvgame" extra marks launches made from here.
	private static boolean launchApp(Context context, String packageName) {
		if (context != null && !TextUtils.isEmpty(packageName)) {
			try {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				intent.putExtra("from_tvgame", true);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	// Hands the file to the system installer through ACTION_VIEW with the APK MIME type. NEW_TASK
	// lets a non-activity context start it. It returns true even for an empty path, where nothing
	// is started.
	public static boolean installApk(Context context, String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			Intent openIntent = new Intent(Intent.ACTION_VIEW);
			openIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openIntent);
		}
		return true;
	}

	// Type 100 opens the system uninstall screen for the package. Type 102 first broadcasts the
	// custom removal action, limited to holders of the app's broadcast permission, then has Avatar
	// remove the game by its APK path. Other types do nothing.
	public static void uninstallApp(AppInfo appinfo) {
		if (appinfo.getGameType() == 100) {
			uninstallPackage(TVGameApplication.getApplication(), appinfo.getPackageName());
		} else if (appinfo.getGameType() == 102) {
			Intent intent = new Intent();
			intent.putExtra("intent_extra_pkg_name", appinfo.getPackageName());
			intent.setAction("com.baidu.action.PACKAGE_REMOVED");
			TVGameApplication.getApplication().sendBroadcast(intent, TVGameApplication.APP_BROADCAST_PERMISSION);
			Avatar.uninstall(TVGameApplication.getApplication(), appinfo.getApkPath());
		}
	}

	private static void uninstallPackage(Context context, String packageName) {
		// The "package:" scheme is the URI form ACTION_DELETE expects for an installed app.
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uninstallIntent);
	}

	public static void removeFromParent(View v) {
		// A view with no parent gives null, which fails the instanceof check, so the call does
		// nothing.
		View parent = (View) v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
	}

	// Stops the view's animation and an animated background (frames or a spinner).
	public static void stopAnimation(View v) {
		v.clearAnimation();
		if (v.getBackground() instanceof Animatable) {
			((Animatable) v.getBackground()).stop();
		}
	}

	// Lets go of a view that is done with: its animation and background, and its place in the
	// parent, so that the view made again on the next start does not pile up on this one.
	public static void recycleView(View v) {
		stopAnimation(v);
		// Runs after stopAnimation so an animated background is stopped before the view drops it.
		v.setBackgroundDrawable(null);
		removeFromParent(v);
	}

	// Each time is formatted to whole seconds and parsed back, which drops the milliseconds. Year,
	// month and day are then compared in the default time zone. Example: 23:59:59 and 00:00:01 the
	// next day give false. A parse failure also gives false.
	public static boolean isSameDay(long t1, long t2) {
		boolean isSame = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date date1 = sdf.parse(sdf.format(t1));
			Date date2 = sdf.parse(sdf.format(t2));
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(date1);
			c2.setTime(date2);

			if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
				isSame = false;
			} else if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
				isSame = false;
			} else if (c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)) {
				isSame = false;
			}

		} catch (ParseException e) {
			isSame = false;
			e.printStackTrace();
		}

		return isSame;
	}

	/**
	 * The temp file name of a download: the md5 of its url, so that one url always resumes into the
	 * same file, then "_" and the url's last path segment. Example: ".../files/racer.apk" gives
	 * "<md5>_racer.apk".
	 */
	public static String getFileNameByUrl(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		return TextUtils.isEmpty(name) ? md5(url) : md5(url) + "_" + name;
	}

	public static boolean isTopActivity(Context cxt, String className) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the top activity of the first running task. The test is a substring match,
		// so "MainActivity" also matches "MainActivityEx".
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName().contains(className);
	}

}
