package com.milelio.core.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * MaxFile Utils
 */
public class MaxFileUtils {

    private static Context appContext;

    /**
     * Must run before getPermissions or any non-ORIGIN dir is used. It stores the application
     * context and fills the dir map.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        MaxFileDir.init(context);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setLogEnabled(boolean logEnabled) {
        MaxFileLog.setLogEnabled(logEnabled);
    }

    public static MaxFile getMaxFile(String scheme) {
        return MaxFile.from(scheme);
    }

    /**
     * get File for scheme
     *
     * @param scheme scheme
     * @return File or null
     */
    public static File getFile(String scheme) {
        MaxFile maxFile = MaxFile.from(scheme);
        return maxFile != null ? maxFile.getFile() : null;
    }

    /**
     * get permission for scheme
     *
     * @param scheme scheme
     * @return String[]
     */
    public static String[] getPermissions(String scheme) {
        MaxFile maxFile = MaxFile.from(scheme);
        // Assets and unparsable strings never need permissions.
        if (maxFile == null || maxFile.isAssets()) {
            return new String[]{};
        }
        return getPermissions(maxFile.getFile());
    }

    /**
     * get permission for File
     *
     * @param file file
     * @return String[]
     */
    public static String[] getPermissions(File file) {
        return FilePermissionUtils.getPermissions(appContext, file);
    }

    /**
     * 判断文件是否存在
     *
     * @param scheme scheme
     * @return true if exists
     */
    public static boolean isExists(String scheme) {
        MaxFile maxFile = MaxFile.from(scheme);
        if (maxFile == null) {
            return false;
        }
        if (maxFile.isAssets()) {
            // Asset existence can only be tested by opening a stream. The stream is closed right
            // away.
            InputStream inputStream = maxFile.read();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    MaxFileLog.e("isExists close stream failed", ioException);
                }
                return true;
            }
            return false;
        }
        File file = maxFile.getFile();
        return file != null && file.exists();
    }

    /**
     * 删除文件或目录
     * 资源文件无法删除
     *
     * @param scheme scheme
     * @return true if successfully
     */
    public static boolean delete(String scheme) {
        MaxFile maxFile = MaxFile.from(scheme);
        if (maxFile == null) {
            return false;
        }
        return maxFile.delete();
    }

    /**
     * 根据给定的路径创建文件,并返回scheme
     * 如果文件已存在，直接返回原文件scheme，不会改变其内容
     * assets中的文件无法创建
     * 创建file需要对应的dir权限
     *
     * @param maxFileDir dir
     * @param filename   文件名称
     * @return scheme
     */
    public static String createScheme(MaxFileDir maxFileDir, String filename) {
        return createScheme(maxFileDir, filename, false);
    }

    /**
     * 根据给定的路径创建文件,并返回scheme
     * 如果文件已存在且deleteOldFile为false，直接返回原文件scheme，不会改变其内容
     * 如果文件已存在且deleteOldFile为true，删除原文件后返回scheme
     * assets中的文件无法创建
     * 创建file需要对应的dir权限
     *
     * @param maxFileDir    dir
     * @param filename      文件名称
     * @param deleteOldFile 是否删除已存在的文件
     * @return scheme
     */
    public static String createScheme(MaxFileDir maxFileDir, String filename, boolean deleteOldFile) {
        MaxFile maxFile = MaxFile.create(maxFileDir, filename);
        // This check runs after create, so an ASSETS request builds a MaxFile before being
        // refused.
        if (maxFile == null || maxFileDir == MaxFileDir.ASSETS) {
            MaxFileLog.e("invalid dir : " + maxFileDir);
            return null;
        }
        File file = maxFile.getFile();
        if (file == null) {
            MaxFileLog.e(maxFile + "::create>>file = null");
            return null;
        }
        // Returns null for an existing directory, so a directory is never deleted or treated as a
        // file.
        if (file.isDirectory()) {
            //file 指向一个目录
            return null;
        }
        // An existing file is kept unless deleteOldFile is true. If it is deleted, it is not
        // created again, so the file is absent when the scheme is returned.
        if (file.exists()) {
            //文件已经存在
            if (deleteOldFile) {
                boolean deleteResult = file.delete();
                if (!deleteResult) {
                    MaxFileLog.e(maxFile + "::create>>exists file delete failed");
                    return null;
                }
            }
            return maxFile.toString();
        }
        try {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                //先创建上级文件夹
                file.getParentFile().mkdirs();
            }
            // The result of createNewFile is ignored. A false return still yields the scheme.
            file.createNewFile();
            return maxFile.toString();
        } catch (IOException createFailed) {
            MaxFileLog.e(maxFile + "::create>>createNewFile failed", createFailed);
        }
        return null;
    }


    /**
     * write byte array
     *
     * @param scheme scheme
     * @param bytes  byte array
     * @param append 是否追加写入
     * @return true for ok
     */
    public static boolean write(String scheme, byte[] bytes, boolean append) {
        MaxFile maxFile = MaxFile.from(scheme);
        if (maxFile == null || maxFile.isAssets()) {
            MaxFileLog.e("write invalid file : " + scheme);
            return false;
        }
        return maxFile.write(bytes, append);
    }

    /**
     * write String
     * 以覆盖的形式写入
     *
     * @param scheme  scheme
     * @param content file content
     * @return true if ok
     */
    public static boolean writeString(String scheme, String content) {
        // Empty or null content is refused rather than truncating the file.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        MaxFile maxFile = MaxFile.from(scheme);
        if (maxFile == null || maxFile.isAssets()) {
            MaxFileLog.e("write invalid file : " + scheme);
            return false;
        }
        return maxFile.write(content.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * 以覆盖的形式 写入 bitmap 文件（写入后回收 bitmap）
     *
     * @param scheme 文件资源 scheme
     * @param bitmap bitmap 对象
     * @return true if ok
     */
    public static boolean writeBitmap(String scheme, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        MaxFile maxFile = MaxFile.from(scheme);
        if (maxFile == null || maxFile.isAssets()) {
            MaxFileLog.e("write invalid file : " + scheme);
            return false;
        }
        Bitmap.CompressFormat format;
        // The extension is tested on the raw scheme, case-sensitively. Other names get PNG if the
        // bitmap has alpha, else JPEG. Quality 100 only affects lossy formats.
        if (scheme.endsWith(".webp")) {
            //安卓支持写入 webp 文件
            format = Bitmap.CompressFormat.WEBP;
        } else {
            format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, 100, bos);
        boolean result = maxFile.write(bos.toByteArray(), false);
        // The bitmap is recycled whether the write succeeds or not. Callers must not use it
        // afterwards.
        bitmap.recycle();
        try {
            bos.close();
        } catch (IOException ignored) {
        }
        return result;
    }

    /**
     * 获取资源文件输入流  read
     * 获取的文件输入流需要手动关闭
     *
     * @param scheme scheme
     * @return InputStream
     */
    public static InputStream readInputStream(String scheme) {
        // The caller owns the returned stream and must close it.
        MaxFile maxFile = MaxFile.from(scheme);
        if (maxFile == null) {
            return null;
        }
        return maxFile.read();
    }

    /**
     * read string (utf-8)
     *
     * @param scheme file scheme
     * @return String string or null
     */
    public static String readString(String scheme) {
        InputStream inputStream = readInputStream(scheme);
        if (inputStream == null) {
            return null;
        }
        try {
            Source fileSource = Okio.source(inputStream);
            BufferedSource bufferedSource = Okio.buffer(fileSource);
            // Reads the whole stream into memory. On an exception, the streams are not closed.
            String str = bufferedSource.readUtf8();
            fileSource.close();
            bufferedSource.close();
            inputStream.close();
            return str;
        } catch (IOException e) {
            MaxFileLog.e(scheme + "::failed readString", e);
        }
        return null;
    }

    /**
     * read byte array
     *
     * @param scheme file scheme
     * @return byte array
     */
    public static byte[] readByte(String scheme) {
        InputStream inputStream = readInputStream(scheme);
        if (inputStream == null) {
            return null;
        }
        try {
            Source fileSource = Okio.source(inputStream);
            BufferedSource bufferedSource = Okio.buffer(fileSource);
            byte[] bytes = bufferedSource.readByteArray();
            fileSource.close();
            bufferedSource.close();
            inputStream.close();
            return bytes;
        } catch (IOException e) {
            MaxFileLog.e(scheme + "::failed readByte", e);
        }
        return null;
    }

    /**
     * read Bitmap
     *
     * @param scheme file scheme
     * @return Bitmap bitmap or null
     */
    public static Bitmap readBitmap(String scheme) {
        InputStream inputStream = readInputStream(scheme);
        if (inputStream == null) {
            return null;
        }
        // decodeStream returns null for undecodable data, and that null is passed through.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            MaxFileLog.e(scheme + "::failed readBitmap", e);
        }
        return bitmap;
    }


}
