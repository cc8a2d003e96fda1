/*
 * Base type for parsed server replies, holding a fingerprint, an error code and an error message
 * that subclasses extend with their own payload.
 */
package com.baidu.tvgame.protocol;

import com.baidu.tvgame.NoProGuard;

public class HttpResult implements NoProGuard {
	
	/**数据指纹**/
	protected String fingerprint = "";
	
	/**错误码*/
	protected int errno = -1;
	
	/**错误信息*/
	protected String error;
	
	public HttpResult(){
	}
	
	public HttpResult(int errno, String error, String fingerprint){
		this.errno = errno;
		this.error = error;
		this.fingerprint = fingerprint;
	}
	
	public String getFingerprint(){
		return fingerprint;
	}
	
	public int getErrno(){
		return errno;
	}
	
	public String getError(){
		return error;
	}
	
	/**
	 * Success means errno is exactly 0, so a result whose errno was never filled in keeps the
	 * default -1 and reports not ok.
	 */
	public boolean isOk() {
	    return errno == 0;
	}

	@Override
    public String toString() {
        return "HttpResult{errno=" + errno + ", error=" + error + ", fingerprint=" + fingerprint + "}";
    }
}
