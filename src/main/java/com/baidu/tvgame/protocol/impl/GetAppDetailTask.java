/*
 * Requests the detail record of one game by id and parses the JSON reply into GameDetailData. The
 * id is fixed at construction. getUrl checks it through ValueUtils.convertValue before building
 * the URL, and parseResponse forwards to parseResult.
 */
package com.baidu.tvgame.protocol.impl;

import android.text.TextUtils;

import com.baidu.tvgame.device.ValueUtils;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.UrlBuilder;
import com.baidu.tvgame.protocol.UrlBuilder.UrlException;
import com.baidu.tvgame.protocol.data.GameDetailData;
import com.google.gson.Gson;

public class GetAppDetailTask extends HttpTask {

	/**
	 * Set once in the constructor and sent unchanged as the id parameter.
	 */
	private String appId;

	@Override
	protected HttpResult parseResponse(String response) {
		return parseResult(response);
	}

	public GetAppDetailTask(String appId, HttpListener<GameDetailData> listener) {
		super(listener, true);
		this.appId = appId;
	}

	@Override
	protected String getUrl() {
		// No URL is built when convertValue gives -1, so a null or unusable appId never
		// reaches the server. Note that the raw appId string, not the parsed number, is what gets
		// sent as "id".
		if (ValueUtils.convertValue(appId, -1) == -1) {
			Logger.warn("GetAppDetailTask", "AppId is null!!!!");
			return null;
		}
		UrlBuilder builder = new UrlBuilder().setHost(QAConfig.serverUrl)
				.setUri("tvgame/game/info").addCommonParams();
		builder.addParam("id", appId);
		String url = null;
		try {
			url = builder.build();
		} catch (UrlException e) {
			Logger.warn("GetAppDetailTask", "Config url exception!!!!", e);
			url = null;
		}
		return url;
	}

	protected GameDetailData parseResult(String response) {
		// Starts from an empty GameDetailData, so an empty response or a Gson exception returns
		// that default object rather than null. The result is null only if Gson returns null for a
		// non-empty reply.
		GameDetailData result = new GameDetailData();
		if (!TextUtils.isEmpty(response)) {
			try {
				Gson gson = new Gson();
				result = gson.fromJson(response, GameDetailData.class);

			} catch (Exception e) {
				Logger.warn("GetAppDetailTask",
						"Parse AppDetailRes exception!!!!", e);
			}
		}
		return result;
	}
}
