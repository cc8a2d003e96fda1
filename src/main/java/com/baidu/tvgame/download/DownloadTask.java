/*
 * Runs one resumable HTTP download on a worker thread and reports it through DownloadFileManager's
 * callback. run reads the length of the temp file and asks for the rest with a Range header. It
 * then decides from the response code whether to resume, start over or treat the file as complete,
 * streams the body into the temp file and renames that to dstPath only when the counts match.
 * cancel sets a flag that run checks before it starts and before every read. onFinish is called
 * from the finally block, so every run ends with exactly one call, after exited is set.
 */
package com.baidu.tvgame.download;

import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download, run on DownloadFileManager's pool: an HTTP GET of the url into the temp file, which
 * is renamed to the destination once the whole file is there. A temp file left by an earlier run is
 * resumed with a Range request from its length (the bytes really on disk, whatever the database
 * recorded). The callback gets onStart, onProgress per chunk (task, total, downloaded: the order the
 * screens' observers read) and onFinish with a status: 0 done, 2 cancelled (paused), 6 no room for
 * the rest, 1 failed.
 */
public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";

    public long taskId;

    public String url;

    /** Install when done (DownloadFileManager keeps the task's "auto" flag here). */
    public boolean autoInstall;

    /** Set once run has ended, whatever the outcome. */
    public boolean exited;

    public boolean cancelled;

    /** Started by the user rather than restarted in the background. */
    public boolean autoStart;

    public long downloadedBytes;

    private long totalBytes;

    private String dstPath;

    private String tmpPath;

    private DownloadFileManager.DownloadCallback callback;

    public DownloadTask(String url, String dstPath, String tmpPath, long startByte, long taskId,
            DownloadFileManager.DownloadCallback callback) {
        this.url = url;
        this.dstPath = dstPath;
        this.tmpPath = tmpPath;
        // run replaces this value with the length of the temp file, so it only matters to readers
        // that look before run starts.
        this.downloadedBytes = Math.max(startByte, 0);
        this.taskId = taskId;
        this.callback = callback;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // Failure is the default, so any path that sets nothing else reports 1. That includes a
        // stream that ends early: if 40 of 100 bytes arrive, the counts differ below and the temp
        // file stays for a later resume.
        int status = 1;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // A task cancelled before it starts still gets onFinish with 2 through finally, but
            // onStart is never sent.
            if (cancelled) {
                status = 2;
                return;
            }
            File tmp = new File(tmpPath);
            StorageUtils.ensureDir(tmp.getParent());
            // Only the bytes on disk decide where to resume.
            downloadedBytes = tmp.exists() ? tmp.length() : 0;
            callback.onStart(taskId);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Example: 1,000 bytes on disk sends "bytes=1000-". A fresh download sends no Range.
            if (downloadedBytes > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            }
            int code = connection.getResponseCode();
            // A 416 with bytes on disk is taken as "nothing left": totalBytes equals
            // downloadedBytes, so the equality check below renames the file. A 416 with nothing on
            // disk goes to the else branch and throws.
            if (code == 416 && downloadedBytes > 0) {
                // The temp file already holds the whole file.
                totalBytes = downloadedBytes;
            } else {
                // A 200 means the server ignored the Range. The count is reset, and the stream
                // below opens without append, which truncates the temp file.
                if (code == HttpURLConnection.HTTP_OK) {
                    // The server sends the whole file: start over.
                    downloadedBytes = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long rest = connection.getContentLengthLong();
                // Example: 1,000 bytes on disk and a 206 with Content-Length 4,000 give a total of
                // 5,000. An unknown length gives -1.
                totalBytes = rest < 0 ? -1 : downloadedBytes + rest;
                // Free space is checked only when the length is known, and only against the bytes
                // still to come.
                if (rest > 0 && tmp.getParentFile().getUsableSpace() < rest) {
                    status = 6;
                    return;
                }
                in = connection.getInputStream();
                out = new FileOutputStream(tmp, downloadedBytes > 0);
                byte[] buffer = new byte[8192];
                int count;
                // Each chunk is written and counted before its progress is reported. A cancel
                // takes effect at the next read.
                while (!cancelled && (count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    downloadedBytes += count;
                    callback.onProgress(taskId, totalBytes, downloadedBytes);
                }
                // The stream is closed before the rename so that every byte is on disk. The second
                // close in finally ignores errors.
                out.close();
                // With no length from the server, whatever arrived is taken as the whole file, so
                // the check below passes.
                if (totalBytes < 0 && !cancelled) {
                    totalBytes = downloadedBytes;
                }
            }
            if (cancelled) {
                status = 2;
            } else if (downloadedBytes == totalBytes) {
                File dst = new File(dstPath);
                StorageUtils.ensureDir(dst.getParent());
                // The old destination is removed first because renameTo can fail when the target
                // exists.
                dst.delete();
                status = tmp.renameTo(dst) ? 0 : 1;
            }
        } catch (IOException e) {
            Logger.warn(TAG, "download " + url + " failed", e);
            // An IOException that comes after cancel, for example from a closed connection, is
            // reported as paused rather than failed.
            status = cancelled ? 2 : 1;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
            exited = true;
            Logger.info(TAG, "task " + taskId + " ends with " + status + " at " + downloadedBytes + "/" + totalBytes);
            callback.onFinish(taskId, status);
        }
    }

    /**
     * Close errors are swallowed so that one failed close cannot skip the disconnect or onFinish.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
