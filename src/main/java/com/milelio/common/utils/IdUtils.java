/*
 * Hands out ints 1, 2, 3 onward, distinct across threads via an atomic counter.
 */
package com.milelio.common.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class IdUtils {
    private static final AtomicInteger atomicInteger = new AtomicInteger(1);
    public static int createId(){
        return atomicInteger.getAndIncrement();
    }
}
