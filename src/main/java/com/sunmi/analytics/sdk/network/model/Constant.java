/*
 * Holds process-wide static values: the names of request header and body keys, and a device serial
 * number and app id. The serial number and app id are each kept in a static field and saved
 * through SpTool. A put writes both memory and storage, and a get returns the field or reloads it
 * from storage, so the values outlive a process restart.
 */
package com.sunmi.analytics.sdk.network.model;

import android.text.TextUtils;

import com.sunmi.analytics.sdk.util.SpTool;

public class Constant {
    private static final String KEY_SN = "sn";
    private static final String KEY_APP_ID = "app_id";
    public static final String KEY_MAX_SIGN = "MAX-SIGN";
    public static final String KEY_MAX_SIGN_TYPE = "MAX-SIGN-TYPE";
    public static final String KEY_AUTHORIZATION_TOKEN = "Authorization-Token";

    public static final String KEY_ATTACHMENTS = "attachments";
    public static final String KEY_ATTACHMENT_COMPRESS_TYPE = "attachmentCompressType";
    public static final String KEY_DATA = "data";
    public static final String KEY_TEXT_COMPRESS_TYPE = "textCompressType";
    public static final String KEY_DATA_CRC = "dataCrc";
    public static final String KEY_LIB_VERSION = "libVersion";
    public static final String KEY_ORIGINAL_SIZE = "originalSize";
    public static final String KEY_EXPIRE = "expire";

    public static String packageName;
    public static long startRecordTime = 0;
    public static long flowResetTime = 0;

    private static String sn;
    /**
     * Updates the cache first, so reads in this process see the new value even before getSn
     * consults storage.
     */
    public static void putSn(String sn) {
        Constant.sn = sn;
        SpTool.saveString(KEY_SN, sn);
    }

    public static String getSn() {
        // A null or empty cached value counts as missing, so each call repeats the SpTool read
        // until a non-empty value is found.
        if(!TextUtils.isEmpty(sn)) return sn;
        sn = SpTool.getString(KEY_SN);

        return sn;
    }

    private static String appId;
    public static void putAppId(String appId) {
        Constant.appId = appId;
        SpTool.saveString(KEY_APP_ID, appId);
    }

    /**
     * Same lazy pattern as getSn: return the cached id if non-empty, otherwise load it from SpTool
     * and cache whatever comes back.
     */
    public static String getAppId() {
        if(!TextUtils.isEmpty(appId)) return appId;

        appId = SpTool.getString(KEY_APP_ID);

        return appId;
    }
}
