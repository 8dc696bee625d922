/*
 * Appends timestamped log lines to text files under a fixed logcat directory, using one file per
 * hour plus a separate DSL file, and deletes hourly files older than seven days. readFlag creates
 * the directory and turns recording on only when a marker path exists. Each line is appended on a
 * pooled thread while holding the class lock, so lines from the two writers never interleave.
 */
package com.milelio.common.log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogcatUtils {

    /**
     * Set only by readFlag and false at start, so tagged writes are dropped until readFlag finds
     * the marker path.
     */
    public static volatile AtomicBoolean recordFlag = new AtomicBoolean(false);

    public static boolean isInit = false;
    /**
     * readFlag only checks whether this path exists; nothing is read from it.
     */
    private static final String FLAG_DIR = "/sdcard/SunmiRemoteFiles/network";
    public static final String LOGCAT_DIR = "/sdcard/logcat";

    /**
     * Counts whole days between the two instants; the division truncates, so 7 days 23 hours gives
     * 7.
     */
    private static long getDaysBetween(Calendar start, Calendar end) {
        return (end.getTimeInMillis() - start.getTimeInMillis()) / (1000 * 60 * 60 * 24);
    }

    //初始化日志系统
    public static void init() {
        if (!FileUtils.isFileExists(LOGCAT_DIR))
            return;
        List<File> files = FileUtils.listFilesInDir(LOGCAT_DIR);
        Calendar nowDate = Calendar.getInstance();

        // 将过期的文件添加到列表中
        LinkedList<File> outDateList = new LinkedList<>();
        if (files != null && files.size() > 0) {
            for (File file : files) {
                // 如果超过7天则记录
                if (getDaysBetween(parseFilename(file.getName()), nowDate) > 7) {
                    // A file is reached here at 8 or more full days. A name that fails to parse
                    // gets the current time and is kept, logcat_dsl.txt included.
                    outDateList.add(file);
                }
            }
        }
        // 删除过期的日志文件
        for (File failed : outDateList) {
            // Files are deleted immediately.
            failed.delete();
        }
    }

    /**
     * Builds the hour-bucket path; a call at 15:42 gives a name ending in _15.txt. It creates the
     * empty file if missing, only prints a creation error, and returns the path either way.
     */
    public static String matchTime() {
        Calendar nowDate = Calendar.getInstance();
        nowDate.set(Calendar.MINUTE, 0);
        nowDate.set(Calendar.SECOND, 0);
        nowDate.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH");
        String path = LOGCAT_DIR + File.separator + "logcat_" + dateFormat.format(nowDate.getTime()) + ".txt";
        if (!FileUtils.isFileExists(path)) {
            File file = new File(path);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Reads the date and hour from a name such as logcat_yyyy_MM_dd_HH.txt; parsing stops after
     * the hour, so the .txt suffix is ignored.
     */
    private static Calendar parseFilename(String fileName) {
        // 设置日期格式
        SimpleDateFormat dateFormat = new SimpleDateFormat("'logcat_'yyyy_MM_dd_HH");
        Calendar today = Calendar.getInstance();
        try {
            today.setTime(dateFormat.parse(fileName));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return today;
    }

    /**
     * 读取日志状态flag
     */
    public static void readFlag() {
        if (!FileUtils.isFileExists(LOGCAT_DIR)) {
            FileUtils.createOrExistsDir(LOGCAT_DIR);
        }
        // Recording is on only while the marker path existed at the last readFlag call; a later
        // change needs another call.
        if (FileUtils.isFileExists(FLAG_DIR)) {
            recordFlag.set(true);
        } else {
            recordFlag.set(false);
        }
    }

    /**
     * 将日志写入到文件中
     *
     * @param TAG
     * @param msg
     */
    public static void writeLogcat(String TAG, String msg) {
        if (recordFlag.get()) {
            if (TAG == null || msg == null) {
                return;
            }
            // The path is resolved on the caller's thread, so a line is filed under the hour of
            // the call, not the hour of the write.
            String path = matchTime();
            ThreadUtils.getFixedPool(100).execute(() -> {
                // Both writeLogcat overloads lock the class, so appends to either file run one at
                // a time.
                synchronized (LogcatUtils.class) {
                    try {
                        // The file is opened in append mode for each line; on any exception the
                        // trace is printed and that line is lost.
                        FileWriter fileWriter = new FileWriter(path, true);
                        Calendar nowDate = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                        fileWriter.write(dateFormat.format(nowDate.getTime()) + ":"
                                + TAG + "-----" + msg);
                        fileWriter.write(System.lineSeparator());
                        fileWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Appends to the single logcat_dsl.txt regardless of recordFlag, and a null msg is written as
     * the text null.
     */
    public static void writeLogcat(String msg) {
        String path = LOGCAT_DIR + File.separator + "logcat_dsl.txt";
        if (!FileUtils.isFileExists(path)) {
            File file = new File(path);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ThreadUtils.getFixedPool(2).execute(() -> {
            synchronized (LogcatUtils.class) {
                try {
                    FileWriter fileWriter = new FileWriter(path, true);
                    Calendar nowDate = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                    fileWriter.write(dateFormat.format(nowDate.getTime()) + ":" + "-----" + msg);
                    fileWriter.write(System.lineSeparator());
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
