/*
 * Persists lists of port strings per integer key in a JSON file named .portcache at the root of
 * external storage. The file is parsed once into cache and then kept in memory. getPorts reads
 * from that object, and setPorts replaces one key's list and rewrites the whole file. While
 * external storage is not mounted, getPorts returns an empty list and setPorts does nothing. I/O
 * and JSON errors are swallowed.
 */
package com.baidu.android.teleplus.command;

import android.os.Environment;

import com.baidu.android.teleplus.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortCache {
    private static PortCache INSTANCE = null;
    private JSONObject cache = null;

    private PortCache() {
    }

    /**
     * Lazily creates the single instance, taking the class lock only while it is still null.
     */
    public static PortCache getInstance() {
        if (INSTANCE == null) {
            synchronized (PortCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PortCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Memoizes the parsed file. cache is set to an empty object before reading, so a missing or
     * unparsable file yields an empty cache, and the file is not read again.
     */
    private JSONObject loadCache() {
        if (cache != null) {
            return cache;
        }
        cache = new JSONObject();
        File file = new File(Environment.getExternalStorageDirectory(), ".portcache");
        try {
            String str = FileUtils.read(file);
            cache = new JSONObject(str);
        } catch (IOException | JSONException e) {
        }
        return cache;
    }

    /**
     * Keys are stored as decimal strings, so key 5 maps to the JSON entry "5"; null array elements
     * are skipped.
     */
    public synchronized List getPorts(int key) {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        List list = new ArrayList();
        if (isMounted) {
            JSONObject jsonObject = loadCache();
            JSONArray jsonArray = jsonObject.optJSONArray(String.valueOf(key));
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String port = jsonArray.optString(i, null);
                    if (port != null) list.add(port);
                }
            }
        }
        return list;
    }

    /**
     * A null collection changes nothing. Null and empty strings are dropped, so ports ["5555", ""]
     * store ["5555"] under the key. Entries for other keys are kept when the file is rewritten.
     */
    public synchronized void setPorts(int key, Collection ports) {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isMounted && ports != null) {
            File file = new File(Environment.getExternalStorageDirectory(), ".portcache");
            try {
                JSONObject jsonObject = loadCache();
                jsonObject.remove(String.valueOf(key));
                JSONArray jsonArray = new JSONArray();
                for (Iterator iterator = ports.iterator(); iterator.hasNext(); ) {
                    String port = (String) iterator.next();
                    if (port != null && port.length() > 0) jsonArray.put(port);
                }
                jsonObject.putOpt(String.valueOf(key), jsonArray);
                FileUtils.write(file, jsonObject.toString());
            } catch (IOException | JSONException e) {
            }
        }
    }
}
