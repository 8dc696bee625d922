/*
 * Builds a hex frame: 02, the payload's byte count as four decimal digits, the payload in hex, 03,
 * then the XOR of all bytes from the count through 03.
 */
package com.sunmi.android.elephant.ecr;

public class AssemblyPack {

    public static String assemblyData(String data) {
        String lenhex = ByteUtil.bytes2HexStr(data.getBytes());
        int len = lenhex.length() / 2;
        // The count is decimal but is XORed as hex: 12 bytes gives 0012, read as bytes 00 and 12.
        String length = String.format("%04d", len);
        String datalen = length + lenhex + "03";
        String LRC = calculateLRC(datalen);
        return "02" + datalen + LRC;
    }

    private static String calculateLRC(String data) {
        byte[] bytes = ByteUtil.hexStr2Bytes(data);
        byte lrc = 0;
        for (byte b : bytes) {
            lrc ^= b;
        }
        return ByteUtil.byte2HexStr(lrc);
    }


}
