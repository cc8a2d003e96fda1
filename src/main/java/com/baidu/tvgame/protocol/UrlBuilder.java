/*
 * Assembles a request URL from a host, a path and a map of query parameters, in builder style
 * where each setter returns the same instance. The common-parameter methods read client identity
 * values from the app and device singletons. Three of them also record their parameter name in
 * keyNames, which build sends as the cen parameter. build joins host and path with one slash and
 * appends the URL-encoded query.
 */
package com.baidu.tvgame.protocol;

import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.tvgame.TVGameApplication;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.device.AppConfig;
import com.baidu.tvgame.device.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder {
    private String host;
    private String uri;
    /**
     * A HashMap, so the order of parameters in the built query is not fixed, and a repeated key
     * keeps only its last value.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Underscore-joined names of the parameters added through addCuid, addUa and addDev, for
     * example cuid_ua_dev after addCommonParams. addParam never touches it, and calling addCuid
     * twice records cuid twice.
     */
    private String keyNames = "";
    private AppConfig appConfig = AppConfig.getInstance();
    private DeviceInfo deviceInfo = DeviceInfo.getInstance();

    public UrlBuilder() {
    }

    public UrlBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public UrlBuilder setUri(String uri) {
        this.uri = uri;
        return this;
    }


    public UrlBuilder addCommonParams() {
        addCuid();
        addNoop();
        addUa();
        addDev();
        addFrom();
        addCfrom();
        addPackage();
        addApp();
        
        return this;
    }

    public UrlBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder addCuid() {
        params.put("cuid", appConfig.getCuid());
        keyNames = mergeKeys(keyNames, "cuid");
        return this;
    }

    public UrlBuilder addNoop() {
        return this;
    }

    public UrlBuilder addUa() {
        params.put("ua", appConfig.getUa());
        keyNames = mergeKeys(keyNames, "ua");
        return this;
    }

    public UrlBuilder addDev() {
        params.put("dev", deviceInfo.getEncryptedDeviceInfo());
        keyNames = mergeKeys(keyNames, "dev");
        return this;
    }
    
    public UrlBuilder addFrom(){
        params.put("from",appConfig.getFrom());
        return this;
    }
    
    public UrlBuilder addCfrom(){
        params.put("cfrom",appConfig.getCfrom());
        return this;
    }
    
    public UrlBuilder addPackage(){
        params.put("package", TVGameApplication.getApplication().getPackageName());
        return this;
    }
    
    public UrlBuilder addApp() {
        params.put("app", "tvgame");
        if (QAConfig.enabled) {
            params.put("_cleanCacheKey2014", "true");
        }
        return this;
    }
    
    /**
     * Appends key to keys with an underscore separator after turning each underscore inside key
     * into a hyphen; for example, keys cuid and key my_key give cuid_my-key.
     */
    private String mergeKeys(String keys, String key) {
        return TextUtils.isEmpty(keys) ? key.replace("_", "-") : keys + "_" + key.replace("_", "-");
    }

    /**
     * Throws UrlException when host is empty or uri is null. An empty but non-null uri makes the
     * URL just host.
     */
    public String build() throws UrlException {
        if (TextUtils.isEmpty(host) || uri == null) {
            Log.e("UrlBuilder", "host or request uri is empty");
            throw new UrlException("host or request uri is empty");
        }
        String url;
        if (TextUtils.isEmpty(uri)) {
            url = host;
        } else {
            if (host.endsWith("/") && uri.startsWith("/")) {
                url = host + uri.substring(1);
            } else if (!host.endsWith("/") && !uri.startsWith("/")) {
                url = host + "/" + uri;
            } else {
                url = host + uri;
            }
        }
        List<NameValuePair> query = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> sub : params.entrySet()) {
            query.add(new BasicNameValuePair(sub.getKey(), sub.getValue()));
        }
        // cen is added after all map entries, even while keyNames is still empty.
        query.add(new BasicNameValuePair("cen", keyNames));
        
        if (query.size() > 0) {
            // Keys and values are form-encoded as UTF-8.
            String queryStr = URLEncodedUtils.format(query, "UTF-8");
            // Uses & when host or uri already carried a query string, and ? otherwise.
            url = url.indexOf("?") < 0 ? (url + "?" + queryStr) : (url + "&" + queryStr);
        }
        Logger.debug("UrlBuilder", "getUrl(): " + url);
        return url;
    }

    /**
     * Thrown by build() when the host or the uri is missing.
     */
    public static class UrlException extends Exception {
        public UrlException() {
            super();
        }

        public UrlException(String msg) {
            super(msg);
        }
    }
}
