/*
 * Receives download events; all three have empty defaults, so implementers override only what they
 * need.
 */
package com.milelio.android.net.core.download;

public interface DownloadCallback {
    default void onCompleted(DownloadTask task) {

    }

    default void onFailed(DownloadTask task, String error) {

    }

    default void onProgress(DownloadTask task, long progress, long total) {

    }

}
