/*
 * Static registry of two log channels and a tag. The values are set only through
 * ApmLogDelegateHelper and read back with the accessors. Until the helper is called, all three
 * accessors return null, so callers must set them up first or check for null.
 */
package com.sunmi.max.mudskipper.integration;

/**
 * Where the sync library reports: the host app plugs its log channels in through
 * ApmLogDelegateHelper.
 */
public class ApmLogDelegate {

    /**
     * Package-private, so code outside this package can change them only through
     * ApmLogDelegateHelper.
     */
    static ApmLogInterface realTime;
    static ApmLogInterface timing;
    static String tag;

    public static ApmLogInterface realTime() {
        return realTime;
    }

    public static ApmLogInterface timing() {
        return timing;
    }

    public static String tag() {
        return tag;
    }

    /**
     * A log channel of the host app.
     */
    public interface ApmLogInterface {
        /**
         * Each log level comes in two overloads, one with an extra int id and one without.
         */
        void v(String tag, int id, String message, Object... objects);

        void i(String tag, int id, String message, Object... objects);

        void w(String tag, int id, String message, Object... objects);

        void d(String tag, int id, String message, Object... objects);

        void e(String tag, int id, String message, Object... objects);

        void printErrStackTrace(String tag, int id, Throwable ex, String message, Object... objects);

        void v(String tag, String message, Object... objects);

        void i(String tag, String message, Object... objects);

        void w(String tag, String message, Object... objects);

        void d(String tag, String message, Object... objects);

        void e(String tag, String message, Object... objects);

        void printErrStackTrace(String tag, Throwable ex, String message, Object... objects);
    }
}
