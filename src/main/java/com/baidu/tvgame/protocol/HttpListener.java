/*
 * Callback contract for a request: onSuccess receives the parsed result, and onError receives one
 * of five error categories.
 */
package com.baidu.tvgame.protocol;

public interface HttpListener<T extends HttpResult> {

	/**
	 * 请求成功
	 */
	void onSuccess(T result);
	
	/**
	 * 请求过程出错
	 */
	void onError(HttpError error);
	
	/**
	 * 请求错误类型
	 */
	public static enum HttpError {
		ERROR_REQUEST,
		ERROR_NETWORK,
		ERROR_SERVER,
		ERROR_DATA,
		EEROR_UNKNOWN,
	}
}
