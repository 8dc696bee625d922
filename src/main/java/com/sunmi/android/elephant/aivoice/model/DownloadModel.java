/*
 * A plain bean whose fields stay null until set. No setter checks its value.
 */
package com.sunmi.android.elephant.aivoice.model;

/**
 * One voice model file to fetch: where from, the name it is saved under and its expected MD5.
 */
public class DownloadModel {
    private String url;
    private String name;
    /**
     * The md5 is held as given, and nothing here checks its length or case.
     */
    private String md5;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
