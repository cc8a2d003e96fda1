/*
 * Fetches missing key layout files for devices on demand and saves them locally. The single
 * instance scans the system and download layout directories when built, recording each
 * vendor/product pair in loadedKeys in the encoded form InputConfigManager.buildDeviceKey also
 * produces. requestLayout starts one background thread per key that is neither loaded nor pending;
 * the thread downloads into memory, takes the file name from the first line, checks that it stays
 * inside the layout directory and writes the file. Keys are never removed from pendingKeys, so
 * each key is fetched at most once per instance, even when that fetch fails.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.baidu.android.teleplus.controller.sdk.SdkContext;
import com.baidu.android.teleplus.controller.utils.HttpUtils;
import com.baidu.android.teleplus.util.Logger;

/**
 * The class implements key layout downloading for the SDK. For a device key
 * without a local key layout, it downloads one from the server.
 * <p>
 * The downloaded key layout is saved in /data/system/devices/keylayout/
 * under the name given in its first line.
 * 
 */
public class KeyLayoutDownloader {

    /**
     * The directory where the downloaded files are saved, which is different
     * from the internal one
     */
    private static final String KEY_LAYOUT_DIR = "/data/system/devices/keylayout/";

    /**
     * The download url used to request the key layout files
     */
    private static final String DOWNLOAD_URL_PREFIX = "https://keylayout.example/tvgame/conf/link?id=";

    /**
     * Encoded keys whose layout files scanLayoutDir found; filled only in the constructor.
     */
    private HashSet loadedKeys = new HashSet();

    /**
     * Keys already handed to a download thread, added before the thread starts.
     */
    private HashSet pendingKeys = new HashSet();

    /**
     * @return the singleton
     */
    public static KeyLayoutDownloader getInstance() {
        // The second null check inside the lock keeps two racing callers from building two
        // instances.
        if (InstanceHolder.instance == null) {
            synchronized (InstanceHolder.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new KeyLayoutDownloader();
                }
            }
        }
        return InstanceHolder.instance;
    }

    /**
     * Same encoded ":vvvv:pppp:" form as InputConfigManager.buildDeviceKey, so keys from either
     * side compare equal.
     */
    private String buildKeyName(int vendorId, int productId) {
        return CompatUtils.encodeKey(":" + CompatUtils.formatHex(vendorId,false,4) + ":" + CompatUtils.formatHex(productId,false,4) + ":");
    }

    /**
     * Creates the file if missing and writes only when it is writable; the FileOutputStream
     * truncates existing content, and IOExceptions are dropped.
     */
    private void writeLayoutFile(File layoutFile, String layoutContent) {
        try {
            if (!layoutFile.exists()) {
                layoutFile.createNewFile();
            }
            if (layoutFile.canWrite()) {
                FileOutputStream fos = new FileOutputStream(layoutFile);
                FileChannel channel = fos.getChannel();
                // getBytes uses the platform default charset.
                byte[] bytes = layoutContent.getBytes();
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ReadableByteChannel src = Channels.newChannel(bais);
                channel.transferFrom(src, 0, bytes.length);
                channel.close();
                src.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Uses the same five-part Vendor_xxxx_Product_yyyy.kl split as
     * InputConfigManager.loadKeyLayouts; a missing directory or a non-hex part is skipped.
     */
    private void scanLayoutDir(String dir) {
        File file = new File(dir);
        String[] files = file.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i];
                String[] part = name.split("[_.]");
                if (part.length == 5) {
                    try {
                        int vendorId = Integer.parseInt(part[1], 16);
                        int productId = Integer.parseInt(part[3], 16);
                        String key = buildKeyName(vendorId, productId);
                        loadedKeys.add(key);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    private void startDownload(final String deviceKey) {
        new Thread() {

            @Override
            public void run() {
                downloadLayout(deviceKey);
            }
        }.start();
    }

    /**
     * Runs on the download thread; any failure, from the network to a rejected name, is swallowed
     * and leaves no file.
     */
    private void downloadLayout(String deviceKey) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            HttpUtils.download(SdkContext.getContext(), DOWNLOAD_URL_PREFIX
                    + deviceKey, baos);
            String layoutContent = baos.toString();
            if (layoutContent != null && layoutContent.length() > 0) {
                String layoutName = parseLayoutName(layoutContent);
                if (layoutName != null && layoutName.length() > 0) {
                    File layoutFile = new File(KEY_LAYOUT_DIR, layoutName);
                    if (isInsideLayoutDir(layoutFile)) {
                        writeLayoutFile(layoutFile, layoutContent);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Canonical paths must continue past the base with a separator, so a name like "../x" that
     * resolves outside, or one resolving to the directory itself, is rejected.
     */
    private static boolean isInsideLayoutDir(File file) throws IOException {
        String base = new File(KEY_LAYOUT_DIR).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    /**
     * Expects a first line of "#", optional spaces, "name=" and the file name: "#
     * name=Vendor_1234_Product_abcd.kl\n..." yields that name, which splits into five parts and is
     * kept. With no newline the result is null, and a non-matching line leaves "", whose split has
     * one part, so it is null too.
     */
    private String parseLayoutName(String content) {
        String layoutName = "";
        int newLine = content.indexOf(0x0a);
        if (newLine == -1) {
            layoutName = null;
        } else {
            String sub = content.substring(0, newLine);
            Logger.log("sub:" + sub);
            Pattern p = Pattern.compile("^#[ ]*name=(.*)[\\r\\n ]*");
            Matcher m = p.matcher(sub);
            if (m.matches()) {
                layoutName = m.group(1);
            }
            String[] part = layoutName.split("[_.]");
            if (part.length != 5) {
                layoutName = null;
            }
        }
        return layoutName;
    }

    /**
     * Requests the layout from the server. This is an asynchronous call.
     * 
     * @param deviceKey is used to build the url which the request will be sent
     *            to
     */
    public void requestLayout(String deviceKey) {
        // A key already loaded or pending is ignored, so repeated calls for one device start at
        // most one download.
        if (!loadedKeys.contains(deviceKey)
                && !pendingKeys.contains(deviceKey)) {
            pendingKeys.add(deviceKey);
            startDownload(deviceKey);
        }
    }

    /**
     * Both scans happen before any request, so devices with a system or earlier downloaded layout
     * are never fetched.
     */
    private KeyLayoutDownloader() {
        scanLayoutDir("/system/usr/keylayout");
        scanLayoutDir(KEY_LAYOUT_DIR);
    }

    private static class InstanceHolder {
        private static KeyLayoutDownloader instance;
    }
}
