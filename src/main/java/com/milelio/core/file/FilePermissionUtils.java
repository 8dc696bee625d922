/*
 * Decides which storage permissions are needed to reach a File. Files under the app's private data
 * directory or its external app directory need none, and any other non-null file needs write and
 * read external storage, plus manage external storage from Android R on. The directory test in
 * isFileInDirectory is a lowercase string prefix check, with a leading /sdcard rewritten so that
 * both spellings of shared storage match.
 */
package com.milelio.core.file;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePermissionUtils {


    public static String[] getPermissions(Context context, File file) {
        // A null file also gets an empty array, the same as an app-owned file.
        if (file == null || isAppFile(context, file)) {
            return new String[]{};
        }
        List<String> permissions = new ArrayList<>(0);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // On devices below API 30 the result has two entries; from API 30 on it has three.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    public static boolean isAppFile(Context context, File file) {
        if (file == null) {
            return false;
        }
        // The parent of the cache dir is the app's private data root, so anything under it, such
        // as its files or databases folders, counts as app-owned.
        if (isFileInDirectory(file, context.getCacheDir().getParentFile())) {
            return true;
        }
        // getExternalCacheDir can return null when external storage is unavailable; its parent is
        // the app's folder under Android/data.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null && isFileInDirectory(file, externalCacheDir.getParentFile())) {
            return true;
        }
        return false;
    }


    public static boolean isFileInDirectory(final File file, final File dir) {
        if (file == null) {
            return false;
        }
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        // Both sides are lowercased, so the match ignores case; "/sdcard/Android/data/x/a.txt"
        // becomes "/storage/emulated/0/android/data/x/a.txt" before the prefix test.
        String filePath = file.getAbsolutePath().toLowerCase();
        final String dirPath;
        if (filePath.startsWith("/sdcard")) {
            filePath = filePath.replaceFirst("/sdcard", "/storage/emulated/0");
        }
        dirPath = dir.getAbsolutePath().toLowerCase();
        return filePath.startsWith(dirPath);
    }

}
