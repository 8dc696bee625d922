/*
 * Renders a throwable's printed stack trace into a String in the platform default charset, giving
 * an empty string for null.
 */
package com.milelio.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MaxThrowableTool {

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // Stays empty if writing the trace throws.
        String string = "";
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            PrintStream printStream = new PrintStream(outputStream);
            throwable.printStackTrace(printStream);
            string = outputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
