/*
 * Downloads the full client configuration (dataver=1) and exposes it through ConfigResult. Gson
 * maps the reply's data object onto the nested Data class, whose field names must match the JSON
 * keys tv_startup_screen, tv_toast, tv_switch and tv_help_guide. ConfigResult then offers
 * null-safe getters over those arrays. parseResponse forwards to parseResult, which returns an
 * empty ConfigResult rather than null when the reply is empty or cannot be parsed.
 */
package com.baidu.tvgame.protocol.impl;

import android.text.TextUtils;

import com.baidu.tvgame.NoProGuard;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.debug.QAConfig;
import com.baidu.tvgame.protocol.HttpListener;
import com.baidu.tvgame.protocol.HttpResult;
import com.baidu.tvgame.protocol.HttpTask;
import com.baidu.tvgame.protocol.UrlBuilder;
import com.baidu.tvgame.protocol.UrlBuilder.UrlException;
import com.baidu.tvgame.protocol.data.BusinessConfig;
import com.baidu.tvgame.protocol.data.HelpPicture;
import com.baidu.tvgame.protocol.data.OEMConfigData;
import com.baidu.tvgame.protocol.data.StartToast;
import com.google.gson.Gson;

import java.util.Arrays;

public class GetConfigTask extends HttpTask {

	@Override
	protected HttpResult parseResponse(String response) {
		return parseResult(response);
	}

	public GetConfigTask(HttpListener<ConfigResult> listener) {
		super(listener, true);
	}

	@Override
	protected String getUrl() {
		UrlBuilder builder = new UrlBuilder().setHost(QAConfig.serverUrl)
				.setUri("tvgame/conf/all").addCommonParams();
		builder.addParam("dataver", "1");
		String url = null;
		try {
			// A UrlException skips this log line and leaves null as the returned URL.
			url = builder.build();
			Logger.info("GetConfigTask", "url: " + url);
		} catch (UrlException e) {
			Logger.warn("GetConfigTask", "Config url exception!!!!", e);
		}
		return url;
	}

	protected ConfigResult parseResult(String response) {
		// Defaulting to a new ConfigResult means an empty reply or a Gson exception still yields
		// an object whose data is null. Every array getter below then returns null instead of
		// failing.
		ConfigResult result = new ConfigResult();
		if (!TextUtils.isEmpty(response)) {
			Logger.debug("GetConfigTask", "Response: " + response);
			try {
				Gson gson = new Gson();
				result = gson.fromJson(response, ConfigResult.class);

			} catch (Exception e) {
				Logger.warn("GetConfigTask",
						"Parse ConfigResult exception!!!!", e);
			}
		}
		return result;
	}

	/**
	 * Reply wrapper: the HttpResult part carries errno, error and fingerprint, and data carries
	 * the configuration arrays.
	 */
	public static class ConfigResult extends HttpResult {
		private Data data;

		public ConfigResult() {
			super();
		}

		public ConfigResult(int errno, String error, String fingerprint, Data data) {
			super(errno, error, fingerprint);
			this.data = data;
		}

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}

		/**
		 * Each of the four array getters returns null when either data or the wanted array is
		 * absent, so callers need to check only the returned array.
		 */
		public BusinessConfig[] getTvStartupScreen() {
			if (data != null && data.getTv_startup_screen() != null) {
				return data.getTv_startup_screen();
			}
			return null;
		}

		public StartToast[] getTvToast() {
			if (data != null && data.getTv_toast() != null) {
				return data.getTv_toast();
			}
			return null;
		}


		public OEMConfigData[] getOEMConfig() {
			if (data != null && data.getOEMConfigData() != null) {
				return data.getOEMConfigData();
			}
			return null;
		}

		public HelpPicture[] getHelpPicture() {
			if (data != null && data.getHelpPicture() != null) {
				return data.getHelpPicture();
			}
			return null;
		}

		@Override
		public String toString() {
			return super.toString() + "\nConfigResult{" + "data=" + data + '}';
		}
	}

	/**
	 * Gson target for the reply's data object. Fields are filled by reflection from keys with the
	 * same names, so renaming a field stops that key from being read.
	 */
	private static class Data implements NoProGuard {
		private BusinessConfig[] tv_startup_screen;
		private StartToast[] tv_toast;
		/**
		 * Read and written through the OEMConfigData accessors, while the JSON key stays
		 * tv_switch.
		 */
		private OEMConfigData[] tv_switch;

		private HelpPicture[] tv_help_guide;

		public Data() {
		}

		private Data(BusinessConfig[] tv_startup_screen, StartToast[] tv_toast) {
			this.tv_startup_screen = tv_startup_screen;
			this.tv_toast = tv_toast;
		}

		public BusinessConfig[] getTv_startup_screen() {
			return tv_startup_screen;
		}

		public void setTv_startup_screen(BusinessConfig[] tv_startup_screen) {
			this.tv_startup_screen = tv_startup_screen;
		}

		public void setTv_toast(StartToast[] tv_toast) {
			this.tv_toast = tv_toast;
		}

		public StartToast[] getTv_toast() {
			return tv_toast;
		}

		public OEMConfigData[] getOEMConfigData() {
			return tv_switch;
		}

		public void setOEMConfigData(OEMConfigData[] oemConfigs) {
			this.tv_switch = oemConfigs;
		}


		public HelpPicture[] getHelpPicture() {
			return tv_help_guide;
		}

		public void setHelpPicture(HelpPicture[] helpPictures) {
			this.tv_help_guide = helpPictures;
		}


		/**
		 * Prints only the toast and startup screen arrays. Arrays.toString renders a missing array
		 * as "null" rather than throwing.
		 */
		@Override
		public String toString() {
			return "{" + "toast: " + Arrays.toString(tv_toast)
					+ ": startup_screen="
					+ Arrays.toString(tv_startup_screen) + '}';
		}
	}

}
