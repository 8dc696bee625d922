/*
 * Hashes a string with MD5 and returns 32 lower-case hex characters.
 */
package com.sunmi.iot.core.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Tool {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String getStringMD5(String str) {
        try {
            // String.valueOf makes a null input hash as the text "null". Any failure prints the
            // stack trace and returns an empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
