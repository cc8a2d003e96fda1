/*
 * Loads the home screen navigation data (category tv_home_nav) and parses the reply into HomeData.
 * getUrl builds the URL and returns null if building fails. parseResponse forwards to parseResult,
 * which returns null for a null reply or a parse failure.
 */
package com.baidu.tvgame.protocol.impl;

import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.UrlBuilder;
import com.baidu.tvgame.protocol.UrlBuilder.UrlException;
import com.baidu.tvgame.protocol.data.HomeData;
import com.google.gson.Gson;

public class HomeDataTask extends HttpTask {

	@Override
	protected HttpResult parseResponse(String response) {
		return parseResult(response);
	}

	public HomeDataTask(HttpListener<HomeData> listener) {
		super(listener, true);
	}

	@Override
	protected String getUrl() {
		UrlBuilder builder = new UrlBuilder().setHost(QAConfig.serverUrl)
				.setUri("tvgame/category/home").addCommonParams();
		builder.addParam("cate", "tv_home_nav");
		String url = null;
		try {
			url = builder.build();
			Logger.debug("HomeDataTask", url);
		} catch (UrlException e) {
			Logger.warn("HomeDataTask", "Config url exception!!!!", e);
		}
		return url;
	}

	protected HomeData parseResult(String response) {
		Logger.info("HomeDataTask", "result = " + response);
		// Returns straight from the try block, so the trailing null is reached only on a null
		// response or a caught Gson exception.
		if (response != null) {
			try {
				return new Gson().fromJson(response, HomeData.class);
			} catch (Exception e) {
				Logger.error("HomeDataTask",
						"parseResult " + e.getLocalizedMessage());
			}
		}
		return null;
	}

}
