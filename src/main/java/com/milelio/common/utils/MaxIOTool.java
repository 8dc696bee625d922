/*
 * Reads an InputStream to its end through Okio, as raw bytes or as UTF-8 text, closing it by
 * default. A read returns null for a null stream or when an IOException is caught.
 */
package com.milelio.common.utils;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class MaxIOTool {

    public static byte[] readAll(InputStream in) {
        return readAll(in, true);
    }

    public static byte[] readAll(InputStream in, boolean needClose) {
        Object object = readByType(in, needClose, true);
        if (object instanceof byte[]) {
            return (byte[]) object;
        }
        return null;
    }

    public static String readUtf8(InputStream in) {
        return readUtf8(in, true);
    }
    public static String readUtf8(InputStream in, boolean needClose) {
        Object object = readByType(in, needClose, false);
        if (object == null) {
            return null;
        }
        return (String) object;
    }

    private static Object readByType(InputStream in, boolean needClose, boolean isAll) {
        if (in == null) {
            return null;
        }
        try {
            Source source = Okio.source(in);
            BufferedSource bufferedSource = Okio.buffer(source);
            // isAll picks the result form: true gives a byte[] for readAll, false a String for
            // readUtf8, which is why each caller casts the Object back.
            Object object = isAll ? bufferedSource.readByteArray() : bufferedSource.readUtf8();
            // With needClose false the caller keeps ownership of in and must close it. Closing
            // happens only after a successful read.
            if (needClose) {
                source.close();
                bufferedSource.close();
                in.close();
            }
            return object;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
