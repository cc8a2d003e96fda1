/*
 * Loads one configuration text and answers device and input-mapping queries from it. The
 * constructor first reads config.json from the app's private files directory and, only if that
 * read fails, the bundled asset copy. The text, or null when both reads fail, goes to an
 * InputConfigManager, and every public query method forwards to that parser. The single instance
 * is created lazily by getInstance. The constructor reads SdkContext.getContext(), so SdkContext
 * must be initialized before the first call.
 */
package com.baidu.android.teleplus.controller.sdk.intercept;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;

import com.baidu.android.teleplus.controller.sdk.SdkContext;
import com.baidu.android.teleplus.debug.LogEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class ConfigManager {

    /**
     * Holds the lazily built singleton; the field is assigned only inside getInstance.
     */
    private static class InstanceHolder {
        private static ConfigManager instance;
    }

    private static final String configFileName = "config.json";

    /**
     * Parser that owns the loaded configuration; it is created once in the constructor and all
     * public lookups go through it.
     */
    private InputConfigManager parser;

    private ConfigManager() {
        File file = getConfigFile();

        String config = null;
        // A missing external file makes FileInputStream throw FileNotFoundException, which is an
        // IOException, so config stays null and the asset copy is tried next.
        try {
            config = readFile(file);
        } catch (IOException e) {
            LogEx.d("sdk", "no external config file");
        }
        if (config == null) {
            try {
                config = readAssetConfig();
            } catch (IOException e) {
                LogEx.d("sdk", "no internal config");
            }
        }

        parser = new InputConfigManager();
        parser.setConfig(config);

    }

    /**
     * The unlocked null check avoids locking after the first call; the check repeated inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static ConfigManager getInstance() {
        if (InstanceHolder.instance == null) {
            synchronized (InstanceHolder.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new ConfigManager();
                }
            }
        }
        return InstanceHolder.instance;
    }

    private String readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        FileChannel ch = in.getChannel();
        ByteArrayOutputStream arrOS = new ByteArrayOutputStream();
        WritableByteChannel chOut = Channels.newChannel(arrOS);

        // Copies file.length() bytes from position 0 into memory; toString then decodes them with
        // the platform default charset.
        ch.transferTo(0, file.length(), chOut);
        ch.close();
        chOut.close();
        in.close();
        return arrOS.toString();
    }

    private String readAssetConfig() throws IOException {
        InputStream in = SdkContext.getContext().getAssets().open("teleplus"+File.separator+configFileName);
        if (in != null) {
            ReadableByteChannel ch = Channels.newChannel(in);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(128 * 1024);
            WritableByteChannel chOut = Channels.newChannel(baos);
            ByteBuffer buffer = ByteBuffer.allocate(4096);

            // The loop runs while a read returned bytes or the buffer still holds unwritten ones,
            // so leftovers from a partial write are flushed before end of stream stops it; flip
            // prepares the buffer for writing, and compact keeps unwritten bytes and reopens it
            // for reading.
            while (ch.read(buffer) > 0 || buffer.position() != 0) {
                ((Buffer) buffer).flip();
                chOut.write(buffer);
                buffer.compact();
            }
            return baos.toString();
        }
        return null;
    }

    public SparseIntArray parseKeyMap(String deviceKey) {

        return parser.getKeyCodes(deviceKey);
    }

    public String resolveMapping(int vendor, int product, String descriptor, String name) {
        return parser.makeDeviceKey(vendor, product, descriptor, name);
    }

    public boolean isSupportedDevice(InputDevice device) {
        return parser.isConfigured(device);
    }

    public boolean isSupportedEvent(InputEvent event) {
        return !parser.isDisabled(event);
    }

    public int getMappingCount() {
        return parser.getVersion();
    }

    public SparseArray parseAxisMap(String deviceKey) {
        return parser.getAxes(deviceKey);

    }

    public String getDeviceName(InputDevice device) {
        return parser.getDeviceAlias(device);
    }

    public File getConfigFile() {
        return SdkContext.getContext().getFileStreamPath(configFileName);
    }

    @SuppressLint("NewApi")
    public String getDeviceKey(InputDevice device) {
        return parser.getDeviceKey(device);
    }
}
