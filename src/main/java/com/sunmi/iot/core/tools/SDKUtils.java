/*
 * Small helpers: an IPv4 format check, hex formatting delegated to HexTool, and copying a byte
 * range.
 */
package com.sunmi.iot.core.tools;

import java.util.regex.Pattern;

public class SDKUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * True for a dotted IPv4 address such as 192.168.1.20.
     */
    public static boolean checkIP(String ip) {
        // Surrounding whitespace is trimmed before matching.
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    public static String bytesToHexString(byte[] src) {
        return HexTool.byte2HexStr(src);
    }

    /**
     * Throws when count is negative or begin + count runs past the end of src.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }
}
