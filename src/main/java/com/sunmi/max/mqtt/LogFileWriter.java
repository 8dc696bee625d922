/*
 * Appends timestamped text lines to one file per calendar day under the app's external files
 * directory, and does all disk work on its own background thread. write() stamps each line with
 * the time of day and queues it. The first write after an idle period schedules flushTask 100 ms
 * later, so lines that arrive in that window are written as one batch. flushTask drains the queue,
 * gets the current day's file from getLogFile, and appends each line with CRLF endings. Whenever a
 * new day's file is chosen, files older than the retention period are removed.
 */
package com.sunmi.max.mqtt;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;

public class LogFileWriter {

    private static final String TAG = "LogFileWriter";

    private final int retentionDays;
    private final String logDir;
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private final Handler handler;
    private final HandlerThread workerThread;
    private final String tag;

    /**
     * Any caller thread can add to this queue, and only flushTask on the worker thread drains it.
     */
    private final LinkedBlockingDeque<String> pendingLogs = new LinkedBlockingDeque<>();

    private File currentLogFile;
    private String currentDate;
    /**
     * True while a flush is posted and has not yet started; it keeps write() from posting a second
     * flush for the same batch.
     */
    private boolean writing = false;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // A flush that finds the flag already cleared has nothing to do and returns without
            // touching the file.
            if (!writing) {
                return;
            }

            // 取出队列中待写入的日志
            ArrayList<String> target = new ArrayList<>();
            // Taking everything at once means the file is opened once per batch, not once per
            // line.
            pendingLogs.drainTo(target);

            // 标记非正在写入状态，确保待写入的日志队列处于激活状态
            writing = false;

            // 获取可用的日志文件
            File logFile = getLogFile();

            // Append mode keeps earlier batches from the same day. A failure on open or write is
            // only logged, and the drained lines are lost.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
                for (String tar : target) {
                    writer.write(tar);
                    writer.write("\r\n");
                }
                writer.flush();
            } catch (Exception e) {
                Log.e(TAG, tag + " :: Write Log error, tag = " + e);
                e.printStackTrace();
            }
        }
    };

    public LogFileWriter(String tag, int retentionDays) {
        // Each instance owns a worker thread named from TAG plus the given tag, and that thread's
        // looper runs every flush.
        workerThread = new HandlerThread(TAG + tag);
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
        this.retentionDays = retentionDays;
        this.tag = tag;
        // For example, the tag "MAX.MqttLog" gives the directory maxLog/MAX.MqttLog under the
        // external files directory, and each file there is named with its yyyyMMdd date.
        logDir = Utils.getApp().getExternalFilesDir(null).getPath() + "/maxLog/" + tag;
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    }

    public void quit() {
        // quitSafely runs messages that are already due, but a flush still waiting on its delay is
        // dropped. Later writes still queue lines, but no flush runs them.
        workerThread.quitSafely();
    }

    public void write(String log) {
        try {
            // 将当前日志以（pendingLogs.put -> flushTask.run）
            // 异步批量操作的方式写入日志文件
            pendingLogs.put(timeFormat.format(new Date()) + " " + log);
            if (!writing) {
                writing = true;
                // The 100 ms delay lets more lines join the same batch before the file is opened.
                handler.postDelayed(flushTask, 100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private File getLogFile() {
        String date = dateFormat.format(new Date());

        // 当天的日志文件仍然存在时直接复用
        if (TextUtils.equals(currentDate, date) && currentLogFile != null && currentLogFile.exists()) {
            return currentLogFile;
        }

        File parentFile = new File(logDir);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        // 标记最后使用的日志日期
        currentDate = date;

        // 拼接今天日志的文件路径，如不存在则创建
        currentLogFile = new File(parentFile.getPath() + "/" + date);
        if (!currentLogFile.exists()) {
            try {
                currentLogFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, tag + ":: get log parentFile error : " + e);
                e.printStackTrace();
            }
        }

        // 每次创建新日志前尝试删除过期的日志
        deleteExpiredLogs(parentFile);
        return currentLogFile;
    }

    private void deleteExpiredLogs(File parentFile) {
        if (parentFile == null || !parentFile.exists() || !parentFile.isDirectory()) {
            return;
        }
        File[] files = parentFile.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        Date deadline = new Date();
        long currentScope = deadline.getTime();
        for (File file : files) {
            try {
                String fileName = file.getName();
                // Names that do not parse as yyyyMMdd raise ParseException and are left in place.
                Date fileDate = dateFormat.parse(fileName);
                // A null parse result gives an age of zero, which keeps the file.
                long intervalScope = fileDate != null ? currentScope - fileDate.getTime() : 0;
                // Age is counted in whole days since midnight of the file's date, with the
                // remainder dropped. With a retention of 7, a file from seven days ago checked at
                // 10:00 gives 7 and is kept, while a file from eight days ago gives 8 and is
                // deleted.
                long days = intervalScope / (1000 * 86400);
                if (days > retentionDays) {
                    // 静默删除距离当前日期大于缓存天数的文件
                    file.delete();
                }
            } catch (ParseException ignored) {
            }
        }
    }
}
