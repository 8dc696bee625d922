/*
 * Concatenates two byte arrays into a new array, first then second; both must be non-null.
 */
package com.sunmi.iot.core.tools;

public class ByteTool {

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
