/*
 * Static logging facade: single-argument calls use a settable tag, and every level passes through
 * one global enable switch. Each message goes to all subscribed Logger instances or, when none are
 * subscribed, to android.util.Log at the matching level. setEnabled also forwards the switch to
 * the file module, and null messages are dropped.
 */
package com.milelio.common.log;

import android.util.Log;

import com.milelio.core.file.MaxFileUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class MaxUILogger {
    /**
     * Starts false, so nothing is logged until setEnabled(true).
     */
    private static boolean sEnableLogger = false;
    private static String sTag = "tiny-logger";
    private static final String DEFAULT_TAG = "tiny-logger";

    /**
     * Used only while no logger is subscribed; a level outside the five Log constants is silently
     * ignored.
     */
    private static final Logger DEFAULT_LOGGER = (level, tag, msg) -> {
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
        }
    };

    public static void v(String msg) {
        v(sTag, msg);
    }

    public static void d(String msg) {
        d(sTag, msg);
    }

    public static void w(String msg) {
        w(sTag, msg);
    }

    public static void i(String msg) {
        i(sTag, msg);
    }

    public static void e(String msg) {
        e(sTag, msg);
    }

    // 用于记录error日志
    @Deprecated
    public static void logcatE(String msg) {
        // Same as e(msg), using the current tag.
        e(msg);
    }

    public static void setEnabled(boolean enabled) {
        sEnableLogger = enabled;
        MaxFileUtils.setLogEnabled(enabled);//开关也通知给File模块
    }

    /**
     * Copy-on-write, so subscribe or unSubscribe during a log call doesn't disturb the loop, which
     * walks a snapshot. A logger added twice is called twice, and unSubscribe removes one copy.
     */
    private static final CopyOnWriteArrayList<Logger> copyOnWriteArrayList = new CopyOnWriteArrayList<>();

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void subscribe(Logger logger) {
        copyOnWriteArrayList.add(logger);
    }

    public static void unSubscribe(Logger logger) {
        copyOnWriteArrayList.remove(logger);
    }

    @Deprecated
    public static void setLogger(Logger logger) {
        // Adds to the subscriber list rather than replacing it, so repeated calls accumulate
        // loggers.
        subscribe(logger);
    }

    public static boolean isEnableLogger() {
        return sEnableLogger;
    }

    /**
     * The priority is not consulted, so every level turns on or off together through
     * sEnableLogger.
     */
    private static boolean disLoggable(int priority) {
        return !sEnableLogger;
    }

    public static void v(String tag, String msg) {
        if (disLoggable(Log.VERBOSE)) {
            return;
        }
        if (msg == null) {
            return;
        }

        // Any subscriber suppresses the default Logcat output; with one file logger subscribed,
        // nothing reaches Log.v.
        if (copyOnWriteArrayList.size() > 0) {
            for (Logger logger : copyOnWriteArrayList) {
                logger.log(Log.VERBOSE, tag, msg);
            }
        } else {
            DEFAULT_LOGGER.log(Log.VERBOSE, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (disLoggable(Log.DEBUG)) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (copyOnWriteArrayList.size() > 0) {
            for (Logger logger : copyOnWriteArrayList) {
                logger.log(Log.DEBUG, tag, msg);
            }
        } else {
            DEFAULT_LOGGER.log(Log.DEBUG, tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (disLoggable(Log.INFO)) {
            return;
        }
        if (msg == null) {
            return;
        }

        if (copyOnWriteArrayList.size() > 0) {
            for (Logger logger : copyOnWriteArrayList) {
                logger.log(Log.INFO, tag, msg);
            }
        } else {
            DEFAULT_LOGGER.log(Log.INFO, tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (disLoggable(Log.WARN)) {
            return;
        }
        if (msg == null) {
            return;
        }

        if (copyOnWriteArrayList.size() > 0) {
            for (Logger logger : copyOnWriteArrayList) {
                logger.log(Log.WARN, tag, msg);
            }
        } else {
            DEFAULT_LOGGER.log(Log.WARN, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (disLoggable(Log.ERROR)) {
            return;
        }
        if (msg == null) {
            return;
        }

        if (copyOnWriteArrayList.size() > 0) {
            for (Logger logger : copyOnWriteArrayList) {
                logger.log(Log.ERROR, tag, msg);
            }
        } else {
            DEFAULT_LOGGER.log(Log.ERROR, tag, msg);
        }
    }

    /**
     * Receives the Log level constant, the tag and a non-null message.
     */
    public interface Logger {
        void log(int level, String tag, String msg);
    }
}
