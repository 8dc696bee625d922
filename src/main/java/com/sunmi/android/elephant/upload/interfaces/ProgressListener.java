/*
 * Receives progress as a current count, a total and a done flag.
 */
package com.sunmi.android.elephant.upload.interfaces;

/**
 * OKHttp进度条接口
 */
public interface ProgressListener {

    void onProgress(long curr, long total, boolean done);

}
