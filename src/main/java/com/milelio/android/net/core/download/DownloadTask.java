/*
 * Describes one download, a source URL, a target file and whether an existing file may be
 * replaced, and relays lifecycle events to an optional callback. Setters return this so a task can
 * be built by chaining. MaxDownloadManager queues the task and calls onStart, onProgress, onFailed
 * and onCompleted from its worker thread, or onFailed on the caller's thread when validation
 * fails.
 */
package com.milelio.android.net.core.download;

import com.milelio.android.net.core.utils.NetLogUtils;

import java.io.File;
import java.util.Objects;

public class DownloadTask {

    private static final String MSG = ">>>DownloadTask.";

    private String url;


    private File file;


    /**
     * False by default: an existing target file makes the download fail instead of being replaced.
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
        NetLogUtils.e(MaxDownloadManager.TAG, MSG + "onStart");
    }

    public void onFailed(String errorMsg) {
        NetLogUtils.e(MaxDownloadManager.TAG, MSG + "onFailed : " + errorMsg);
        // The callback is read once into a local so a setCallback(null) from removeCallback
        // between the check and the call cannot cause a NullPointerException; any Throwable it
        // throws is logged and swallowed so the download thread keeps going.
        DownloadCallback callback = this.callback;
        if (callback != null) {
            try {
                callback.onFailed(this, errorMsg);
            } catch (Throwable ex) {
                NetLogUtils.logReport(MaxDownloadManager.TAG, "onFailed callback error", ex);
            }
        }
    }

    /**
     * Called after every chunk read, and unlike the other events it writes no log line.
     */
    public void onProgress(long progress, long total) {
        DownloadCallback callback = this.callback;
        if (callback != null) {
            try {
                callback.onProgress(this, progress, total);
            } catch (Throwable ex) {
                NetLogUtils.logReport(MaxDownloadManager.TAG, "onProgress callback error", ex);
            }
        }
    }

    public void onCompleted() {
        NetLogUtils.e(MaxDownloadManager.TAG, MSG + "onCompleted");
        DownloadCallback callback = this.callback;
        if (callback != null) {
            try {
                callback.onCompleted(this);
            } catch (Throwable ex) {
                NetLogUtils.logReport(MaxDownloadManager.TAG, "onCompleted callback error", ex);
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
     * The callback is not compared, so tasks with the same url, file and cover are equal even with
     * different callbacks.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadTask download = (DownloadTask) o;
        return cover == download.cover &&
                Objects.equals(url, download.url) &&
                Objects.equals(file, download.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, file, cover);
    }
}
