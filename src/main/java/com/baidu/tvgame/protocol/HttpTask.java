/*
 * Runs one asynchronous Volley request whose URL, method, headers and body come from overridable
 * hooks, and whose reply text a subclass turns into its result type. execute builds a
 * StringRequest that calls back into these hooks, queues it on the shared request queue and routes
 * the outcome to the listener. The pending request is kept so cancel can stop it, and is cleared
 * after either callback.
 */
package com.baidu.tvgame.protocol;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.device.ThreadPools;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求对象.
 * 
 */
public abstract class HttpTask<T extends HttpResult> {

	private static String LOG_TAG = "HttpAsyncTask";

	private HttpListener<T> listener = null;
	
	private Request<?> request = null;

	/**
	 * New a http async task.
	 * @param listener	http listener.
	 */
	public HttpTask(HttpListener<T> listener, boolean logCostTime) {
		this.listener = listener;
	}
	
	/**
	 * The default is Volley's GET. Subclasses return another Request.Method value to change it.
	 */
	protected int getMethod() {
		return Request.Method.GET;
	}
	
	public final void execute() {
		String url = getUrl();
		// An empty or null URL only logs a warning: no request is sent and the listener is never
		// called.
		if (TextUtils.isEmpty(url)) {
			Logger.warn(LOG_TAG, "Request URL is null!!!");
		} else {
			request = new StringRequest(getMethod(), url, new Response.Listener<String>() {

				@Override
				public void onResponse(String responseString) {
					if (listener != null) {
						// The parsed result goes to onSuccess without an isOk check, so a server
						// error code still arrives through onSuccess.
						listener.onSuccess(parseResponse(responseString));
					}
					
					request = null;
				}
			}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null){
						// Every Volley failure, whatever its cause, is reported as ERROR_NETWORK.
						listener.onError(HttpListener.HttpError.ERROR_NETWORK);
					}
					request = null;
				}
			}){ 
				@Override
				public Map<String, String> getHeaders(){
					return HttpTask.this.getHeaders();
				}
				
				@Override
				public byte[] getBody(){
					return HttpTask.this.getBody();
				}
			};
			// Six-second initial timeout, at most one retry, backoff multiplier 1.
			request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1));
			ThreadPools.getRequestQueue().add(request);
		}
	}
	
	public void setListener(HttpListener<T> listener) {
		this.listener = listener;
	}
	
	public void cancel(){
		// Does nothing before execute or after a callback has run, because request is null then.
		if (request != null && !request.isCanceled()){
			request.cancel();
		}
	}
	
	protected Map<String,String> getHeaders(){
		return new HashMap<String,String>();
	}
	
	protected byte[] getBody(){
		return null;
	}	
	
	protected abstract T parseResponse(String responseString);

	protected abstract String getUrl();
}
