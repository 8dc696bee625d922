package com.max.security;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's request-signing SDK (not served), handing the work to the JDK's
 * SHA-256. It holds no key and fetches no licence: a signature is the hex SHA-256 of what is
 * signed, so a receiver can check that the body it got is the one that was signed, and nothing more.
 * Callback form: the body alone; three-argument form: domain, app id and body, joined by '\n'.
 */
public class SecuritySDK {

    private static final String TAG = "SecuritySDK";
    /** The real SDK's in-memory licence cache, read by reflection in the tree; the stand-in has none to keep. */
    private static final Map<String, String> CACHED_LICENSE = new ConcurrentHashMap<>();

    public interface Callback {
        void onSuccess(String sign);

        void onFailure(String errorMessage);
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize");
    }

    public static void initialize(Context context, String host, String appId) {
        Log.i(TAG, "initialize host " + host + " appId " + appId);
    }

    public static void sign(String body, Callback callback) {
        if (body == null) {
            callback.onFailure("body is null");
            return;
        }
        callback.onSuccess(sha256(body));
    }

    /**
     * Null when any part is null.
     */
    public static String sign(String domain, String appId, String body) {
        if (domain == null || appId == null || body == null) {
            return null;
        }
        return sha256(domain + "\n" + appId + "\n" + body);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
