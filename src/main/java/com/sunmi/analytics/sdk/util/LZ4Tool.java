/*
 * One static method with no shared state: it compresses with LZ4's fast compressor from the
 * pure-Java safe instance, then Base64-encodes the result.
 */
package com.sunmi.analytics.sdk.util;

import android.util.Base64;

import com.sunmi.analytics.sdk.log.SMLog;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

import java.util.Arrays;

/**
 * LZ4 text of the report data: the raw LZ4 block of the bytes, as Base64 without line breaks.
 * The receiver needs the original size to unpack it.
 */
public class LZ4Tool {

    /**
     * Returns null when the data cannot be compressed.
     */
    public static String compressData(byte[] data) {
        try {
            LZ4Compressor compressor = LZ4Factory.safeInstance().fastCompressor();
            // maxCompressedLength is the worst case, so the output always fits, and copyOf then
            // trims it to the len bytes actually written.
            byte[] out = new byte[compressor.maxCompressedLength(data.length)];
            int len = compressor.compress(data, 0, data.length, out, 0, out.length);
            return Base64.encodeToString(Arrays.copyOf(out, len), Base64.NO_WRAP);
        } catch (Exception e) {
            // A null data array also ends here, through the NullPointerException from data.length.
            SMLog.printStackTrace(e);
            return null;
        }
    }
}
