/*
 * Receives a download's progress, completion or failure; every method has an empty default, so a
 * listener overrides only the events it needs.
 */
package com.milelio.android.net.download;

public interface DownloadCallback {

    default void onProgress(DownloadTask task, long length, long total) {

    }

    default void onCompleted(DownloadTask task) {

    }


    default void onFailed(DownloadTask task, String errMsg) {

    }

}
