package com.milelio.core.file;

import android.net.Uri;
import android.text.TextUtils;

import com.milelio.core.assets.MaxAssetsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * max io file .
 */
public class MaxFile {
    public static final String SCHEME = "file://";
    private final MaxFileDir maxFileDir;
    private final File file;
    private final String scheme;
    private final boolean isAssets;
    private final String path;

    private final static String PREFIX_STORAGE = "/sdcard";
    //PRE_SDCARD 可能是：/storage/emulated/0 或 /storage/57F2-678F
    private final static String PRE_SDCARD = "/storage";

    /**
     * try create MaxFile from input string
     * valid：
     * 1：file://{dir}/path
     * 2：start with "/sdcard" or "/storage"
     * invalid: urn-file://{dir}/path
     * invalid: http://{dir}/path
     *
     * @param str input string
     * @return MaxFile
     */
    public static MaxFile from(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (str.startsWith(SCHEME)) {
            return new MaxFile(str);
        }
        if (str.startsWith(PREFIX_STORAGE) || str.startsWith(PRE_SDCARD)) {
            str = SCHEME + MaxFileDir.ORIGIN + str;
            return new MaxFile(str);
        }
        MaxFileLog.e("max file from invalid string : " + str);
        return null;
    }

    /**
     * create new MaxFile
     *
     * @param maxFileDir dir
     * @param filename   file name
     * @return MaxFile
     */
    public static MaxFile create(MaxFileDir maxFileDir, String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        if (filename.startsWith("/")) {
            if (filename.length() <= 1) {
                return null;
            }
            filename = filename.substring(1);
        }
        // A null dir defaults to APP; the enum's toString supplies the lowercase host name.
        String str = SCHEME + (maxFileDir == null ? MaxFileDir.APP : maxFileDir) + "/" + filename;
        return MaxFile.from(str);
    }

    /**
     * MaxFile constructor with valid scheme
     *
     * @param str url
     */
    private MaxFile(String str) {
        Uri uri = Uri.parse(str);
        // Holds the whole input string, not only its scheme part.
        this.scheme = str;
        this.maxFileDir = MaxFileDir.from(uri.getHost());
        this.isAssets = maxFileDir == MaxFileDir.ASSETS;
        this.path = uri.getPath();//包含第一个/
        if (isAssets) {
            this.file = null;
        } else {
            if (maxFileDir == MaxFileDir.ORIGIN) {
                this.file = new File(path);
            } else {
                File baseDir = MaxFileDir.getBaseDir(maxFileDir);
                File target = new File(baseDir, path);
                // The containment check runs only when a base is known; a path such as "/../x"
                // that resolves outside the base leaves file null, so read, write and delete then
                // fail. Before MaxFileDir.init the base is null, and new File(null, path) is just
                // the path itself.
                if (baseDir != null && !isInsideDir(target, baseDir)) {
                    MaxFileLog.e("max file path outside dir : " + str);
                    this.file = null;
                } else {
                    this.file = target;
                }
            }
        }
    }

    private static boolean isInsideDir(File target, File baseDir) {
        try {
            // Canonical paths resolve ".." and symbolic links; if either cannot be resolved, the
            // target is treated as outside.
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops a sibling from matching: with base "/data/app",
            // "/data/app2/x" is rejected while "/data/app/x" is accepted.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public MaxFileDir getFileDir() {
        return maxFileDir;
    }

    public File getFile() {
        return file;
    }

    public boolean isAssets() {
        return isAssets;
    }


    /**
     * 获取文件输入流 (此处需要自行关闭流)
     *
     * @return InputStream or null
     */
    public InputStream read() {
        if (isAssets) {
            // The URI path is passed as parsed, leading slash included; the caller must close the
            // returned stream.
            return MaxAssetsManager.getStream(path);
        }
        if (file == null) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            MaxFileLog.e("readStream failed: " + scheme, e);
        }
        return null;
    }

    /**
     * write byte array
     *
     * @param bytes  byte array
     * @param append 是否追加写入
     * @return true for ok
     */
    public boolean write(byte[] bytes, boolean append) {
        if (isAssets) {
            MaxFileLog.e(scheme + "::write failed , assets can not write");
            return false;
        }
        if (file == null) {
            MaxFileLog.e(scheme + "::write failed , file is null");
            return false;
        }
        // Missing parent folders are made first; a createNewFile failure is only logged, and if
        // the file still cannot be opened, the sink below throws and false is returned.
        if (!file.exists()) {
            //如果没有这个文件，先创建它
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                //先创建上级文件夹
                file.getParentFile().mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException createFailed) {
                MaxFileLog.e(scheme + "::write failed , createNewFile error", createFailed);
            }
        }
        try {
            Sink fileSink;
            // Appending keeps the existing content, while the plain sink replaces it.
            if (append) {
                //追加写入
                fileSink = Okio.appendingSink(file);
            } else {
                //完全写入
                fileSink = Okio.sink(file);
            }
            // Flushing and closing the buffered sink pushes every byte to the file before true is
            // returned; any IOException on the way returns false.
            BufferedSink bufferedSink = Okio.buffer(fileSink);
            bufferedSink.write(bytes);
            bufferedSink.flush();
            bufferedSink.close();
            fileSink.close();
        } catch (FileNotFoundException notFoundException) {
            MaxFileLog.e(scheme + "::write failed ,FileNotFoundException", notFoundException);
            return false;
        } catch (IOException ioException) {
            MaxFileLog.e(scheme + "::write failed ,IOException", ioException);
            return false;
        }
        return true;
    }

    /**
     * 删除文件(assets文件无法删除，返回false)
     *
     * @return true if the file was successfully deleted; false otherwise
     */
    public boolean delete() {
        if (isAssets) {
            return false;
        }
        if (file == null) {
            MaxFileLog.e("delete failed: null file " + scheme);
            return false;
        }
        // File.delete removes a directory only when it is empty.
        return file.delete();
    }

    @Override
    public String toString() {
        return scheme;
    }
}
