/*
 * Mutable record of a stored request and its response, written through setters and read back field
 * by field; no method checks, derives or links values.
 */
package com.sunmi.android.elephant.netcache.model;

/**
 * One cached response, found by service id, env, query string and the strategy's header and body
 * keys; holds the request it answered and the response that was stored.
 */
public class NetCacheModel {
    private String id;
    private String env;
    private String url;
    private String queryStr;
    private String queryHeader;
    private String queryBody;
    private String headers;
    private String body;
    /**
     * Stored as given; this class never computes it.
     */
    private String MD5;
    private String responseUrl;
    /**
     * Primitive int, so an unset status reads as 0, not null.
     */
    private int responseStatus;
    private String responseHeaders;
    private String responseBody;
    /**
     * Primitive long, 0 until set; the unit is whatever the caller stores.
     */
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQueryStr() {
        return queryStr;
    }

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }

    public String getQueryHeader() {
        return queryHeader;
    }

    public void setQueryHeader(String queryHeader) {
        this.queryHeader = queryHeader;
    }

    public String getQueryBody() {
        return queryBody;
    }

    public void setQueryBody(String queryBody) {
        this.queryBody = queryBody;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Leaves out queryHeader, queryBody, headers, body, responseUrl, responseHeaders and
        // responseBody, so the text shows the lookup fields and status but no payload or header
        // content. A null field prints as the word null inside the quotes, for example id='null'.
        return "NetCacheModel{" +
                "id='" + id + '\'' +
                ", env='" + env + '\'' +
                ", url='" + url + '\'' +
                ", queryStr='" + queryStr + '\'' +
                ", MD5='" + MD5 + '\'' +
                ", responseStatus=" + responseStatus +
                ", updateTime=" + updateTime +
                '}';
    }
}
