/*
 * initialize stores the app's handler and, on the first call only, installs a lambda as the
 * process-wide default handler. That lambda and postCatchedException both go through dispatch,
 * which logs the throwable and passes it to the current handler with the silent and crash flags.
 */
package com.sunmi.android.elephant.defenselib;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.sunmi.android.elephant.defenselib.handler.IExceptionHandler;

/**
 * Keeps the app alive when a worker thread throws: as the default uncaught-exception handler it
 * takes a worker thread's exception, gives it to the app's IExceptionHandler and lets only that
 * thread end. An exception on the main thread is a crash: the handler hears of it and it goes on
 * to the handler that was there before. Exceptions the app caught itself can be posted in too.
 */
public class DefenseCrash {

    private static final String TAG = "DefenseCrash";
    /**
     * volatile, so a handler replaced by a later initialize is seen by whichever thread dispatches
     * next.
     */
    private static volatile IExceptionHandler exceptionHandler;
    private static Thread.UncaughtExceptionHandler previous;
    private static boolean installed;

    public static synchronized void initialize(Application application, IExceptionHandler handler) {
        exceptionHandler = handler;
        // A repeat call only replaces the handler. The default handler is installed once, so
        // previous is never this class's own lambda.
        if (installed) {
            return;
        }
        installed = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            // Only the main looper's thread counts as a crash. Any other thread's exception is
            // swallowed after dispatch, so that thread ends without ending the process.
            boolean isCrash = thread == Looper.getMainLooper().getThread();
            dispatch(thread, ex, false, isCrash);
            // If no handler existed before, a main-thread crash is only logged and dispatched, and
            // nothing here ends the process.
            if (isCrash && previous != null) {
                previous.uncaughtException(thread, ex);
            }
        });
    }

    /**
     * An exception the app caught: the handler gets it as silent, not a crash. A null thread means
     * the calling one.
     */
    public static void postCatchedException(Throwable throwable, Thread thread) {
        dispatch(thread == null ? Thread.currentThread() : thread, throwable, true, false);
    }

    private static void dispatch(Thread thread, Throwable ex, boolean isSilent, boolean isCrash) {
        Log.e(TAG, (isCrash ? "crash on " : "defended on ") + thread.getName(), ex);
        // The handler is read once into a local, so a concurrent initialize cannot swap it between
        // the null check and the call.
        IExceptionHandler handler = exceptionHandler;
        if (handler != null) {
            try {
                handler.onCaughtException(thread, ex, isSilent, isCrash);
            } catch (Throwable t) {
                Log.e(TAG, "exception handler failed", t);
            }
        }
    }
}
