/*
 * Static entry point for log and error reporting that forwards every call to a single LogTransfer
 * installed through init. Until one is installed, each method returns without doing anything. The
 * deprecated tag-and-message methods build their text with appendMsg. Error variants go to
 * trackExc and Info variants to trackLog, while the track methods pass their strings through
 * unchanged.
 */
package com.milelio.core.apm;

import android.text.TextUtils;

import com.blankj.utilcode.util.ThrowableUtils;

import java.util.Map;

/*
 * 日志上报入口，实际上报由注册的LogTransfer完成
 * */

public class LogRecorder {

    /**
     * Set at most once; any later init call leaves it as it is.
     */
    private static LogTransfer transfer;

    /*
     * 最多支持%d %s 两种格式
     * */
    private static StringBuilder appendMsg(String msg, Object[] param) {
        StringBuilder sb = new StringBuilder();
        try {
            // Formatting is used only when msg contains %s or %d and params are present, e.g.
            // ("id=%s", ["7"]) gives "id=7".
            if (!TextUtils.isEmpty(msg) && (msg.contains("%s") || msg.contains("%d"))) {
                if (param != null && param.length != 0) {
                    sb.append(String.format(msg, param));
                    return sb;
                }
            }
            // Otherwise params follow msg after one space, with no separators and nulls dropped,
            // e.g. ("count", [1, null, 2]) gives "count 12".
            if (!TextUtils.isEmpty(msg)) {
                sb.append(msg);
            }
            if (param != null && param.length != 0) {
                sb.append(" ");
                for (Object p : param) {
                    if (p != null) {
                        sb.append(p);
                    }
                }
            }
        } catch (Exception e) {
            // A format error, such as %d given a String, lands here before anything was appended,
            // so the result is an empty string.
            e.printStackTrace();
        }

        return sb;
    }

    public static void init(LogTransfer logTransfer) {
        // The first non-null transfer wins. Null is ignored, so it cannot clear one already set.
        if (transfer == null && logTransfer != null) {
            transfer = logTransfer;
        }
    }

    /**
     * tag 打点 err
     */
    @Deprecated
    public static void persistenceLogWithError(String tag, String msg, Object... args) {
        if (transfer == null) {
            return;
        }
        transfer.trackExc(tag, appendMsg(msg, args).toString());
    }

    /**
     * tag 打点 info
     */
    @Deprecated
    public static void persistenceLogWithInfo(String tag, String msg, Object... args) {
        if (transfer == null) {
            return;
        }
        transfer.trackLog(tag, appendMsg(msg, args).toString());
    }

    @Deprecated
    public static void realTimeLogWithError(String tag, String msg, Object... param) {
        if (transfer == null) {
            return;
        }
        transfer.trackExc(tag, appendMsg(msg, param).toString());
    }

    /**
     * tag 打点 info
     */
    @Deprecated
    public static void realTimeLogWithInfo(String tag, String msg, Object... args) {
        if (transfer == null) {
            return;
        }

        transfer.trackLog(tag, appendMsg(msg, args).toString());
    }

    @Deprecated
    public static void recycleLogWithError(String tag, String msg, Object... args) {
        if (transfer == null) {
            return;
        }
        transfer.trackExc(tag, appendMsg(msg, args).toString());
    }

    @Deprecated
    public static void recycleLogWithInfo(String tag, String msg, Object... args) {
        if (transfer == null) {
            return;
        }
        transfer.trackLog(tag, appendMsg(msg, args).toString());
    }

    @Deprecated
    public static void reportError(String msg, Throwable throwable) {
        if (transfer == null) {
            return;
        }
        // msg is passed as the first argument and the throwable's full stack trace as the detail.
        transfer.trackExc(msg, ThrowableUtils.getFullStackTrace(throwable));
    }

    /**
     * tag 打点 err
     */
    public static void trackExc(String msg, String detail) {
        if (transfer != null) {
            transfer.trackExc(msg, detail);
        }
    }

    /**
     * tag 打点 err
     */
    public static void trackExcISV(String msg, String detail) {
        if (transfer != null) {
            transfer.trackExcISV(msg, detail);
        }
    }

    /**
     * tag 打点 info
     */
    public static void trackLog(String msg, String detail) {
        if (transfer != null) {
            transfer.trackLog(msg, detail);
        }
    }

    public static void trackLogISV(String msg, String detail) {
        if (transfer != null) {
            transfer.trackLogISV(msg, detail);
        }
    }

    public static void trackMap(String eventKey, Map<String, Object> map) {
        if (transfer != null) {
            transfer.trackMap(eventKey, map);
        }
    }





    @Deprecated
    public static void recycleLogWithError(String msg, String detail, int level) {
        if (transfer == null) {
            return;
        }
        transfer.trackExc(msg, detail);
    }
    @Deprecated
    public static void recycleLogWithInfo(String msg, String detail, int level) {
        if (transfer == null) {
            return;
        }
        transfer.trackLog(msg, detail);
    }
    @Deprecated
    public static void reportError(String tag, String msg, Throwable throwable) {
        if (transfer == null) {
            return;
        }
        // The detail here is msg, one space, then the full stack trace.
        transfer.trackExc(tag, msg + " " + ThrowableUtils.getFullStackTrace(throwable));
    }
}
