/*
 * One shared instance holds each entry with an absolute expiry time in milliseconds. Expired
 * entries are dropped lazily when they are read, not by any timer.
 */
package com.milelio.shad.engine.seadragon.integration.ability.middle.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-process cache of the cache APIs: entries expire the given number of seconds after they were
 * set (or last renewed by a read with a time).
 */
public class CacheAbility {

    private static final CacheAbility INSTANCE = new CacheAbility();

    private final Map<String, Entry> cache = new ConcurrentHashMap<>();

    public static CacheAbility getInstance() {
        return INSTANCE;
    }

    public Boolean setCache(String key, Object value, int seconds) {
        // Multiplying by 1000L keeps the sum in long arithmetic: 60 seconds set at time t expire
        // at t + 60000. Zero expires the entry once the clock moves on, and a negative value makes
        // it already expired.
        cache.put(key, new Entry(value, System.currentTimeMillis() + seconds * 1000L));
        return true;
    }

    /**
     * A positive time renews the entry for that many seconds.
     */
    public Object getCache(String key, int seconds) {
        Entry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expireAt < System.currentTimeMillis()) {
            // Removes only if the map still holds this same entry, so a value set again in the
            // meantime is kept.
            cache.remove(key, entry);
            return null;
        }
        if (seconds > 0) {
            entry.expireAt = System.currentTimeMillis() + seconds * 1000L;
        }
        return entry.value;
    }

    public Boolean remove(String key) {
        return cache.remove(key) != null;
    }

    private static class Entry {
        final Object value;
        /**
         * Volatile because a read with a time rewrites it in place, possibly on another thread.
         */
        volatile long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }
}
