/*
 * Requests one page of games in a category, sorted by a chosen ORDER, and parses the reply into
 * AppCategoryList. The constructor stores category, page, size and order, and getUrl turns them
 * into the page, size, order and cate query parameters. parseResponse forwards to parseResult,
 * which returns null on an empty reply or a parse failure.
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
import com.baidu.tvgame.protocol.data.AppCategoryList;
import com.google.gson.Gson;

public class GetGameListTask extends HttpTask {
        private String category;
        private int page;
        private int size;
        private ORDER order;
        /**
         * Each constant carries the exact text sent as the order parameter: a sort key and a
         * direction joined by a bar.
         */
        public enum ORDER {
            HOT_DES("hot|des"),
            HOT_ASC("hot|asc"),
            RECOMMEND_DES("recommend|des"),
            RECOMMEND_ASC("recommend|asc");
            private String value;

            private ORDER(String value) {
                this.value = value;
            }
        }
		@Override
		protected HttpResult parseResponse(String response) {
			return parseResult(response);
		}

		public GetGameListTask(String category, int page, int size, ORDER order, HttpListener<AppCategoryList> listener) {
			super(listener, true);
            this.category = category;
            // Negative page and size are clamped to zero, so page -3 becomes 0. Zero and positive
            // values pass through unchanged.
            this.page = Math.max(0, page);
            this.size = Math.max(0, size);
            this.order = order;
		}

		@Override
		protected String getUrl() {
			// order.value is read here, so order must be non-null when the URL is built. category
			// is passed as given.
			UrlBuilder builder = new UrlBuilder().setHost(QAConfig.serverUrl)
					.setUri("tvgame/game/list").addCommonParams().addParam("page", String.valueOf(page)).addParam("size", String.valueOf(size)).addParam("order", order.value).addParam("cate", category);
			String url = null;
			try {
				url = builder.build();
			} catch (UrlException e) {
				Logger.warn("GetGameListTask", "Config url exception!!!!", e);
			}
			return url;
		}

		protected AppCategoryList parseResult(String response) {
			Logger.info("GetGameListTask", "GetAppListTask = " + response);
			AppCategoryList result = null;
			// Gson failures are logged and turned into null, the same result as an empty or null
			// response.
			if (!TextUtils.isEmpty(response)) {
				try {
					Gson gson = new Gson();
					result = gson.fromJson(response, AppCategoryList.class);
				} catch (Exception e) {
					Logger.warn("GetGameListTask",
                            "Parse AppListResult exception!!!!", e);
                    result = null;
				}
			}

			return result;
		}

}
