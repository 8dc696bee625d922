/*
 * Resolves an asset path to its content, first from an in-memory cache filled by preload and
 * otherwise from registered providers asked in list order, then reads the stream fully as bytes or
 * UTF-8 text. The cache and provider list are static and shared by every caller, so providers must
 * be registered before any lookup that depends on them.
 */
package com.milelio.core.assets;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class MaxAssetsManager {
    /**
     * Keyed by the exact path given to preload, without the leading-slash stripping applied to
     * provider lookups; getBytes casts the entry to byte[] and getString casts it to String.
     */
    private static final ArrayMap<String, Object> cache = new ArrayMap<>();

    public interface AssetsProvider {
        InputStream provider(String path);
    }

    private static final List<AssetsProvider> providerList = new ArrayList<>();

    public static void preload(String path, Object data) {
        cache.put(path, data);
    }

    /**
     * A cached entry wins even when providers are registered; otherwise a null stream from
     * getStream becomes a null result here.
     */
    public static byte[] getBytes(String path) {
        Object cached = cache.get(path);
        if (cached != null) {
            return (byte[]) cached;
        }
        InputStream stream = getStream(path);
        return getBytes(stream);
    }

    public static String getString(String path) {
        Object cached = cache.get(path);
        if (cached != null) {
            return (String) cached;
        }
        InputStream stream = getStream(path);
        return getString(stream);
    }

    /**
     * Returns null for a null or empty path or when no provider returns a stream. For "/a/b.json"
     * providers receive "a/b.json", while a lone "/" is passed unchanged because of the length
     * check.
     */
    public static InputStream getStream(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String tempPath = path;
        if (path.startsWith("/") && path.length() > 1) {
            tempPath = path.substring(1);
        }
        // The first provider returning a non-null stream wins, so list order decides which source
        // shadows the others.
        for (AssetsProvider assetsProvider : providerList) {
            InputStream resultStream = assetsProvider.provider(tempPath);
            if (resultStream != null) {
                return resultStream;
            }
        }
        return null;
    }

    public static void addProvider(AssetsProvider assetsProvider) {
        providerList.add(assetsProvider);
    }

    /**
     * Index 0 puts the provider ahead of every earlier one, unlike addProvider, which appends it.
     */
    public static void insertProvider(AssetsProvider assetsProvider) {
        providerList.add(0, assetsProvider);
    }

    public static void removeProvider(AssetsProvider assetsProvider) {
        providerList.remove(assetsProvider);
    }

    private static byte[] getBytes(InputStream is) {
        if (is == null) {
            return null;
        }
        Source source = null;
        BufferedSource bufferedSource = null;
        try {
            source = Okio.source(is);
            bufferedSource = Okio.buffer(source);
            // readByteArray reads until the stream ends, so the whole asset is held in memory at
            // once.
            byte[] result = bufferedSource.readByteArray();
            source.close();
            bufferedSource.close();
            is.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getString(InputStream is) {
        if (is == null) {
            return null;
        }
        Source source = null;
        BufferedSource bufferedSource = null;
        try {
            source = Okio.source(is);
            bufferedSource = Okio.buffer(source);
            // Decodes the entire stream as UTF-8, whatever encoding the asset was written in.
            String result = bufferedSource.readUtf8();
            source.close();
            bufferedSource.close();
            is.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
