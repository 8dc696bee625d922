/*
 * A ConcurrentHashMap keyed by class caches the instances. computeIfAbsent runs the constructor at
 * most once per class, even when threads race.
 */
package com.sunmi.android.elephant.ecr;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per class, made once through its (private) no-argument constructor.
 */
public class Singleton {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getObjectInstance(Class<T> clazz) {
        return (T) INSTANCES.computeIfAbsent(clazz, c -> {
            try {
                Constructor<?> constructor = c.getDeclaredConstructor();
                // setAccessible lets a private constructor be called.
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing no-argument constructor, or one that throws, becomes an unchecked
                // exception. No entry is stored in that case, so the next call tries again.
                throw new IllegalStateException("cannot create " + c.getName(), e);
            }
        });
    }
}
