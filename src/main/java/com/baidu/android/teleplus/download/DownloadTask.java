/*
 * Downloads the file at a requested URL into a storage directory and reports progress and outcome
 * as ShellResponse messages to every MINA session that asked for it, plus an optional listener.
 * run calls execute, which looks for a partial temp file named from the URL hash. download then
 * sends a GET with a Range header from that offset and streams the body into the temp file. Every
 * download ends in onFinish, which on success moves the temp file to its final name or reuses a
 * complete cached file, then sends one message per session. Progress and finish messages share one
 * response builder, whose id is reset per session before each write.
 */
package com.baidu.android.teleplus.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.android.teleplus.debug.LogEx;
import com.baidu.android.teleplus.protocol.ShellProto;
import com.baidu.android.teleplus.download.DownloadManager.DownloadListener;
import com.baidu.android.teleplus.util.AppUtils;
import com.baidu.android.teleplus.util.DownloadDirs;
import com.baidu.android.teleplus.util.HashUtils;
import com.baidu.android.teleplus.util.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.mina.core.session.IoSession;

public class DownloadTask implements Runnable {
	private static final String TAG = "DownloadRunnable";

	private Context context;
	private DefaultHttpClient httpClient;

	public String url = "";
	public String urlMd5 = "";
	private String fileName = "";
	private String tempFileName = "";
	private File tempFile = null;
	private File cachedFile = null;

	/**
	 * Set from other threads through cancel. The copy loop and execute read it, so a cancel stops
	 * the download after the current chunk and ends it with reason 2.
	 */
	public volatile boolean cancelled = false;
	public volatile boolean finished = false;

	private BufferedOutputStream outputStream = null;
	private long lastProgressTime = 0;
	/**
	 * Maps each interested IoSession to the id of its request, so one download answers several
	 * requesters, each under its own id.
	 */
	private Map sessions = new HashMap();
	private ShellProto.ShellResponse.Builder responseBuilder;
	private long totalSize = 0;
	/**
	 * Held weakly so the task doesn't keep the listener alive; every callback checks get() for
	 * null first.
	 */
	public WeakReference listenerRef = null;

	/**
	 * Registers the first requester and presets the shared response with its command, its id and
	 * result 0.
	 */
	public DownloadTask(Context context, IoSession session,
			ShellProto.ShellRequest message, DownloadListener listener) {

		sessions.put(session, message.getId());
		this.context = context;

		if (listener != null) {
			listenerRef = new WeakReference(listener);
		}

		responseBuilder = ShellProto.ShellResponse.newBuilder();
		responseBuilder.setCommand(message.getCommand());
		responseBuilder.setId(message.getId());
		responseBuilder.setResult(0);

		// A request must carry exactly the URL and the file name. Otherwise the failure response
		// goes back at once and url stays empty.
		if (2 == message.getParamCount()) {
			url = message.getParam(0);
			urlMd5 = HashUtils.md5(url);
			fileName = message.getParam(1);
		} else {
			session.write(responseBuilder.build());
		}
	}

	/**
	 * Scans the storage dirs in order and returns the first entry whose name begins with urlMd5,
	 * or null when none matches. Temp files begin with an underscore, so they never match here.
	 */
	private File findCachedFile(String md5) {
		File ret = null;
		String path = null;
		List<String> list = DownloadDirs.getStorageDirs(context);
		boolean isFound = false;
		for (String dir : list) {
			File downloadDir = new File(dir);
			String array[] = downloadDir.list();
			isFound = false;
			if (array != null) {
				for (String name : array) {
					if (name.startsWith(urlMd5)) {
						path = dir + File.separator + name;
						isFound = true;
						break;
					}
				}
			}

			if (isFound) {
				break;
			}
		}

		if (!TextUtils.isEmpty(path)) {
			ret = new File(path);
		}

		return ret;
	}

	/**
	 * Fetches the URL starting at fromBytes; each path ends in onFinish, some after a restart from
	 * zero. The finally block aborts the request to release the connection on every path.
	 */
	private void download(long fromBytes) {
		createHttpClient();
		HttpUriRequest req = null;
		try {
			req = new HttpGet(url);
			if (fromBytes > 0) {
				// Asks the server only for the bytes after those already in the temp file; a
				// server that honours this answers 206 with just the rest.
				req.setHeader("RANGE", "bytes=" + fromBytes + '-');
			}
			HttpResponse response = httpClient.execute(req);
			if (!cancelled) {
				HttpEntity httpEntity = response.getEntity();
				long len = httpEntity.getContentLength();

				// An error answer leaves the cached and partial files as they are.
				int statusCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode
						&& HttpStatus.SC_PARTIAL_CONTENT != statusCode) {
					LogEx.e(TAG, "statusCode = " + statusCode);
					onFinish(1);
					return;
				}

				// 如果使用了断点续传，那么返回的长度为实际所下载的长度
				long total = len + fromBytes;
				// Kept for onFinish and for the final length check. If the length is unknown,
				// getContentLength returns a negative number, so total is also off.
				totalSize = total;

				// Only a fresh download lacks a temp file. A resume keeps the file getTempFileSize
				// found, so its name still carries the total from the earlier attempt.
				if (tempFile == null) {
					// 临时文件名格式：_<md5>_<总长度>
					tempFileName = "_" + urlMd5 + "_" + total;
					String path = DownloadDirs.getDownloadDir(context) + File.separator
							+ tempFileName;
					tempFile = new File(path);
				}

				LogEx.e(TAG, "mUrlMd5 = " + urlMd5);
				cachedFile = findCachedFile(urlMd5);
				LogEx.e(TAG, "oldFile = " + cachedFile);
				LogEx.e(TAG, "mTotal = " + total);
				if (cachedFile != null && cachedFile.exists()
						&& cachedFile.length() == total) {
					// 已存在完整的同名文件，直接使用
					try {
						req.abort();
					} catch (Exception e) {
						LogEx.e(TAG,
								"len = total, req.abort() "
										+ e.getLocalizedMessage());
					}

					onFinish(0);
					return;
				} else {
					// A cached file of a different length is stale and is removed. This leaves
					// cachedFile null, so onFinish takes the rename path.
					if (cachedFile != null && cachedFile.exists()) {
						cachedFile.delete();
						cachedFile = null;
					}
				}
				long tempFileSize = 0;

				// Reads the total back out of the temp name, after the last underscore; if parsing
				// fails, tempFileSize stays 0.
				try {
					String t = tempFileName.substring(tempFileName
							.lastIndexOf("_") + 1);
					LogEx.i(TAG, "last index " + t);
					tempFileSize = Long.valueOf(t);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogEx.i(TAG, "tempFileSize " + tempFileSize);
				// Restarts from zero when resuming and the new total differs from the one in the
				// temp name. Example: 400 bytes are on disk in "_<md5>_1000". A 206 with length
				// 600 gives total 1000, so appending goes on. A server that ignores Range sends
				// 200 with length 1000, so total becomes 1400, the temp file is deleted and
				// download(0) runs.
				if (fromBytes > 0
						&& (fromBytes <= 0 || total != tempFileSize)) {

					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
						tempFile = null;
					}

					try {
						req.abort();
					} catch (Exception e) {
						LogEx.e(TAG, "req.abort " + e.getLocalizedMessage());
					}

					download(0);
					return;
				}

				// Checks space in the temp file's directory only for len, the bytes still to come;
				// a shortfall ends the download with reason 5.
				if (!DownloadDirs.hasEnoughSpace(tempFile.getParent()
						.toString(), len)) {
					LogEx.e(TAG, "space insufficient");

					try {
						req.abort();
					} catch (Exception e) {
						LogEx.e(
								TAG,
								"2 len = total, req.abort() "
										+ e.getLocalizedMessage());
					}

					onFinish(5);
					return;
				}

				// A fresh download truncates the temp file; a resume appends to it.
				if (fromBytes <= 0) {
					outputStream = new BufferedOutputStream(
							new FileOutputStream(tempFile));
				} else {
					outputStream = new BufferedOutputStream(
							new FileOutputStream(tempFile, true));
				}

				// Reports the starting offset first, so a resume shows its progress before any new
				// bytes arrive.
				onProgress(total, fromBytes);

				if (HttpStatus.SC_OK == statusCode
						|| HttpStatus.SC_PARTIAL_CONTENT == statusCode) {

					InputStream input = httpEntity.getContent();
					byte[] buffer = new byte[8 * 1024];
					int count = 0;
					// Copies 8 KB chunks until end of stream or a cancel, adding each count to
					// fromBytes for progress. The throttle in onProgress limits how many of these
					// calls actually send anything.
					while (!cancelled) {
						count = input.read(buffer);

						if (count == -1) {
							break;

						}

						outputStream.write(buffer, 0, count);
						fromBytes += count;

						onProgress(total, fromBytes);
						if (cancelled) {
							LogEx.i(TAG, "aCancel = " + cancelled);
						}
					}

					outputStream.flush();
					outputStream.close();

					// 在BufferedOutputStream关闭之后再检查文件，看看大小是否对
					if (cancelled) {
						onFinish(2);
					} else {

						// The size check is skipped only when total is exactly -1, that is, a
						// fresh download whose length was unknown.
						if (total != -1 && (tempFile.length() != total)) {
							LogEx
									.e(TAG,
											"download error, length != total");
							onFinish(1);
						} else {
							onFinish(0);
						}
					}
				} else {
					LogEx.e(TAG, "statusCode = " + statusCode);
					onFinish(1);
				}
			} else {
				onFinish(2);
			}
		} catch (ClientProtocolException e) {
			LogEx.e(TAG, "1 " + e.getLocalizedMessage());
			onFinish(1);
		} catch (IOException ex) {
			LogEx.e(TAG, "2 " + ex.getLocalizedMessage());
			onFinish(1);
		} catch (Exception e) {
			LogEx.e(TAG, "3 " + e.getLocalizedMessage());
			onFinish(1);
		} finally {
			if (req != null) {
				req.abort();
			}
		}
	}

	/**
	 * Builds a new client for each download call, with a 6 s connect timeout and a 10 s socket
	 * read timeout. It retries up to 3 times and does not resend requests already sent.
	 */
	private void createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 6 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);

		httpClient = new DefaultHttpClient(params);

		HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				3, false);
		httpClient.setHttpRequestRetryHandler(retryHandler);
	}

	/**
	 * Reports the start, then downloads if the network is available and ends with reason 4 if not.
	 * If cancelled before starting, it finishes with reason 2.
	 */
	private void execute() {

		if (!cancelled) {
			this.onStart();

			if (NetworkUtils.isNetworkAvailable(context)) {
				long fromBytes = getTempFileSize();
				download(fromBytes);
				finished = true;
			} else {
				onFinish(4);
			}
		} else {
			onFinish(2);
		}
	}

	/**
	 * Looks for a partial file whose name begins with "_" plus urlMd5 and records it in tempFile
	 * and tempFileName. Returns its length as the resume offset, or 0 when none is found.
	 */
	private long getTempFileSize() {
		long length = 0;
		List<String> list = DownloadDirs.getStorageDirs(context);
		boolean isFound = false;
		for (String dir : list) {
			File downloadDir = new File(dir);
			String array[] = downloadDir.list();
			isFound = false;
			if (array != null) {
				for (String name : array) {
					if (name.startsWith("_" + urlMd5)) {
						tempFileName = name;
						String path = dir + File.separator + tempFileName;
						tempFile = new File(path);
						length = tempFile.length();
						isFound = true;
						break;
					}
				}
			}

			if (isFound) {
				break;
			}
		}

		return length;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Reason 0 means success, 2 a stop by cancel, and any other value failure. Every session gets
	 * a response whose data ends in a state marker: "0", "2" or, on failure, the reason followed
	 * by "100".
	 */
	public void onFinish(int reason) {
		finished = true;

		LogEx.i(TAG, "onFinish " + reason + ", " + fileName);
		LogEx.i(TAG, "onFinish " + url);
		LogEx.i(TAG, "onFinish , mTotal = " + totalSize);
		if (reason == 0) {
			responseBuilder.setResult(1);
			String path;
			// With no complete cached file, the temp file moves to "<urlMd5>_<fileName>". For .apk
			// names the APK signature goes after the hash, so builds with different signatures get
			// different names.
			if (cachedFile == null) {
				String downloadDir = DownloadDirs.getDownloadDir(context);
				if (fileName.endsWith(".apk")) {
					String sign = AppUtils.getApkSignature(context, tempFile
							.getAbsolutePath());
					String name = urlMd5 + "_" + sign + "_" + fileName;
					path = downloadDir + File.separator
							+ name;
				} else {
					path = downloadDir + File.separator
							+ urlMd5 + "_" + fileName;
				}

				LogEx.d(TAG, "destPath " + path);

				File dst = new File(path);

				LogEx.d(TAG, "dst " + dst.exists() + ", l = " + dst.length());
				// fileName comes from the request, so a name with ".." parts could resolve outside
				// the download dir. Such a name is refused with result 0, and the temp file stays
				// where it is.
				if (!isInsideDir(new File(downloadDir + File.separator), dst)) {
					LogEx.e(TAG, "invalid file name " + fileName);
					responseBuilder.setResult(0);
				} else if (dst.exists() && dst.length() == totalSize) {
					LogEx.d(TAG, "dst file already exists");
				} else {
					// After the move the file is readable and executable by all and writable by
					// its owner only. A failed rename sets the result to 0, but the message still
					// reports the target path.
					DownloadDirs.deleteFile(dst);
					dst.getParentFile().mkdirs();
					boolean r = tempFile.renameTo(dst);
					dst.setReadable(true, false);
					dst.setExecutable(true, false);
					dst.setWritable(true, true);
					if (!r) {
						LogEx.e(TAG, "rename error");
						responseBuilder.setResult(0);
					}
				}
			} else {
				path = cachedFile.getAbsolutePath();
				cachedFile.setReadable(true, false);
				cachedFile.setExecutable(true, false);
				cachedFile.setWritable(true, true);
			}

			// Success data is url, fileName, the total twice (size and bytes done), the path and
			// state "0".
			responseBuilder.clearData();
			responseBuilder.addData(url);
			responseBuilder.addData(fileName);
			responseBuilder.addData(String.valueOf(totalSize));
			responseBuilder.addData(String.valueOf(totalSize));
			responseBuilder.addData(path);
			responseBuilder.addData("0");
		} else if (reason == 2) {
			// 下载暂停
			responseBuilder.setResult(1);
			responseBuilder.clearData();
			responseBuilder.addData(url);
			responseBuilder.addData(fileName);
			responseBuilder.addData(String.valueOf(totalSize));
			responseBuilder.addData(String.valueOf(tempFile != null ? tempFile.length() : 0));
			responseBuilder.addData(tempFile != null ? tempFile.getAbsolutePath() : "");
			responseBuilder.addData("2");

		} else {
			responseBuilder.setResult(0);
			responseBuilder.clearData();
			responseBuilder.addData(url);
			responseBuilder.addData(tempFile != null ? tempFile.getAbsolutePath() : "");
			responseBuilder.addData(String.valueOf(reason));
			responseBuilder.addData("100");
		}

		// The shared builder's id is overwritten for each session, so each requester sees its own
		// request id.
		Iterator iterator = sessions.keySet().iterator();
		while (iterator.hasNext()) {
			IoSession session = (IoSession) iterator.next();
			responseBuilder.setId((Long) sessions.get(session));
			session.write(responseBuilder.build());
		}

		if (listenerRef != null && listenerRef.get() != null) {
			DownloadListener listener = (DownloadListener) listenerRef.get();
			listener.onFinish(url, reason);
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symlinks. The trailing separator stops
	 * "/a/dl" from counting as holding "/a/dl2/x". Any I/O error counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void onProgress(long totalSize, long downloadedSize) {
		long current = SystemClock.elapsedRealtime();
		// Sends at most one update per 200 ms of elapsed time, the first one always. Skipped
		// updates are dropped, and onFinish reports the end state.
		if (lastProgressTime == 0 || current - lastProgressTime > 200) {
			lastProgressTime = current;
			LogEx.i(TAG, "onProgress " + totalSize + ", current = "
					+ downloadedSize);
			responseBuilder.setResult(1);
			responseBuilder.clearData();
			responseBuilder.addData(url);
			responseBuilder.addData(fileName);
			responseBuilder.addData(String.valueOf(totalSize));
			responseBuilder.addData(String.valueOf(downloadedSize));
			responseBuilder.addData(tempFile.getAbsolutePath());
			responseBuilder.addData("1");

			Iterator iterator = sessions.keySet().iterator();
			while (iterator.hasNext()) {
				IoSession session = (IoSession) iterator.next();
				responseBuilder.setId((Long) sessions.get(session));
				session.write(responseBuilder.build());
			}

			if (listenerRef != null && listenerRef.get() != null) {
				DownloadListener listener = (DownloadListener) listenerRef
						.get();
				listener.onProgress(url, totalSize, downloadedSize);
			}
		}
	}

	/**
	 * A session already waiting keeps its first request id; a repeated request from it adds
	 * nothing.
	 */
	public void addSession(IoSession session, ShellProto.ShellRequest request) {
		if (!sessions.containsKey(session)) {
			sessions.put(session, request.getId());
		}
	}

	public void onStart() {
		LogEx.i(TAG, "onStart " + url);
		if (listenerRef != null && listenerRef.get() != null) {
			DownloadListener l = (DownloadListener) listenerRef.get();
			l.onStart(url);
		}
	}

	@Override
	public void run() {

		execute();
	}

}
