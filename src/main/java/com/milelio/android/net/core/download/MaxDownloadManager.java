/*
 * Downloads files one at a time on a single background HandlerThread. download validates a task on
 * the caller's thread and posts it onto a queue; executeNextTask polls one task per message and
 * runs start synchronously, so network and file I/O and all later callbacks happen on that thread.
 * start prepares the file, fetches the URL with the shared 10-second client and streams the body
 * to disk.
 */
package com.milelio.android.net.core.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.milelio.android.net.core.client.ClientManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class MaxDownloadManager {

    public static final String TAG = "MAX.Download";
    /**
     * 8,192 bytes per read, which also sets how often onProgress fires.
     */
    private static final long BUFFER_SIZE = 1024 * 8;
    /**
     * 10,000 ms for connect, write and read; as the ClientManager key it makes every download
     * share one client and cookie jar.
     */
    private static final long TIME_OUT = 10 * 1000;

    private final ConcurrentLinkedQueue<DownloadTask> taskList = new ConcurrentLinkedQueue<>();

    /**
     * Set around each start call; since start blocks the handler thread, later messages run only
     * after it is cleared.
     */
    private final AtomicBoolean isDownloading = new AtomicBoolean(false);

    private final Handler handler;

    private MaxDownloadManager() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Holder idiom: the instance is built on the first call, and class initialization makes that
     * happen exactly once across threads.
     */
    public static MaxDownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void removeCallback(DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        //Detach the callback from every queued task
        handler.post(() -> {
            // Only queued tasks are touched; the running task has already been polled, so it keeps
            // its callback and still gets its events.
            Iterator<DownloadTask> iterator = taskList.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (task != null && task.getCallback() == callback) {
                    task.setCallback(null);
                }
            }
        });
    }

    //Download logic
    public void download(DownloadTask task) {
        if (task == null) {
            return;
        }
        // These checks run on the caller's thread, so their onFailed fires there rather than on
        // the download thread.
        if (TextUtils.isEmpty(task.getUrl())) {
            task.onFailed("url is empty");
            return;
        }
        if (task.getFile() == null) {
            task.onFailed("file is null");
            return;
        }
        //Queue the task for download
        handler.post(() -> {
            taskList.add(task);
            executeNextTask();
        });
    }

    private void executeNextTask() {
        // Each call posts one message that runs at most one task and posts again, so three queued
        // tasks run as three successive messages; an empty poll ends the chain.
        handler.post(() -> {
            if (isDownloading.get()) {
                return;
            }
            DownloadTask task = taskList.poll();
            if (task != null) {
                isDownloading.set(true);
                start(task);
                isDownloading.set(false);
                executeNextTask();
            }
        });
    }

    private boolean createFile(DownloadTask task) {
        File file = task.getFile();
        // Rechecked because the task is mutable and its file may have been changed after download
        // queued it.
        if (file == null) {
            task.onFailed("file is null");
            return false;
        }
        try {
            //First judge the override problem
            if (file.exists()) {
                if (!task.isCover()) {
                    //Cannot overwrite
                    return callFailed(task, "target file already exists");
                }
                //Overwrite
                boolean rst = file.delete();
                if (!rst) {
                    return callFailed(task, "target file already exists, delete failed");
                }
            }
            //Judge if the directory does not exist and create it if it does not exist
            File parentFile = file.getParentFile();
            // A bare file name has no parent, so no directory is created and the file goes in the
            // working directory.
            if (parentFile != null && !parentFile.exists()) {
                boolean rst = parentFile.mkdirs();
                if (!rst) {
                    return callFailed(task, "file directory create failed");
                }
            }
            //Attempt to create file
            boolean rst = file.createNewFile();
            if (!rst) {
                return callFailed(task, "file create failed:" + file.getAbsolutePath());
            }
            return true;
        } catch (SecurityException ex) {
            return callFailed(task, "file create no permission:" + file.getAbsolutePath());
        } catch (IOException ex) {
            return callFailed(task, "file create error: " + ex.getMessage() + "," + file.getAbsolutePath());
        }
    }

    private boolean callFailed(DownloadTask task, String errorMsg) {
        task.onFailed(errorMsg);
        return false;
    }

    private void start(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (!createFile(task)) {
            return;
        }
        task.onStart();
        OkHttpClient okHttpClient = ClientManager.getByTimeout(TIME_OUT);
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL or a
            // non-HTTP scheme; that message becomes the failure.
            request = new Request.Builder()
                    .url(task.getUrl())
                    .build();
        } catch (IllegalArgumentException ex) {
            task.onFailed(ex.getMessage());
            return;
        }
        try (Response response = okHttpClient.newCall(request).execute()) {
            // A non-success status or missing body removes the created empty file and is
            // reported through onFailed.
            if (!response.isSuccessful()) {
                task.getFile().delete();
                task.onFailed("response not successful: " + response.code());
                return;
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                task.getFile().delete();
                task.onFailed("response body is null");
                return;
            }
            BufferedSource bufferedSource = responseBody.source();
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(task.getFile()));
            if (task.getCallback() != null) {
                long totalLen = responseBody.contentLength();
                // contentLength is -1 when unknown; 1 keeps callbacks that divide by total safe,
                // so progress then reads like 8192 of 1.
                if (totalLen <= 0) {
                    //Unknown length: avoid a zero total
                    totalLen = 1;
                }
                long writeLen = 0;
                long writeBufferLen;
                // read moves up to 8,192 bytes into the sink's buffer, or returns -1 at end;
                // emitCompleteSegments writes full segments out so the body does not pile up in
                // memory.
                while ((writeBufferLen = bufferedSource.read(bufferedSink.buffer(), BUFFER_SIZE)) != -1) {
                    bufferedSink.emitCompleteSegments();
                    writeLen += writeBufferLen;
                    task.onProgress(writeLen, totalLen);
                }
            } else {
                bufferedSink.writeAll(bufferedSource);
            }
            // flush writes the last partial segment before the sink and its file are closed.
            bufferedSink.flush();
            bufferedSink.close();
            bufferedSource.close();
            // onCompleted fires after the final flush and close, so the file holds all bytes.
            task.onCompleted();
        } catch (IOException ex) {
            // Covers network and write errors; getMessage may be null, which is passed on as the
            // error text.
            task.onFailed(ex.getMessage());
        }
    }

    private static class InstanceHolder {
        private static final MaxDownloadManager INSTANCE = new MaxDownloadManager();
    }
}
