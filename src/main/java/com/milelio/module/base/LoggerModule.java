/*
 * Forwards script error and info logs to LogRecorder, behind a rate limit whose static counters
 * are shared by all instances.
 */
package com.milelio.module.base;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIModule;
import com.milelio.core.apm.LogRecorder;

public class LoggerModule extends MaxUIModule {
    private static int count = 0;
    private static long startTs = 0;

    /**
     * Allows 31 calls per 60-second window: the first call after the window lapses resets count
     * and passes with count 1, later calls pass while raising count up to 31, and the 32nd call in
     * the window sees count 31 and is skipped. startTs starts at 0, so the very first call always
     * resets.
     */
    private boolean control() {
        long ts = System.currentTimeMillis();
        if (ts - startTs > 1000 * 60) {
            startTs = ts;
            count = 0;
        } else if (count > 30) {
            return true;
        }
        count++;
        return false;
    }

    @MaxUIMethodAnnotation
    public boolean errorLog(@MaxUIParamsAnnotation String code, @MaxUIParamsAnnotation String message) {
        // A skipped call is noted through MaxUILogger.e and returns false to the script.
        if (control()) {
            MaxUILogger.e("errorLog:跳过 " + code);
            return false;
        }
        LogRecorder.trackExcISV(code, message);
        return true;
    }

    @MaxUIMethodAnnotation
    public boolean infoLog(@MaxUIParamsAnnotation String code, @MaxUIParamsAnnotation String message) {
        if (control()) {
            MaxUILogger.e("infoLog:跳过 " + code);
            return false;
        }
        LogRecorder.trackLogISV(code, message);
        return true;
    }

}
