/*
 * Batches work onto the main thread: callers enqueue Runnables from any thread, and one
 * self-reposting main-thread task drains the queue, skipping SchedulerRunnable tasks whose
 * component is gone. Prop updates for components enter through handler(component, key, value).
 */
package com.milelio.core.engine;

import android.os.Handler;

import com.milelio.core.Component;
import com.milelio.core.ui.MaxPropsParse;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DataStreamScheduler {

    /**
     * A concurrent queue, because producers run on engine threads while only the main-thread loop
     * polls it.
     */
    private static final ConcurrentLinkedQueue<Runnable> runnableQueue;

    static {
        runnableQueue = new ConcurrentLinkedQueue<>();
        // Touching MaxThreadGroup here also runs its static setup, which creates the engine
        // threads.
        Handler handler = MaxThreadGroup.getUIHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                while (true) {
                    Runnable runnable = runnableQueue.poll();
                    if (runnable == null) break;
                    if (runnable instanceof SchedulerRunnable) {
                        boolean obsoleteTask = ((SchedulerRunnable) runnable).isObsoleteTask();
                        if (obsoleteTask) continue;
                    }
                    runnable.run();
                    long end = System.currentTimeMillis();
                    // Caps one drain pass at about one second so the main thread is not held;
                    // leftovers wait 100 ms for the next pass.
                    if (end - start >= 1000) {
                        break;
                    }
                }
                handler.postDelayed(this, 100);
            }
        });

    }


    public static void handler(Component component, String key, Object value) {
        handler(new SchedulerRunnable() {
            @Override
            public boolean isObsoleteTask() {
                return DataStreamScheduler.isObsoleteTask(component);
            }

            @Override
            public void run() {
                MaxPropsParse.prop(component, key, value);
            }
        });
    }

    /**
     * A task is dropped if its component is destroyed or its instance context is missing or
     * released.
     */
    public static boolean isObsoleteTask(Component component) {
        return component.hasDestroy() || component.getInstanceContext() == null || component.getInstanceContext().isReleased();
    }

    public static void handler(Runnable runnable) {
        runnableQueue.add(runnable);
    }

    public interface SchedulerRunnable extends Runnable {
        boolean isObsoleteTask();
    }
}
