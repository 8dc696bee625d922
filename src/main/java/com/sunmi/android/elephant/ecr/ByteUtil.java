/*
 * Each method passes straight to PackageCmd. hexStr2Str alone adds a step, turning the bytes into
 * text.
 */
package com.sunmi.android.elephant.ecr;

import com.pos.hardware.connection.library.PackageCmd;

/**
 * Hex text and bytes for the ECR frames.
 */
public class ByteUtil {

    /** Upper-case hex, two characters a byte. */
    public static String bytes2HexStr(byte[] bytes) {
        return PackageCmd.bytes2HexString(bytes);
    }

    public static String byte2HexStr(byte b) {
        return PackageCmd.bytes2HexString(b);
    }

    public static byte[] hexStr2Bytes(String hex) {
        return PackageCmd.hexString2Bytes(hex);
    }

    /** The text whose bytes the hex gives. */
    public static String hexStr2Str(String hex) {
        // new String(bytes) uses the platform default charset, which is UTF-8 on Android, so
        // "4869" gives "Hi".
        return new String(hexStr2Bytes(hex));
    }
}
