/*
 * A Serializable bean with string fields (id, env, query string, header and body) and three int
 * counters: request, beat and total. The counters default to 0 and the strings to null. toString
 * prints every field for logging.
 */
package com.sunmi.android.elephant.netcache.model;

import java.io.Serializable;

/**
 * Only plain getters and setters with no checks, so any value, including null strings or negative
 * counts, is stored as given.
 */
public class NetDataModel implements Serializable {
    private String id;
    private String env;
    private String queryStr;
    private String queryHeader;
    private String queryBody;
    private int request;
    private int beat;
    private int total;

    public NetDataModel() {
    }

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

    public int getRequest() {
        return request;
    }

    public void setRequest(int request) {
        this.request = request;
    }

    public int getBeat() {
        return beat;
    }

    public void setBeat(int beat) {
        this.beat = beat;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Null strings print as 'null' inside the quotes, so an unset field and the literal text
     * "null" look the same.
     */
    @Override
    public String toString() {
        return "NetDataModel{" +
                "id='" + id + '\'' +
                ", env='" + env + '\'' +
                ", queryStr='" + queryStr + '\'' +
                ", queryHeader='" + queryHeader + '\'' +
                ", queryBody='" + queryBody + '\'' +
                ", request=" + request +
                ", beat=" + beat +
                ", total=" + total +
                '}';
    }
}
