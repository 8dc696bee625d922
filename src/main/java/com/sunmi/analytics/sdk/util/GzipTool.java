/*
 * arrayToList turns a JSON list of attachment paths into absolute paths of existing files, and
 * compressFilesToGzip writes those files into one .gz archive. Both log and swallow errors and
 * report them only as an empty list or a false result.
 */
package com.sunmi.analytics.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.sunmi.analytics.sdk.log.SMLog;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Packs report attachments into one gzip file.
 */
public class GzipTool {

    /**
     * attachmentPaths is a JSON array of file paths; relative ones are taken under the SDK's log
     * folder. Only files that exist are listed.
     */
    public static List<String> arrayToList(Context context, String attachmentPaths) {
        List<String> list = new ArrayList<>();
        // Null or empty input gives an empty list without any parsing.
        if (TextUtils.isEmpty(attachmentPaths)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(attachmentPaths);
            for (int i = 0; i < array.length(); i++) {
                File file = new File(array.getString(i));
                if (!file.isAbsolute()) {
                    // For example, "crash.txt" becomes <filesDir>/sm_analytics_log/crash.txt, and
                    // getLogPath creates that folder if it is missing.
                    file = new File(CommonUtil.getLogPath(context), array.getString(i));
                }
                // isFile drops both missing paths and directories.
                if (file.isFile()) {
                    list.add(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // A bad entry ends the loop, but the paths listed before it are still returned.
            SMLog.printStackTrace(e);
        }
        return list;
    }

    /**
     * Writes the files one after another into one gzip stream, each after a line naming it.
     */
    public static boolean compressFilesToGzip(List<String> paths, String gzipPath) {
        // GZIPOutputStream gives one compressed stream, not a file archive, so unpacking yields
        // one text with the header lines as file markers. The file at gzipPath is created or
        // overwritten.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gzipPath))) {
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                out.write(("==> " + new File(path).getName() + " <==\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(path)) {
                    int n;
                    // The loop tests > 0 rather than != -1. Since read returns 0 only for a
                    // zero-length buffer, it still stops exactly at end of file.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // A newline after each file's bytes starts the next header on its own line, even
                // when a file lacks a final newline.
                out.write('\n');
            }
            return true;
        } catch (Exception e) {
            SMLog.printStackTrace(e);
            // One missing or unreadable file fails the whole call, and the partly written gzip
            // file stays at gzipPath.
            return false;
        }
    }
}
