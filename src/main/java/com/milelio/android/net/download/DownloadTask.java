/*
 * Describes one download (a URL, a target file, an overwrite flag and an optional callback) and
 * forwards lifecycle events to that callback. Each forwarding method catches anything the callback
 * throws and logs it through NetLogUtils, so the exception never reaches the code that raised the
 * event. Setters return the task so calls can be chained.
 */
package com.milelio.android.net.download;

import com.milelio.android.net.utils.NetLogUtils;

import java.io.File;
import java.util.Objects;

public class DownloadTask {

    private static final String MSG=">>>DownloadTask.";

    private String url;
    private File file;
    /**
     * When true, an existing target file is deleted before downloading; when false, an existing
     * file makes the download fail.
     */
    private boolean cover = false;
    private DownloadCallback callback;

    public DownloadTask() {
    }

    public DownloadTask(String url, File file, boolean cover, DownloadCallback callback) {
        this.url = url;
        this.file = file;
        this.cover = cover;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public File getFile() {
        return file;
    }

    public DownloadTask setFile(File file) {
        this.file = file;
        return this;
    }

    public boolean isCover() {
        return cover;
    }

    public DownloadTask setCover(boolean cover) {
        this.cover = cover;
        return this;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public DownloadTask setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Only logs; the callback has no start event.
     */
    public void onStart() {
        NetLogUtils.e(MaxDownloadManager.TAG,">>>DownloadTask.onStart");
    }
    public void onFailed(String errMsg) {
        NetLogUtils.e(MaxDownloadManager.TAG,">>>DownloadTask.onFailed : " + errMsg);
        if (callback != null) {
            try {
                callback.onFailed(this, errMsg);
            } catch (Throwable e) {
                NetLogUtils.report(MaxDownloadManager.TAG,"onFailed callback error",e);
            }
        }
    }

    /**
     * length is the running count of bytes received so far, not the size of the last chunk.
     */
    public void onProgress(long length, long total) {
        if (callback != null) {
            try {
                callback.onProgress(this, length, total);
            } catch (Throwable e) {
                NetLogUtils.report(MaxDownloadManager.TAG,"onProgress callback error",e);
            }
        }
    }

    public void onCompleted() {
        NetLogUtils.e(MaxDownloadManager.TAG,">>>DownloadTask.onCompleted");
        if (callback != null) {
            try {
                callback.onCompleted(this);
            } catch (Throwable e) {
                NetLogUtils.report(MaxDownloadManager.TAG,"onCompleted callback error",e);
            }
        }
    }

    @Override
    public String toString() {
        return "{" +
                "url='" + url + '\'' +
                ", file=" + file +
                ", cover=" + cover +
                '}';
    }

    /**
     * Equality uses url, file and cover only, so two tasks that differ just in their callback are
     * equal and hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadTask that = (DownloadTask) o;
        return cover == that.cover
                && Objects.equals(url, that.url)
                && Objects.equals(file, that.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, file, cover);
    }
}
