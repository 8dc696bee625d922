/*
 * Plain holder of one key and value pair, filled through its setters and read back unchanged; both
 * fields stay null until set.
 */
package com.sunmi.android.elephant.netcache.model;

/**
 * One key/value rule of a cache strategy: a header name or a JSON path of the body, and the value
 * it must have.
 */
public class CacheTemplateModel {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
