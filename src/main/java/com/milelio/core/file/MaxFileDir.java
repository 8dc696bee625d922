package com.milelio.core.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public enum MaxFileDir {
    /**
     * 原始路径（/sdcard 或 /storage 开头）
     */
    ORIGIN,
    /**
     * 应用外部文件目录
     * 不需要任何文件操作相关权限
     */
    APP,
    /**
     * 应用外部缓存目录
     * 不需要任何文件操作相关权限
     */
    CACHE,
    /**
     * 公共下载目录
     */
    DOWNLOAD,
    /**
     * 公共文档目录
     */
    DOCUMENT,
    /**
     * 内置结构化目录
     */
    ASSETS;

    /**
     * Empty until init, which puts exactly four entries here.
     */
    private final static HashMap<MaxFileDir, File> dirMap = new HashMap<>(5);

    public static MaxFileDir from(String host) {
        if (TextUtils.isEmpty(host)) {
            return ORIGIN;
        }
        switch (host.toLowerCase()) {
            case "cache":
                return CACHE;
            case "app":
                return APP;
            case "download":
                return DOWNLOAD;
            case "document":
                return DOCUMENT;
            case "assets":
            // "android_assets" is accepted as an alias, but toString always gives "assets".
            case "android_assets":
                return ASSETS;
            default:
                return ORIGIN;
        }
    }

    public static void init(Context context) {
        // Clearing first means a second init replaces every entry; values can be null when
        // external storage is unavailable, and getBaseDir then returns null.
        dirMap.clear();
        dirMap.put(APP, context.getExternalFilesDir(null));
        dirMap.put(CACHE, context.getExternalCacheDir());
        dirMap.put(DOWNLOAD, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        dirMap.put(DOCUMENT, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
    }


    public static File getBaseDir(MaxFileDir dir) {
        if (dir == null || dir == ORIGIN || dir == ASSETS) {
            return null;
        }
        return dirMap.get(dir);
    }

    @Override
    public String toString() {
        return this.name().toLowerCase();
    }
}
