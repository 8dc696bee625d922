/*
 * Stateless static helpers apart from one shared counter. Each method stands on its own, so there
 * is no call order to keep.
 */
package com.sunmi.analytics.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers of the analytics SDK: digests, ids, the log folder and stack traces.
 */
public class CommonUtil {

    /**
     * Counts up from 1, so the first id handed out is 1. getAndIncrement on the atomic keeps ids
     * distinct across threads.
     */
    private static final AtomicInteger UNIQUE_ID = new AtomicInteger(1);

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for a null string.
     */
    public static String getStrMd5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" and is not
                // sign-extended. %02x pads 0x0a to "0a", which gives 32 characters for the 16-byte
                // digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A failure to get or run the digest gives the same "" as a null input, so callers
            // cannot tell the two apart.
            return "";
        }
    }

    /**
     * Folder of the SDK's log files and report attachments, created on first use.
     */
    public static String getLogPath(Context context) {
        File dir = new File(context.getFilesDir(), "sm_analytics_log");
        if (!dir.exists()) {
            // The mkdirs result is not checked, and the path is returned whether or not the folder
            // exists afterwards.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A process-wide id, unique for the life of the process.
     */
    public static int getUniqueId() {
        return UNIQUE_ID.getAndIncrement();
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
