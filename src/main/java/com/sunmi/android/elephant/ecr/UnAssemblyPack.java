/*
 * Reassembles framed packets from chunks of incoming bytes. Each chunk is appended to a 2048-byte
 * buffer, and the buffered bytes are checked as STX, two length bytes, data, ETX and an XOR LRC. A
 * complete valid packet yields its data field as a hex string and is shifted out, keeping any
 * bytes that follow it.
 */
package com.sunmi.android.elephant.ecr;

import android.util.Log;

/**
 * 描述： 数据拆包工具类
 */
public class UnAssemblyPack {
    private int mReadIndex;
    private static byte[] mOutData;

    static {
        mOutData = new byte[2048];
    }

    private UnAssemblyPack() {
    }

    public static UnAssemblyPack getInstance() {
        return Singleton.getObjectInstance(UnAssemblyPack.class);
    }

    /**
     * 数据拆包
     */
    public String checkDataComplete(byte[] data) {
        int dataLen;
        if (data == null || (data.length == 0)) {
            return null;
        }

        // discard buffered bytes that can no longer form a complete packet
        if (mReadIndex + data.length > mOutData.length) {
            mReadIndex = 0;
            Log.e("TAG", "BUFFER OVERFLOW");
            // A single chunk larger than the 2048-byte buffer is dropped outright after the reset.
            if (data.length > mOutData.length) {
                return null;
            }
        }

        // save data to mOutData
        System.arraycopy(data, 0, mOutData, mReadIndex, data.length);
        // data format: STX LEN(2B) DATA ETX LRC(1B)
        String str = ByteUtil.bytes2HexStr(mOutData);
        mReadIndex += data.length;

        // 判断数据长度合法性
        if (mReadIndex < 2) {
            return null;
        }

        // 判断 STX 字节
        if (checkSTX(mOutData)) {
            return null;
        }

        // 获取数据段长度
        dataLen = getDataLen(str);

        //如果限制数据长度，这里可以判断dataLen和data.length，如果DataLena < 0 或者 dataLen >1024 return null
        if (dataLen <= 0) {
            return null;
        }

        // 判断LEN是否大于本身包数据长度
        if (((mReadIndex - 2 - 3) < dataLen)) {
            return null;
        }

        // 判断ETX字节
        if (checkETX(mOutData, dataLen)) {
            return null;
        }

        // 进行LRC校验
        if (checkLRC(mOutData, dataLen)) {
            return null;
        }

        // 进行拆包，截取完整包
        String result = str.substring(0, (4 + dataLen * 2) + 2 + 4);
        // Hex characters 6 up to 6 + 2 * dataLen are the data bytes starting at index 3.
        String data_result = new String(str.substring(6, (4 + dataLen * 2) + 2));

        // 重置
        int packLen = dataLen + 5;
        System.arraycopy(mOutData, packLen, mOutData, 0, mReadIndex - packLen);
        mReadIndex -= packLen;

        return data_result;
    }

    /**
     * 判断STX 字节
     */
    private boolean checkSTX(byte[] data) {
        if (2 == data[0]) {
            return false;
        }

        mReadIndex = 0;
        Log.e("TAG", "STX ERROR");
        return true;
    }

    /**
     * 获取data[1],data[2]数据长度
     */
    private int getDataLen(String result) {
        int len;
        try {
            // Hex characters 2 to 6 are the two length bytes parsed as a decimal number, so 0x00
            // 0x12 gives 12; a non-digit such as 0x1A fails parsing and yields 0.
            len = Integer.parseInt(result.substring(2, 6));
        } catch (Exception e) {
            len = 0;
        }
        return len;
    }

    /**
     * 判断ETX 字节
     */
    private boolean checkETX(byte[] data, int dataLen) {

        if (3 == data[dataLen + 3]) {
            return false;
        }
        mReadIndex = 0;
        Log.e("TAG", "ETX ERROR");
        return true;
    }

    /**
     * LRC 校验
     * 校验规则 STX为02,校验范围为 从LEN到ETX的每一字节,集合异或得到一字节校验码LRC
     */
    private boolean checkLRC(byte[] data, int len) {
        // For length 12 the LRC sits at index 16 and the XOR covers indexes 1 through 15: both
        // length bytes, the data and the ETX.
        byte lrcReceive = data[1 + 2 + len + 1];
        byte lrcCount = 0;
        int start_index = 1;
        int end_index = 1 + 2 + 1 + len + 1 - 1;
        byte[] lrcData = new byte[end_index - start_index];

        System.arraycopy(data, start_index, lrcData, 0, lrcData.length);

        for (byte lrcDatum : lrcData) {
            lrcCount ^= lrcDatum;
        }

        if (lrcReceive == lrcCount) {

            return false;
        }

        mReadIndex = 0;
        Log.e("TAG", "LRC ERROR");
        return true;
    }
}
