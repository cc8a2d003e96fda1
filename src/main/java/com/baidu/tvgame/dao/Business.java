/*
 * A plain bean for one BUSINESS row: a no-argument constructor, a constructor taking every column
 * in field order, and a getter and setter per column, with no other logic.
 */
package com.baidu.tvgame.dao;

/** Entity mapped to table BUSINESS (greenDAO 1.3 style). */
public class Business {
    private Long id;
    /**
     * Primitive int, so it reads 0 when never set and cannot hold null, unlike every other field
     * here.
     */
    private int type;
    private Long businessId;
    private Integer priority;
    private Long startTime;
    private Long endTime;
    private String md5;
    private String url;
    private String storePath;
    /**
     * Long, so null when unset; a caller adding to it must check for null first.
     */
    private Long showTimes;
    public Business() { }
    /**
     * Arguments follow field order. startTime and endTime are adjacent Longs, and md5, url and
     * storePath adjacent Strings, so a swap compiles without complaint.
     */
    public Business(Long id, int type, Long businessId, Integer priority, Long startTime, Long endTime, String md5, String url, String storePath, Long showTimes) {
        this.id = id;
        this.type = type;
        this.businessId = businessId;
        this.priority = priority;
        this.startTime = startTime;
        this.endTime = endTime;
        this.md5 = md5;
        this.url = url;
        this.storePath = storePath;
        this.showTimes = showTimes;
    }
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public Long getBusinessId() { return businessId; }
    public void setBusinessId(Long businessId) { this.businessId = businessId; }
    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }
    public Long getStartTime() { return startTime; }
    public void setStartTime(Long startTime) { this.startTime = startTime; }
    public Long getEndTime() { return endTime; }
    public void setEndTime(Long endTime) { this.endTime = endTime; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getStorePath() { return storePath; }
    public void setStorePath(String storePath) { this.storePath = storePath; }
    public Long getShowTimes() { return showTimes; }
    public void setShowTimes(Long showTimes) { this.showTimes = showTimes; }
}
