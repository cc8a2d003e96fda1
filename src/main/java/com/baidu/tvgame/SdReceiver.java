/*
 * Keeps download records in step with SD card mounting. On a mount or unmount broadcast whose path
 * contains "sdcard" in any case, it updates each matching record's SD flag and status, saves it
 * through the download DAO, and then sends SDCARD_CHANGE under the app's broadcast permission.
 */
package com.baidu.tvgame;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.tvgame.dao.Download;
import com.baidu.tvgame.dao.DownloadDao;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.StorageUtils;
import com.baidu.tvgame.download.DownloadFileManager;

import java.util.List;

@SuppressLint("DefaultLocale")
public class SdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final String path = intent.getData().toString().substring("file://".length());

		// The DAO is fetched before the action is checked, so every broadcast creates the database
		// session if none exists yet.
		DownloadDao downloadDao = DatabaseManager.getInstance().getSession().getDownloadDao();

		if (TextUtils.equals(action, Intent.ACTION_MEDIA_MOUNTED)
				&& path.toLowerCase().contains("SDCARD".toLowerCase()))
		{
			Logger.debug("SDReceiver", "MEDIA_MOUNTED");

			List<Download> downloadList = downloadDao.loadAll();
			for (Download download : downloadList)
			{
				// On mount, a record marked SDCARD_NOFILE goes back to SDCARD_HASFILE if the final
				// file or the temp file exists. The status becomes 3 when the
				// final file exists, otherwise 2.
				if (TextUtils.equals(download.getIsSDcard(), "SDCARD_NOFILE"))
				{
					if (StorageUtils.fileExists(download.getPath())
							|| StorageUtils.fileExists(download.getTempPath()))
					{
						if (StorageUtils.fileExists(download.getPath()))
						{
							download.setStatus(3);
						}
						else
						{
							download.setStatus(2);
						}

						download.setIsSDcard("SDCARD_HASFILE");
						downloadDao.update(download);
					}
				}
			}

			// sdcard_status 1 marks a mount; it is sent even when no record changed.
			Intent broadcast = new Intent();
			broadcast.setAction("com.baidu.tvgame.SDCARD_CHANGE");
			broadcast.putExtra("sdcard_status", 1);
			TVGameApplication.getApplication().sendBroadcast(broadcast, TVGameApplication.APP_BROADCAST_PERMISSION);
		}
		else if (TextUtils.equals(action, Intent.ACTION_MEDIA_UNMOUNTED)
				&& path.toLowerCase().contains("SDCARD".toLowerCase()))
		{
			Logger.debug("SDReceiver", "MEDIA_UNMOUNTED");

			List<Download> downloadList = downloadDao.loadAll();
			for (Download download : downloadList)
			{
				if (TextUtils.equals(download.getIsSDcard(), "SDCARD_HASFILE"))
				{
					Logger.debug("SDReceiver entered", download.getUrl());
					Logger.debug("SDReceiver file before doesn't exist_path", download.getPath());
					Logger.debug("SDReceiver file before doesn't exist_tempPath", download.getTempPath());

					// A record is changed only while StorageUtils reports the card as not mounted;
					// otherwise it keeps its SDCARD_HASFILE flag and status.
					if (!StorageUtils.isSdCardMounted())
					{
						Logger.debug("SDReceiver file doesn't exist", download.getUrl());
						download.setIsSDcard("SDCARD_NOFILE");
						
						// A record with status 1 has its task stopped first; every record
						// marked here then gets status 4.
						if (download.getStatus() == 1)
						{
							DownloadFileManager.getInstance().stopTask(download.getId());
						}

						download.setStatus(4);
						downloadDao.update(download);
					}
				}
			}

			// Same broadcast as after a mount, but with sdcard_status 2.
			Intent broadcast = new Intent();
			broadcast.setAction("com.baidu.tvgame.SDCARD_CHANGE");
			broadcast.putExtra("sdcard_status", 2);
			TVGameApplication.getApplication().sendBroadcast(broadcast, TVGameApplication.APP_BROADCAST_PERMISSION);
		}

	}
}
