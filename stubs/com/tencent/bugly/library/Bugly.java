package com.tencent.bugly.library;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.tencent.bugly.proguard.aq;
import com.tencent.feedback.eup.CrashHandleListener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the crash SDK (not served; it reports to its vendor's servers, which are not had).
 * It catches uncaught Java exceptions, hands each to the app's CrashHandleListener and then, unless
 * the listener says it dealt with it, to the handler that was there before. It has no native part:
 * native crashes and ANRs are not detected, and testCrash(101) / testCrash(102) raise them through
 * the same listener path, as the SDK's test hook does. Nothing is sent anywhere.
 */
public class Bugly {

    private static final String TAG = "Bugly";
    private static final Map<String, String> USER_DATA = new ConcurrentHashMap<>();
    private static volatile BuglyBuilder builder;
    private static boolean handlerInstalled;

    public static synchronized void init(Context context, BuglyBuilder buglyBuilder) {
        builder = buglyBuilder;
        aq.init(context.getApplicationContext());
        if (!handlerInstalled) {
            handlerInstalled = true;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
                boolean handled = report(false, ex.getClass().getName(), ex.getMessage(), Log.getStackTraceString(ex),
                        thread.getName(), 0);
                if (!handled && previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            });
        }
        Log.i(TAG, "init appId " + buglyBuilder.appId + " version " + buglyBuilder.appVersion);
    }

    public static void putUserData(Context context, String key, String value) {
        if (key != null && value != null) {
            USER_DATA.put(key, value);
        }
    }

    /**
     * 100: a Java crash thrown on the calling thread; 101: a native crash (SIGSEGV) report;
     * 102: an ANR report with the main thread's stack (all threads' with enableAllThreadStackAnr).
     */
    public static void testCrash(int type) {
        if (type == 100) {
            throw new RuntimeException("Bugly test java crash");
        }
        BuglyBuilder b = builder;
        if (type == 101) {
            report(true, "SIGSEGV", "test native crash", stackOf(Thread.currentThread()), "0x0", 1);
        } else if (type == 102) {
            StringBuilder stacks = new StringBuilder(stackOf(Looper.getMainLooper().getThread()));
            if (b != null && b.enableAllThreadStackAnr) {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t != Looper.getMainLooper().getThread()) {
                        stacks.append(stackOf(t));
                    }
                }
            }
            report(false, "ANR_EXCEPTION", "test anr", stacks.toString(), "", 0);
        }
    }

    private static String stackOf(Thread thread) {
        StringBuilder sb = new StringBuilder("\"").append(thread.getName()).append("\"\n");
        for (StackTraceElement e : thread.getStackTrace()) {
            sb.append("\tat ").append(e).append('\n');
        }
        return sb.toString();
    }

    /**
     * Runs the listener's start, saving and end hooks; returns what the end hook returned.
     */
    private static boolean report(boolean isNative, String type, String message, String stack, String address,
                                  int siCode) {
        BuglyBuilder b = builder;
        CrashHandleListener listener = b == null ? null : b.crashHandleListener;
        Log.e(TAG, "crash " + type + ": " + message);
        if (listener == null) {
            return false;
        }
        listener.onCrashHandleStart(isNative);
        listener.onCrashSaving(isNative, type, address, stack, message, siCode, System.currentTimeMillis(),
                b.userId, b.uniqueId, UUID.randomUUID().toString(), Application.getProcessName());
        return listener.onCrashHandleEnd(isNative);
    }
}
