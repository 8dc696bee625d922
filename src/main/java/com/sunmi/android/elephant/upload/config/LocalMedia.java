/*
 * Holder of one file path. It has only a getter, and nothing in this class assigns realPath.
 */
package com.sunmi.android.elephant.upload.config;

/**
 * One file of an upload, as the album hands it to pages (its media JSON).
 */
public class LocalMedia {
    private String realPath;

    public String getRealPath() {
        return realPath;
    }
}
