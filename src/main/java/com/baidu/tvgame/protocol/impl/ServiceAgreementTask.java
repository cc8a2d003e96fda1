/*
 * Fetches configuration content for one caller-chosen category from the conf/cate endpoint and
 * parses it into ServiceAgreementResult. The category is stored at construction and sent as cate
 * by getUrl. parseResponse forwards the reply to parseResult.
 */
package com.baidu.tvgame.protocol.impl;

import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.UrlBuilder;
import com.baidu.tvgame.protocol.UrlBuilder.UrlException;
import com.baidu.tvgame.protocol.data.ServiceAgreementResult;
import com.google.gson.Gson;

public class ServiceAgreementTask extends HttpTask {

	private String category;

	@Override
	protected HttpResult parseResponse(String response) {
		return parseResult(response);
	}

	public ServiceAgreementTask(
			HttpListener<ServiceAgreementResult> listener, String category) {
		super(listener, true);
		this.category = category;
	}

	@Override
	protected String getUrl() {
		UrlBuilder builder = new UrlBuilder().setHost(QAConfig.serverUrl)
				.setUri("tvgame/conf/cate").addCommonParams();
		// category goes in as given; no null or empty check is made here.
		builder.addParam("cate", category);
		String url = null;
		try {
			url = builder.build();
		} catch (UrlException e) {
			Logger.warn("ServiceAgreementTask",
					"tv_service_agreement url exception!!!!", e);
		}
		return url;
	}

	protected ServiceAgreementResult parseResult(String response) {
		// Unlike GameCategoryTask, no errno check is made: any reply Gson parses is returned as
		// is. A parse failure returns null, as does a null response.
		if (response != null) {
			ServiceAgreementResult data = null;
			try {
				data = new Gson().fromJson(response, ServiceAgreementResult.class);
			} catch (Exception e) {
				Logger.error("ServiceAgreementTask",
						"parseResult " + e.getLocalizedMessage());
			}
			return data;
		}
		return null;
	}
}
