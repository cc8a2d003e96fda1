/*
 * Holds one server-configured business item: a time window, a priority, a resource URL with its
 * MD5, and an enabled flag. Values are stored as received and read back through getters, and some
 * getters convert them on read.
 */
package com.baidu.tvgame.protocol.data;

import com.baidu.tvgame.NoProGuard;
import com.baidu.tvgame.device.ValueUtils;

public class BusinessConfig implements NoProGuard{

	private String id;
	private String duration;
	private String type;
	private String md5;
	private String resource_url;
	private int priority;
	private int enabled;//是否启用
	
	public long start_time;//开始时间
	public long end_time;//结束时间
	
	public void setEnabled(int enabled){
		this.enabled = enabled;
	}
	
	/**
	 * Any nonzero value counts as enabled; only 0 disables.
	 */
	public boolean isEnable(){
		return enabled != 0;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * The id is stored as a string and converted to a long on each call, with 0 passed to
	 * ValueUtils as the fallback.
	 */
	public long getId(){
	    return ValueUtils.convertValue(id, 0l);
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getResource_url() {
		return resource_url;
	}
	
	public void setResource_url(String resource_url) {
		this.resource_url = resource_url;
	}
	
	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	
	public String getType(){
		return type;
	}

	public String getDuration() {
		return duration;
	}
	
	public int getPriority() {
		return priority;
	}

	public String getMd5(){
		return md5;
	}

	@Override
    public String toString() {
        // md5 is not part of this text.
        return "{id=" + id + ", type=" + type +", duration=" + duration + ", start_time=" + start_time + ", end_time=" + end_time + ", enable=" + enabled + ", priority=" + priority +
        		", resource_urls=" + resource_url+"}";
    }

}
