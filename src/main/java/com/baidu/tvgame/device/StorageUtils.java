/*
 * Chooses and prepares folders for downloads and unpacked archives, and deletes or unpacks files
 * there. getAvailablePath is the core: it tries the external volume first and then the app's
 * internal files folder, creating each folder before it checks free space. getDownloadDir and
 * getTempPath both go through it, so the temp folder is the "tmp" child of whichever folder it
 * picks at that moment. ensureDir is shared by every path builder and by unzip before anything is
 * written.
 */
package com.baidu.tvgame.device;

import android.content.Context;
import android.os.Environment;

import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.debug.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Where files go: downloads on the SD card while one is mounted and has room, else in the app's
 * own files folder (under "data/data/" on the devices of the time, which the download manager tells
 * apart), or nowhere when neither has room. Partial downloads sit in a "tmp" folder beside them; startup
 * covers are unpacked in the app's "business" folder.
 */
public final class StorageUtils {

    private static final String TAG = "StorageUtils";

    /**
     * Only the exact MEDIA_MOUNTED state counts, so a volume mounted read-only is treated as
     * absent.
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return isSdCardMounted();
    }

    /** The download folder on the first volume with bytesNeeded free, or null. */
    public static String getAvailablePath(long bytesNeeded) {
        Context context = TVGameApplication.getApplication();
        // The array order is the priority order. The external entry is null when nothing is
        // mounted, and the loop skips it.
        File[] volumes = {
                isSdCardMounted() ? new File(Environment.getExternalStorageDirectory(),
                        "tvgame" + File.separator + "download") : null,
                new File(context.getFilesDir(), "download")};
        for (File dir : volumes) {
            // The folder is created first so that free space is read from a folder that exists;
            // one that cannot be created is skipped. Example: with 50 MB needed and 20 MB usable
            // on the SD card, the internal folder is tried next. A bytesNeeded of zero or less
            // accepts any folder that exists.
            if (dir != null && ensureDir(dir.getPath())
                    && dir.getUsableSpace() >= bytesNeeded) {
                return dir.getPath();
            }
        }
        return null;
    }

    /** The download folder for a file of size bytes: the one getAvailablePath gives. */
    public static String getDownloadDir(int size) {
        // The int size is widened to long, so the result is exactly what getAvailablePath gives
        // for it.
        return getAvailablePath(size);
    }

    /** The folder for partial downloads, beside the download folder that has room, or null. */
    public static String getTempPath(long bytesNeeded) {
        String path = getAvailablePath(bytesNeeded);
        if (path == null) {
            return null;
        }
        path = path + File.separator + "tmp";
        // The result of ensureDir is ignored: the path is returned even if "tmp" could not be
        // made.
        ensureDir(path);
        return path;
    }

    public static String getBusinessDir() {
        // Nothing is created here, so callers must ensureDir before writing into it.
        return TVGameApplication.getApplication().getFilesDir().getPath() + File.separator
                + "business";
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Children go first because File.delete fails on a folder that is not empty. Failed
        // deletes are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Unpacks the zip archive into destDir, keeping its folders; with deleteZip the archive is
     * removed once it is unpacked.
     */
    public static void unzip(String zipPath, String destDir, boolean deleteZip) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The entry name is resolved against destDir as it stands, so names that contain
                // folders create those folders beneath it.
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    ensureDir(target.getPath());
                    continue;
                }
                // The parent is created for every file because an archive need not list a folder
                // entry before the files in it.
                ensureDir(target.getParent());
                try (InputStream in = zip.getInputStream(entry);
                        OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            // On any failure the method returns before the deletion below, so the archive and any
            // files already written stay.
            Logger.warn(TAG, "unzip " + zipPath + " failed", e);
            return;
        }
        // This line is reached only after every entry was written without an IOException.
        if (deleteZip) {
            new File(zipPath).delete();
        }
    }
}
