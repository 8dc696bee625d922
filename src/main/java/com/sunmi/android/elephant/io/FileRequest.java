package com.sunmi.android.elephant.io;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.milelio.core.file.MaxFile;
import com.milelio.core.file.MaxFileUtils;
import com.whl.quickjs.wrapper.JSObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileRequest {

    public final String path;
    public final String name;
    public final int pathType;
    public final String content;
    public MaxFile maxFile = null;

    public FileRequest(JSObject jsObject) {
        this.path = jsObject.getString("path");
        this.name = jsObject.getString("name");
        this.content = jsObject.getString("content");
        Integer pathTypeInt = jsObject.getInteger("pathType");
        // An absent pathType defaults to 1, the app-specific external files directory.
        if (pathTypeInt == null) {
            this.pathType = 1;
        } else {
            this.pathType = pathTypeInt;
        }
        if (!TextUtils.isEmpty(this.name) && this.name.startsWith("file://")) {
            maxFile = MaxFile.from(name);
        }
    }

    /**
     * Returns null when the joined path resolves outside the chosen base. Example: path "logs",
     * name "a.txt" and pathType 1 give "<external files dir>/logs/a.txt", while name "../../x"
     * canonicalises above the base and yields null.
     */
    public File getFile() {
        if (maxFile != null) {
            return maxFile.getFile();
        }
        StringBuilder pathBuilder = new StringBuilder();
        String folderPath = maxFile != null && maxFile.getFile() != null ? maxFile.getFile().getAbsolutePath() : null;
        String basePath = null;
        if (folderPath == null) {
            // Ensures exactly one separator between base and path: "logs" becomes "/logs", "/logs"
            // is kept, and an empty or null path is left as is.
            String mPath = StringUtils.isEmpty(path) || path.startsWith("/") ? path : File.separator + path;
            switch (pathType) {
                case 2:
                    basePath = String.valueOf(Utils.getApp().getExternalCacheDir());
                    break;
                case 1:
                    basePath = String.valueOf(Utils.getApp().getExternalFilesDir(null));
                    break;
                case 11:
                    basePath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
                    break;
                case 12:
                    basePath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                    break;
                // pathType 0 and any unlisted value fall back to the root of shared external
                // storage.
                default:
                    basePath = String.valueOf(Environment.getExternalStorageDirectory());
                    break;
            }
            folderPath = basePath + mPath;
        }
        pathBuilder.append(folderPath).append(File.separator).append(name);

        File file = FileUtils.getFileByPath(pathBuilder.toString());
        if (file != null && basePath != null && !isWithin(new File(basePath), file)) {
            return null;
        }
        return file;
    }

    private static boolean isWithin(File base, File target) {
        try {
            String baseCanonical = base.getCanonicalPath();
            String targetCanonical = target.getCanonicalPath();
            // Appending the separator stops a sibling that shares the prefix from passing: with
            // base "/sdcard/Download", "/sdcard/Downloads/x" fails while "/sdcard/Download/x"
            // passes.
            String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
            return targetCanonical.equals(baseCanonical) || targetCanonical.startsWith(prefix);
        } catch (IOException e) {
            // Any canonicalisation failure counts as outside the base, so getFile returns null.
            return false;
        }
    }

    public String[] getPermissions() {
        if (maxFile != null) {
            return MaxFileUtils.getPermissions(name);
        }
        List<String> permissions = new ArrayList<>();
        // Values below 10 need the storage permissions, while 11 and 12 (the public Documents and
        // Downloads folders) request none.
        if (pathType < 10) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        // Only pathType 0, the storage root, adds all-files access, and only on Android 11 (R) or
        // later.
        if (pathType == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
        }
        return permissions.toArray(new String[0]);
    }
}
