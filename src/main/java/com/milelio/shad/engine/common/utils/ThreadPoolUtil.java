/*
 * Builds two process-wide pools once at class load, one returned for engine work and one for async
 * API calls, each naming its threads through CustomizableThreadFactory.
 */
package com.milelio.shad.engine.common.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
    private static ThreadPoolExecutor enginePoolExecutor;
    private static ThreadPoolExecutor asyncExecutor;
    static {
        // With 4 cores, each pool keeps 16 core threads and grows to at most 32.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Threads beyond the core count are made only once the 1000-slot queue is full, and idle
        // ones above the core count end after 1000 ms; with 32 threads busy and a full queue,
        // DiscardPolicy drops the task silently, so execute neither throws nor runs it.
        enginePoolExecutor = new ThreadPoolExecutor(
                cpuCount * 4, cpuCount * 8,
                1000L,TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1000),
                new CustomizableThreadFactory("quickJs-Engine-thread-pool-"),
                new ThreadPoolExecutor.DiscardPolicy());
        asyncExecutor =  new ThreadPoolExecutor(
                cpuCount * 4, cpuCount * 8,
                1000L,TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1000),
                new CustomizableThreadFactory("AbstractAsyncApi-"),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public static ThreadPoolExecutor getEnginePoolExecutor(){
        return enginePoolExecutor;
    }

    public static ThreadPoolExecutor getAsyncExecutor() {
        return asyncExecutor;
    }


    public static class CustomizableThreadFactory implements ThreadFactory {

        /**
         * No setter exists, so this stays null and Thread picks its default group.
         */
        private ThreadGroup threadGroup;

        private String threadNamePrefix;


        private int threadPriority = Thread.NORM_PRIORITY;

        /**
         * New threads are non-daemon unless setDaemon is called; the pools here never call it.
         */
        private boolean daemon = false;

        private final AtomicInteger threadCount = new AtomicInteger();


        public CustomizableThreadFactory() {
        }


        public CustomizableThreadFactory(String threadNamePrefix) {
            this.threadNamePrefix = threadNamePrefix;
        }

        public ThreadGroup getThreadGroup() {
            return this.threadGroup;
        }


        /**
         * incrementAndGet keeps names unique under concurrent creation, starting at 1, e.g.
         * AbstractAsyncApi-1, AbstractAsyncApi-2.
         */
        protected String nextThreadName() {
            return this.threadNamePrefix + this.threadCount.incrementAndGet();
        }

        public void setThreadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
        }

        public int getThreadPriority() {
            return this.threadPriority;
        }

        public void setDaemon(boolean daemon) {
            this.daemon = daemon;
        }

        public boolean isDaemon() {
            return this.daemon;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(getThreadGroup(), runnable, nextThreadName());
            thread.setPriority(getThreadPriority());
            thread.setDaemon(isDaemon());
            return thread;
        }
    }

}
