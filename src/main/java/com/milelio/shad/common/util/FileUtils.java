/*
 * Extends hutool's FileUtil, so its static helpers are also reachable through this class. The
 * added methods wrap File construction, hutool's recursive delete and unzip, and a blocking
 * download over HttpURLConnection.
 */
package com.milelio.shad.common.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the model package loader, on hutool's FileUtil (file, readBytes, readString)
 * plus download, unzip and directory removal.
 */
public class FileUtils extends FileUtil {

    public static File getFile(String path) {
        return new File(path);
    }

    public static void deleteDirectory(File directory) {
        // hutool's del removes the directory together with its contents.
        del(directory);
    }

    /**
     * Unpacks the zip into the directory and returns the directory.
     */
    public static File unzip(String zipFile, String targetDir) {
        return ZipUtil.unzip(zipFile, targetDir);
    }

    /**
     * Downloads the URL into the file (parents created); returns the size, or -1 on a non-200
     * answer.
     */
    public static long downloadFile(String url, File target, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The same timeout, in milliseconds, bounds the connect and each read.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any other status, another 2xx included, returns -1 and writes nothing.
                return -1;
            }
            // Parent directories are made only once the answer is 200.
            mkParentDirs(target);
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING overwrites an older file; the returned count is the number of
                // bytes copied.
                return Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // Runs on every path, including the -1 return and exceptions.
            connection.disconnect();
        }
    }
}
