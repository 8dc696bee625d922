/*
 * Routes error, warning and info log calls through a swappable delegate held in qp, which starts
 * as the Android-log writer in qo. Each static entry point reads the delegate once and skips the
 * call when it is null. The delegate formats the message with String.format only when arguments
 * are supplied.
 */
package com.tencent.bugly.proguard;

import android.util.Log;

public final class fg {
    // Default delegate that writes to the Android log, formatting only when arguments are given
    private static a_2 qo = new a_2() {
        @Override
        public final void a(String tag, String format, Object... args) {
            // Formatting is skipped without arguments, so a message holding a literal percent sign
            // is logged unchanged instead of being parsed as a format.
            if (args != null && args.length != 0) {
                format = String.format(format, args);
            }
            Log.e(tag, format);
        }

        @Override
        public final void a(String tag, Throwable throwable, String format, Object... args) {
            if (args != null && args.length != 0) {
                format = String.format(format, args);
            }
            // Only this overload guards null, because the message is concatenated with the stack
            // trace.
            if (format == null) {
                format = "";
            }
            Log.e(tag, format + "  " + Log.getStackTraceString(throwable));
        }

        @Override
        public final void b(String tag, String format, Object... args) {
            if (args != null && args.length != 0) {
                format = String.format(format, args);
            }
            Log.w(tag, format);
        }

        @Override
        public final void c(String tag, String format, Object... args) {
            if (args != null && args.length != 0) {
                format = String.format(format, args);
            }
            Log.i(tag, format);
        }
    };
    /**
     * The active delegate used by every static method below, initially the Android-log writer
     * above.
     */
    private static a_2 qp = qo;

    public interface a_2 {
        void a(String tag, String format, Object... args);

        void a(String tag, Throwable throwable, String format, Object... args);

        void c(String tag, String format, Object... args);

        void b(String tag, String format, Object... args);
    }

    public static void a(String tag, String format, Object... args) {
        // The field is read once into a local, so the null check and the call see the same
        // delegate.
        a_2 delegate = qp;
        if (delegate != null) {
            delegate.a(tag, format, args);
        }
    }

    public static void a(String tag, Throwable throwable, String format, Object... args) {
        a_2 delegate = qp;
        if (delegate != null) {
            delegate.a(tag, throwable, format, args);
        }
    }

    public static void b(String tag, String format, Object... args) {
        a_2 delegate = qp;
        if (delegate != null) {
            delegate.b(tag, format, args);
        }
    }

    public static void c(String tag, String format, Object... args) {
        a_2 delegate = qp;
        if (delegate != null) {
            delegate.c(tag, format, args);
        }
    }
}
