/*
 * Fetches the game category list (list=2) and turns the JSON reply into a GameCategory. getUrl
 * builds the request URL and returns null if building fails. parseResponse forwards to
 * parseResult, which accepts a reply only when it parses and reports errno 0.
 */
package com.baidu.tvgame.protocol.impl;

import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.UrlBuilder;
import com.baidu.tvgame.protocol.UrlBuilder.UrlException;
import com.baidu.tvgame.protocol.data.GameCategory;
import com.google.gson.Gson;

public class GameCategoryTask extends HttpTask {

    @Override
    protected HttpResult parseResponse(String response) {
        return parseResult(response);
    }

    public GameCategoryTask(HttpListener<GameCategory> listener) {
        super(listener, true);
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder()
                .setHost(QAConfig.serverUrl).setUri("tvgame/category/list")
                .addCommonParams();
        builder.addParam("list", "2");
        String url = null;
        try {
            // On UrlException this log line is skipped and null is returned.
            url = builder.build();
            Logger.info("GameCategoryTask", "url " + url);
        } catch (UrlException e) {
            Logger.info("GameCategoryTask", "Config url exception!!!!", e);
        }
        return url;
    }

    protected GameCategory parseResult(String response) {
        Logger.info("GameCategoryTask", "result " + response);
        // A null response, a parse failure and a parsed reply with a non-zero errno all end in the
        // same null return, so the result alone cannot tell them apart. For example, a reply
        // carrying errno 1 returns null even if it holds categories.
        if (response != null) {
            GameCategory data = null;
            try {
                data = new Gson().fromJson(response, GameCategory.class);
            } catch (Exception e) {
                Logger.error("GameCategoryTask",
                        "parseResult " + e.getLocalizedMessage());
            }
            // only a successful response is handed on
            if (data != null && data.getErrno() == 0) {
                return data;
            }
        }
        return null;
    }
}
