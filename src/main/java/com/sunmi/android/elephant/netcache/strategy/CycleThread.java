/*
 * Runs one background thread with its own Looper that executes delayed polling requests, and keeps
 * static records of which polls are scheduled and how often each has failed. getInstance creates
 * and starts the thread on first use, and the constructor blocks until run has built the handler,
 * so postTask always finds cycleHandler set. A poll is identified by serviceId + bodyStr: postTask
 * registers that name, resets its failure counter to zero and schedules one OkHttp request after
 * the given delay, passing the handler and interval along. removeFailCount drops both records so
 * the same poll can be posted again, and clearTaskList drops only the names.
 */
package com.sunmi.android.elephant.netcache.strategy;

import android.os.Handler;
import android.os.Looper;

import com.sunmi.android.elephant.netcache.okhttp.OKHttpClientImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class CycleThread extends Thread {

    private static CycleThread INSTANCE = null;
    /**
     * Names of scheduled polls; postTask uses it to post each name only once.
     */
    private static List<String> taskNameList = new ArrayList<>();
    /**
     * Failure counters per poll name; the increment, reset and get helpers ignore names that have
     * no counter.
     */
    private static ConcurrentHashMap<String, AtomicInteger> failCountMap = new ConcurrentHashMap<>();
    private Handler cycleHandler;
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    public static CycleThread getInstance() {
        if (INSTANCE == null) {
            synchronized (CycleThread.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CycleThread();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The wait is retried after an interrupt until the handler is ready, and the interrupt flag is
     * then restored for the caller.
     */
    private CycleThread() {
        start();
        boolean interrupted = false;
        while (true) {
            try {
                handlerReady.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }

    @Override
    public void run() {
        super.run();
        Looper.prepare();
        // cycleHandler is null until this line runs on the new thread; the constructor waits
        // for it.
        cycleHandler = new Handler();
        handlerReady.countDown();
        Looper.loop();
    }

    public void postTask(String url, String env, String bodyStr, String serviceId, String method, Map<String, String> headers, String body, String mediaType, int time) {
        // Example: serviceId "svc" with bodyStr "{}" gives the name "svc{}".
        if (taskNameList.contains(serviceId + bodyStr)) return;
        taskNameList.add(serviceId + bodyStr);
        addFailCount(serviceId + bodyStr);
        // Runs on the looper thread after time milliseconds.
        cycleHandler.postDelayed(() -> {
            OKHttpClientImpl.getInstance().request(method, url, env, serviceId, headers, body, mediaType, cycleHandler, time);
        }, time);
    }

    public static void addFailCount(String key) {
        // Replaces any existing counter with a fresh zero.
        failCountMap.put(key, new AtomicInteger(0));
    }

    public static void resetFailCount(String key) {
        AtomicInteger atomRate = failCountMap.get(key);
        if (atomRate == null) return;
        atomRate.set(0);
        failCountMap.put(key, atomRate);
    }

    /**
     * Removing the name as well is what lets postTask schedule this poll again.
     */
    public static void removeFailCount(String key) {
        failCountMap.remove(key);
        taskNameList.remove(key);
    }

    public static void incrementCount(String key) {
        AtomicInteger atomRate = failCountMap.get(key);
        if (atomRate == null) return;
        atomRate.incrementAndGet();
        failCountMap.put(key, atomRate);
    }

    public static int getFailCount(String key) {
        AtomicInteger atomRate = failCountMap.get(key);
        if (atomRate == null) return 0;
        return atomRate.get();
    }

    /**
     * Failure counters are left in place.
     */
    public static void clearTaskList() {
        taskNameList.clear();
    }

    public static int getTaskSize() {
        return taskNameList.size();
    }
}
