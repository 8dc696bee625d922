/*
 * Runs background work on one shared scheduled thread pool, created lazily through get(). Work
 * enters through start, startDelay or scheduleAtFixedRateEX. When an ExceptionCallback is set, the
 * submitted runnable is wrapped so that exceptions it throws are passed to the callback. Repeating
 * tasks do not use the executor's own scheduling: each one holds a pool thread, running and
 * sleeping in a loop while its id stays in the static tasks map, and stopTask removes the id to
 * end that loop.
 */
package com.sunmi.analytics.sdk.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread管理类
 */
@SuppressWarnings("unused")
public class ThreadManager {
    protected static final int MAX_RUNNING_THREAD = 10;

    protected ScheduledExecutorService executor;
    protected static ThreadManager _instance;

    protected ThreadManager() {
        try {
            // Up to MAX_RUNNING_THREAD core threads are built by LowThreadFactory; if that
            // construction throws, a pool of five threads with the default factory is used
            // instead.
            executor = Executors.newScheduledThreadPool(MAX_RUNNING_THREAD, new LowThreadFactory());
        } catch (Throwable e) {
            executor = Executors.newScheduledThreadPool(5);
        }
    }
    public interface ExceptionCallback{
        void callback(Throwable exp);
    }
    /**
     * Read at submission time, so setting it affects only tasks submitted afterwards.
     */
    protected ExceptionCallback callback;
    public void setExceptionCallback(ExceptionCallback callback){
        this.callback = callback;
    }
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ThreadManager get() {
        if (_instance == null) {
            _instance = new ThreadManager();
        }
        return _instance;
    }


    public Future<?> start(Runnable runnable) {
        try {
            Runnable  run = runnable;
            if(callback != null){
                run =  new RunnableWithExp(runnable,callback);
            }
            // If submit throws, for example on rejection, the error is printed and null is
            // returned, so callers must check the result.
            final Future<?> future = executor.submit(run);
            return future;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public Future<?> startDelay(Runnable runnable, long delayTime) {
        try {
            Runnable run = runnable;
            if(callback != null){
                run= new RunnableWithExp(runnable,callback);
            }
            // delayTime is in milliseconds.
            return executor.schedule(run, delayTime, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 定时执行任务
     *
     * @param runnable 任务
     * @param initial  首次延时，单位ms
     * @param period   之后任务间隔，单位ms
     * @return 任务id
     */
    public int scheduleAtFixedRateEX(final Runnable runnable, final long initial, final long period) {
        // The returned id is the key in tasks; pass it to stopTask to end the loop.
        final int id = CommonUtil.getUniqueId();
        Runnable run = new ScheduledTask(id, runnable, initial, period);
        if(callback != null){
            run = new RunnableWithExp(run,callback);
        }
        try {
            // ScheduledTask already registered the id in its constructor, so calling stopTask
            // right after this method returns takes effect.
            executor.submit(run);
        }catch(Exception e){
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Keyed by repeating-task id; only the key's presence matters, and the value stays 0.
     */
    public static ConcurrentHashMap<Integer, Integer> tasks = new ConcurrentHashMap<Integer, Integer>(16);

    public void stopTask(int task_id) {
        tasks.remove(task_id);
    }

    private static class ScheduledTask implements Runnable {
        private int id;
        private Runnable runable;
        private long initial;
        private long period;

        public ScheduledTask(int id, Runnable runnable, long initial, long period) {
            this.id = id;
            this.runable = runnable;
            this.initial = initial;
            this.period = period;
            tasks.put(id, 0);
        }

        @Override
        public void run() {
            // Sleep follows each run, so with initial 500 and period 1000 a 200 ms body starts at
            // about 0.5 s, 1.7 s and 2.9 s. With period 0 the body runs back to back; an interrupt
            // is printed and the loop goes on.
            if (initial > 0) {
                try {
                    Thread.sleep(initial);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Checked once per pass, so a stop waits for the current run and sleep to finish.
            while (tasks.get(id) != null) {
                runable.run();
                if (period > 0) {
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            tasks.remove(id);
        }
    }

    /**
     * Not wrapped, so exceptions stay in the returned Future.
     */
    public <T> Future<T> start(Callable<T> callable) {
        return executor.submit(callable);
    }

    protected static class LowThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        LowThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();

            // poolNumber is shared by all factories, giving distinct prefixes such as
            // ":1-tmp-thread-" and ":2-tmp-thread-".
            namePrefix = ":" + poolNumber.getAndIncrement() + "-tmp-thread-";
        }


        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from their creator; forcing
            // non-daemon, normal-priority threads keeps the pool uniform.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
    public class RunnableWithExp implements Runnable{
        private Runnable runnable;
        private ExceptionCallback callback;
        public RunnableWithExp(Runnable run,ExceptionCallback callback){
           this.runnable = run;
           this.callback = callback;

        }
        @Override
        public void run(){
            try{
                runnable.run();
            }catch(Exception e){
                if (callback != null ) callback.callback(e);
            }

        }
    }
}
