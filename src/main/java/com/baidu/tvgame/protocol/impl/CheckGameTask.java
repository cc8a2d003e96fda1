/*
 * Posts a caller-supplied check payload to the game check endpoint and turns the JSON reply into
 * CheckGameData. The constructor encodes the body once and stores it in postBody. getMethod
 * selects POST, getBody hands out the stored bytes, and getUrl adds enc=1 to the query.
 * parseResponse only forwards to parseResult, so a missing or malformed reply yields null.
 */
package com.baidu.tvgame.protocol.impl;

import android.text.TextUtils;

import com.android.volley.Request;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.UrlBuilder;
import com.baidu.tvgame.protocol.UrlBuilder.UrlException;
import com.baidu.tvgame.protocol.data.CheckGameData;
import com.baidu.util.Base64Encoder;
import com.google.gson.Gson;

public class CheckGameTask extends HttpTask {
    /**
     * Holds the encoded request text. It is set once in the constructor and read only by getBody.
     */
    private String postBody;

    @Override
    protected HttpResult parseResponse(String response) {
        return parseResult(response);
    }

    /**
     * body must not be null, since getBytes is called on it directly. Both byte conversions use
     * the platform default charset.
     */
    public CheckGameTask(HttpListener<CheckGameData> listener, String body) {
        super(listener, true);
        // the request body is sent Base64 encoded
        postBody = new String(Base64Encoder.B64Encode(body.getBytes()));
        Logger.debug("CheckGameTask", "post body = " + postBody);
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder()
                .setHost(QAConfig.serverUrl)
                .setUri("tvgame/game/check").addCommonParams();
        builder.addParam("enc", "1");
        // A UrlException is only logged, so getUrl returns null when the URL cannot be built.
        String url = null;
        try {
            url = builder.build();
        } catch (UrlException e) {
            Logger.info("CheckGameTask", "Config url exception!!!!", e);
        }
        Logger.debug("CheckGameTask", "url = " + url);
        return url;
    }

    protected CheckGameData parseResult(String response) {
        CheckGameData result = null;
        Logger.info("CheckGameTask", "CheckGameData result " + response);
        // A null response skips parsing, and a Gson failure is caught and logged. Either case
        // returns null rather than throwing.
        if (response != null) {
            try {
                result = new Gson().fromJson(response, CheckGameData.class);
            } catch (Exception e) {
                Logger.error("CheckGameTask", "parseResult " + e.getLocalizedMessage());
            }
        }
        return result;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected byte[] getBody() {
        // An empty or null postBody sends no body at all (null) instead of an empty byte array.
        return !TextUtils.isEmpty(postBody) ? postBody.getBytes() : null;
    }
}
