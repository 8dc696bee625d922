/*
 * Holds one cache log entry, set only through the constructor. DebuggerSocket serializes it with
 * Gson, so the field names become the JSON keys.
 */
package com.sunmi.android.elephant.netcache.debug;

/**
 * 用来包装日志数据对象
 */
public class CacheLogModel {
    private String strategy;
    private String url;
    private String reqHeader;
    private String reqParams;
    private int resStatus;
    private String resHeader;
    private String resBody;
    /**
     * Already formatted by DebuggerSocket as yyyy-MM-dd HH:mm:ss, not epoch millis.
     */
    private String updateTime;

    public CacheLogModel(String strategy, String url, String reqHeader, String reqParams,
                         int resStatus, String resHeader, String resBody, String updateTime) {
        this.strategy = strategy;
        this.url = url;
        this.reqHeader = reqHeader;
        this.reqParams = reqParams;
        this.resStatus = resStatus;
        this.resHeader = resHeader;
        this.resBody = resBody;
        this.updateTime = updateTime;
    }


}
