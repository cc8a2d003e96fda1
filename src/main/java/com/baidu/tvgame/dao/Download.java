/*
 * A plain bean for one DOWNLOAD row: a no-argument constructor, a constructor setting all fifteen
 * columns in field order, and a getter and setter per column, with no other logic. Every field is
 * a reference type, so any column can be null.
 */
package com.baidu.tvgame.dao;

/** Entity mapped to table DOWNLOAD (greenDAO 1.3 style). */
public class Download {
    private Long id;
    private String fileName;
    private String url;
    private String path;
    private String mimeType;
    /**
     * Both Long; a caller computing a ratio from them must handle null and a zero total.
     */
    private Long currentSize;
    private Long totalSize;
    private Long startTime;
    private String title;
    private String description;
    /**
     * Boolean, so three states are possible: true, false and null, and unboxing a null throws.
     */
    private Boolean wifiOnly;
    private Integer status;
    private String coverIconUrl;
    /**
     * Separate from path; this class never copies one into the other.
     */
    private String tempPath;
    /**
     * Held as a String, not a Boolean, so tests on it compare text.
     */
    private String isSDcard;
    public Download() { }
    /**
     * fileName, url, path and mimeType are four Strings in a row, with more later, so a swapped
     * argument such as path with tempPath compiles silently.
     */
    public Download(Long id, String fileName, String url, String path, String mimeType, Long currentSize, Long totalSize, Long startTime, String title, String description, Boolean wifiOnly, Integer status, String coverIconUrl, String tempPath, String isSDcard) {
        this.id = id;
        this.fileName = fileName;
        this.url = url;
        this.path = path;
        this.mimeType = mimeType;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.startTime = startTime;
        this.title = title;
        this.description = description;
        this.wifiOnly = wifiOnly;
        this.status = status;
        this.coverIconUrl = coverIconUrl;
        this.tempPath = tempPath;
        this.isSDcard = isSDcard;
    }
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public Long getCurrentSize() { return currentSize; }
    public void setCurrentSize(Long currentSize) { this.currentSize = currentSize; }
    public Long getTotalSize() { return totalSize; }
    public void setTotalSize(Long totalSize) { this.totalSize = totalSize; }
    public Long getStartTime() { return startTime; }
    public void setStartTime(Long startTime) { this.startTime = startTime; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Boolean getWifiOnly() { return wifiOnly; }
    public void setWifiOnly(Boolean wifiOnly) { this.wifiOnly = wifiOnly; }
    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public String getCoverIconUrl() { return coverIconUrl; }
    public void setCoverIconUrl(String coverIconUrl) { this.coverIconUrl = coverIconUrl; }
    public String getTempPath() { return tempPath; }
    public void setTempPath(String tempPath) { this.tempPath = tempPath; }
    public String getIsSDcard() { return isSDcard; }
    public void setIsSDcard(String isSDcard) { this.isSDcard = isSDcard; }
}
