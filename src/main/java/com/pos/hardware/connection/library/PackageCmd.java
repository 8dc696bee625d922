/*
 * Builds the JSON command strings sent to the engine, and converts byte arrays to and from the
 * uppercase hex text that data takes inside those commands. Each builder sets an action field
 * first. A JSONException is only printed, and whatever was built so far is still returned.
 */
package com.pos.hardware.connection.library;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageCmd {
    private static final String TAG = "PackageCmd";

    public static String packConnect(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "connect");
            // Each Bundle entry is copied under its own key, so a key named action would overwrite
            // the action set above.
            for (String key : bundle.keySet()) {
                json.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String packDisConnect() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "disconnect");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String packSend(byte[] data) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "send");
            json.put("data", bytes2HexString(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String packSop() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "stop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String bytes2HexString(byte... bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        for (byte aByte : bytes) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255 and prints
            // as FF. One-digit results get a leading zero, so 10 gives 0a and then 0A.
            int value = aByte & 0xFF;
            String hv = Integer.toHexString(value);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }

    public static byte[] hexString2Bytes(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            // Null or empty input yields an empty array.
            return "".getBytes();
        }
        hexString = hexString.toUpperCase();
        // Two characters make one byte, so an odd trailing character is ignored.
        int len = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            d[i] = (byte) (char2Byte(hexChars[pos]) << 4 | char2Byte(hexChars[pos + 1]));
        }
        return d;
    }


    /**
     * Maps a hex digit to 0 to 15 by character range, so 'b', 'B' and '7' give 11, 11 and 7. The
     * final mask keeps any result within four bits.
     */
    private static int char2Byte(char c) {
        if (c >= 'a') return (c - 'a' + 10) & 0x0f;
        if (c >= 'A') return (c - 'A' + 10) & 0x0f;
        else return (c - '0') & 0x0f;
    }
}
