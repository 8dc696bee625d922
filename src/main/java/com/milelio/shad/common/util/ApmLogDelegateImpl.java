/*
 * Provides two ApmLogDelegate.ApmLogInterface implementations that forward mudskipper log calls to
 * LogRecorder. Both route calls the same way: verbose, info, warn and debug go to the real-time
 * info log, error goes to the real-time error log, and printErrStackTrace goes to reportError. For
 * printErrStackTrace, the varargs are first flattened by parseParams and appended to the message.
 */
package com.milelio.shad.common.util;

import com.milelio.core.apm.LogRecorder;
import com.sunmi.max.mudskipper.integration.ApmLogDelegate;

public class ApmLogDelegateImpl {

    /**
     * Delegate for real-time logging. The int id in the first six overloads is never forwarded.
     */
    public static final ApmLogDelegate.ApmLogInterface REAL_TIME = new ApmLogDelegate.ApmLogInterface() {
        @Override public void v(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void i(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        // Warnings are recorded at info level. LogRecorder receives no separate warn call.
        @Override public void w(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void d(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void e(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithError(tag, message, objects);
        }

        // The message and the flattened params are joined with " ", and parseParams adds its own
        // leading space. With message "fail" and params ("a", 3), this gives "fail  a3"; with no
        // params it gives "fail ".
        @Override public void printErrStackTrace(String tag, int id, Throwable ex, String message, Object... objects) {
            LogRecorder.reportError(tag, message + " "+parseParams(objects), ex);
        }

        // The overloads without an id behave exactly like the id-taking ones above.
        @Override public void v(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void i(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void w(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void d(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void e(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithError(tag, message, objects);
        }

        @Override public void printErrStackTrace(String tag, Throwable ex, String message, Object... objects) {
            LogRecorder.reportError(tag, message + " "+parseParams(objects), ex);
        }
    };

    /**
     * Routes every call exactly as REAL_TIME does, including warn at info level and the same
     * reportError message building.
     */
    public static final ApmLogDelegate.ApmLogInterface TIMING = new ApmLogDelegate.ApmLogInterface() {
        @Override public void v(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void i(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void w(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void d(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void e(String tag, int id, String message, Object... objects) {
            LogRecorder.realTimeLogWithError(tag, message, objects);
        }

        @Override public void printErrStackTrace(String tag, int id, Throwable ex, String message, Object... objects) {
            LogRecorder.reportError(tag, message + " " + parseParams(objects), ex);
        }

        @Override public void v(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void i(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void w(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void d(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithInfo(tag, message, objects);
        }

        @Override public void e(String tag, String message, Object... objects) {
            LogRecorder.realTimeLogWithError(tag, message, objects);
        }

        @Override public void printErrStackTrace(String tag, Throwable ex, String message, Object... objects) {
            LogRecorder.reportError(tag, message + " " + parseParams(objects), ex);
        }
    };


    /**
     * Concatenates the string form of every non-null argument with no separator, after a single
     * leading space. For example, ("a", null, 3) becomes " a3". A null or empty array yields "".
     */
    private static String parseParams(Object... objects){
        try {
            if(objects==null || objects.length==0){
                return "";
            }
            StringBuilder sb = new StringBuilder(" ");

            for(Object o : objects){
                if(o == null){
                    continue;
                }
                sb.append(o);
            }

            return sb.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
