/*
 * Asks the server for games recommended alongside a given game and parses the reply into
 * RecommendRes, whose data array holds the recommended AppBaseInfo entries. The id is normalised
 * in the constructor and sent as game_id by getUrl. parseResponse forwards to parseResult.
 */
package com.baidu.tvgame.protocol.impl;

import android.text.TextUtils;

import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.UrlBuilder;
import com.baidu.tvgame.protocol.UrlBuilder.UrlException;
import com.baidu.tvgame.protocol.data.AppBaseInfo;
import com.google.gson.Gson;

public class GetRecommendTask extends HttpTask {
	private String gameId;

	@Override
	protected HttpResult parseResponse(String response) {
		return parseResult(response);
	}

	public GetRecommendTask(String gameId, HttpListener<RecommendRes> listener) {
		super(listener, true);
		// A null or empty id is replaced by a fixed placeholder, so the game_id parameter always
		// carries a non-empty value.
		this.gameId = TextUtils.isEmpty(gameId) ? "NUL" : gameId;
	}

	@Override
	protected String getUrl() {
		UrlBuilder builder = new UrlBuilder().setHost(QAConfig.serverUrl)
				.setUri("tvgame/game/recommend").addCommonParams()
				.addParam("game_id", gameId);
		String url = null;
		try {
			url = builder.build();
		} catch (UrlException e) {
			Logger.warn("GetRecommendTask", "Config url exception!!!!", e);
		}
		return url;
	}

	protected RecommendRes parseResult(String response) {
		// Defaults to an empty RecommendRes whose data is null. That default is returned unchanged
		// when the reply is empty or Gson throws.
		RecommendRes result = new RecommendRes();
		if (!TextUtils.isEmpty(response)) {
			Logger.debug("GetRecommendTask", response);
			try {
				Gson gson = new Gson();
				result = gson.fromJson(response, RecommendRes.class);

			} catch (Exception e) {
				Logger.warn("GetRecommendTask",
						"Parse RecommendRes exception!!!!", e);
			}
		}
		return result;
	}

	/**
	 * Gson fills data from the reply's data key. The field is public and read directly, with no
	 * accessor.
	 */
	public static class RecommendRes extends HttpResult {
		public AppBaseInfo[] data;
	}
}
