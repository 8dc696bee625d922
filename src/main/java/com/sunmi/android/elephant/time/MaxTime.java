/*
 * Exposes date and time helpers to the QuickJS script engine: formatting epoch milliseconds with a
 * SimpleDateFormat pattern, parsing a date string back to milliseconds, and returning a JS object
 * whose function properties read the clock each time they are called. Failures are logged through
 * MaxUILogger and turned into a fallback return value (an error string or -1) rather than thrown,
 * so script callers must inspect what comes back.
 */
package com.sunmi.android.elephant.time;

import com.blankj.utilcode.util.ThrowableUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSCallFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MaxTime extends MaxUIModule {

    @MaxUIMethodAnnotation
    public String format(@MaxUIParamsAnnotation String format, @MaxUIParamsAnnotation Object param) {
        if (format != null && param != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                // param must be a Number, such as a JS number; any other type throws
                // ClassCastException, which the catch turns into the error string. Formatting uses
                // the device's default time zone and locale.
                Date date = new Date(((Number)(param)).longValue());
                return sdf.format(date);
            } catch (Exception e) {
                MaxUILogger.e(ThrowableUtils.getFullStackTrace(e));
            }
        }
        // Reached both when an argument is null and when formatting threw, so the caller sees the
        // same kind of message in both cases and only the log shows which.
        return "parameter error: pattern="+format +"number=" + param;
    }


    @MaxUIMethodAnnotation
    public JSObject now() {
        // Each property is a function evaluated when called, so one object from now() keeps
        // reporting the current time rather than the moment now() ran.
        JSObject result = getJSContext().createNewJSObject();
        result.setProperty("unixMilli", new JSCallFunction() {
            @Override
            public Object call(Object... args) {
                return System.currentTimeMillis();
            }
        });
        result.setProperty("string", new JSCallFunction() {
            @Override
            public Object call(Object... args) {
                return (new SimpleDateFormat("yyyyMMdd HHmmss")).format(new Date());
            }
        });
        result.setProperty("format", new JSCallFunction() {
            @Override
            public Object call(Object... args) {
                // A non-string or invalid pattern yields "pattern format error:" plus the
                // argument; calling with no argument yields "pattern is empty".
                if (args.length > 0) {
                    Object obj = args[0];
                    if (obj instanceof String) {
                        try {
                            return (new SimpleDateFormat((String) obj)).format(new Date());
                        } catch (Exception e) {
                            MaxUILogger.e(ThrowableUtils.getFullStackTrace(e));
                        }
                    }
                    return "pattern format error:" + obj;
                }
                return "pattern is empty";
            }
        });
        return result;
    }



    @MaxUIMethodAnnotation
    public long parse(@MaxUIParamsAnnotation String pattern, @MaxUIParamsAnnotation String date) {
        if (pattern != null && date !=null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                // Text that does not match the pattern throws ParseException, which is caught.
                // Because -1 is the failure marker, a date exactly one millisecond before the
                // epoch cannot be told apart from an error.
                return sdf.parse(date).getTime();
            } catch (Exception e) {
                MaxUILogger.e(ThrowableUtils.getFullStackTrace(e));
            }
        }
        return -1;
    }

}
