/*
 * Formats bytes as spaced hex text, e.g. {0x1B, -1} gives "1B FF".
 */
package com.sunmi.iot.core.tools;

public class HexTool {

    /**
     * Upper-case hex pairs separated by spaces, "" for null.
     */
    public static String byte2HexStr(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            // The mask maps negative bytes to 0..255, so -1 prints FF.
            sb.append(String.format("%02X ", value & 0xFF));
        }
        return sb.toString().trim();
    }
}
