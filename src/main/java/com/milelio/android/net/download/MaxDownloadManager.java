/*
 * Runs file downloads one at a time on a dedicated handler thread. download checks a task on the
 * caller's thread and then queues it. The body of executeNextTask runs on the handler thread,
 * polls one task and lets start perform the whole HTTP transfer synchronously, so the next task
 * waits until the current one ends. start prepares the target file through createFile, streams the
 * response body into it with okio and reports through the task's callbacks.
 */
package com.milelio.android.net.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.milelio.android.net.client.ClientManager;

import java.io.File;
import java.io.IOException;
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
    private static final long TIME_OUT = 10000L;

    /**
     * Holds pending tasks only; a task is removed by poll before its transfer begins.
     */
    private final ConcurrentLinkedQueue<DownloadTask> taskList = new ConcurrentLinkedQueue<>();

    private final Handler handler;

    /**
     * True only while start runs on the handler thread.
     */
    private final AtomicBoolean isDownloading = new AtomicBoolean(false);

    /**
     * Starts the thread on which queued downloads and callback removals run.
     */
    private MaxDownloadManager() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

    }

    private static final class InstanceHolder {
        private static final MaxDownloadManager INSTANCE = new MaxDownloadManager();

    }

    public static MaxDownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs on the handler thread, so it waits for any transfer in progress and then detaches the
     * callback from queued tasks only. The task being downloaded was already polled and keeps its
     * callback. Callbacks are matched by identity, not equals.
     */
    public void removeCallback(DownloadCallback callback) {
        if (callback == null) return;
        handler.post(() -> {
            for (DownloadTask task : taskList) {
                if (task != null && task.getCallback() == callback) {
                    task.setCallback(null);
                }
            }
        });
    }

    /**
     * An empty URL or a null file fails at once, with onFailed called on the caller's thread; a
     * valid task is queued on the handler thread.
     */
    public void download(DownloadTask task) {
        if (task == null) return;
        if (TextUtils.isEmpty(task.getUrl())) {
            task.onFailed("url is empty");
            return;
        }
        if (task.getFile() == null) {
            task.onFailed("file is null");
            return;
        }
        handler.post(() -> {
            taskList.add(task);
            executeNextTask();
        });
    }

    /**
     * Posts instead of looping, so other posted work such as removeCallback can run between two
     * downloads. After a task finishes, it posts itself again to take the next one, and an empty
     * queue ends the chain.
     */
    private void executeNextTask() {
        handler.post(()->{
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

    /**
     * Returns true only when a fresh empty file exists at the target path. Every false path has
     * already called onFailed, so the caller just returns. Example: an existing file with cover
     * false fails with "target file already exists"; with cover true it is deleted and created
     * again.
     */
    private boolean createFile(DownloadTask task) {
        File file = task.getFile();
        if (file == null) {
            task.onFailed("file is null");
            return false;
        }
        try {
            if (file.exists()) {
                if (task.isCover()) {
                    if (!file.delete()) {
                        return callFailed(task, "target file already exists, delete failed");
                    }
                } else {
                    return callFailed(task, "target file already exists");
                }
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                if (!dir.mkdirs()) {
                    return callFailed(task, "file directory create failed");
                }
            }
            if (!file.createNewFile()) {
                return callFailed(task, "file create failed:" + file.getAbsolutePath());
            }
        } catch (SecurityException se) {
            return callFailed(task, "file create no permission:" + file.getAbsolutePath());
        } catch (IOException e) {
            return callFailed(task, "file create error: " + e.getMessage() + "," + file.getAbsolutePath());
        }
        return true;
    }

    private boolean callFailed(DownloadTask task, String errMsg) {
        task.onFailed(errMsg);
        return false;
    }

    private static final long BUFFER_SIZE=8192;

    /**
     * onStart fires only once the file is ready. The response is closed by try-with-resources, and
     * an I/O error while connecting or reading ends in onFailed with the exception message.
     */
    private void start(DownloadTask task) {
        if (task == null) return;
        if (!createFile(task)) return;
        task.onStart();
        OkHttpClient httpClient = ClientManager.getByTimeout(TIME_OUT);
        Request req;
        try {
            req = new Request.Builder().url(task.getUrl()).build();
        } catch (IllegalArgumentException e) {
            task.onFailed(e.getMessage());
            return;
        }
        try (Response response = httpClient.newCall(req).execute()) {
            // An unsuccessful response or missing body removes the empty file and reports a
            // failure.
            if (!response.isSuccessful() || response.body() == null) {
                task.getFile().delete();
                task.onFailed("response error: " + response.code());
                return;
            }
            BufferedSource source = response.body().source();
            BufferedSink sink = Okio.buffer(Okio.sink(task.getFile()));
            // Progress and onCompleted are sent only when a callback is attached; without one, the
            // body is copied by a single writeAll.
            if (task.getCallback() != null) {
                long readCount = 0L;
                long total = response.body().contentLength();
                // unknown length: avoid a zero total
                if (total <= 0) {
                    total = 1;
                }
                long length;
                // Each read moves up to 8192 bytes into the sink buffer, and emitCompleteSegments
                // writes the finished segments to the file; readCount is the running total. With
                // an unknown length total is 1, so after three reads of 8192 bytes the callback
                // gets (24576, 1).
                while ((length = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                    sink.emitCompleteSegments();
                    readCount += length;
                    task.onProgress(readCount, total);
                }
                sink.flush();
                task.onCompleted();
            } else {
                sink.writeAll(source);
            }
            sink.flush();
            sink.close();
            source.close();
        } catch (IOException e) {
            task.onFailed(e.getMessage());
        }
    }

}
