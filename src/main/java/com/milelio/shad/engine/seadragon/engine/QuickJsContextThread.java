/*
 * On start the thread builds its engine, publishes it through ready, then takes queued tasks until
 * it is destroyed. executeFunction queues a FutureTask from any caller thread and blocks on it, so
 * each engine runs one function at a time, in submission order. destroy ends the loop by
 * interrupting the blocking take; the JS context is then destroyed and leftover tasks are
 * cancelled.
 */
package com.milelio.shad.engine.seadragon.engine;

import android.util.Log;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.mdrs.core.meta.DbContext;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One pooled JS engine on a thread of its own: the engine (and its JS context) is built on this
 * thread and every function runs on it, since a JS context belongs to the thread that made it.
 * Callers hand functions over and wait for the result; each run counts towards the engine's
 * life time.
 */
public class QuickJsContextThread extends Thread {

    /**
     * Shared by normal and high-latency threads, so the numbers in thread names never repeat
     * between the two kinds.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final EngineProperties engineProperties;
    private final long createTime = System.currentTimeMillis();
    /**
     * Raised when a function is handed over, not when it finishes.
     */
    private final AtomicInteger lifeTime = new AtomicInteger();
    private final LinkedBlockingQueue<FutureTask<JsFunctionExecuteResult>> tasks = new LinkedBlockingQueue<>();
    private volatile JsEngine ready;
    private volatile boolean destroyed;

    public QuickJsContextThread(EngineProperties engineProperties, boolean highLatency) {
        super((highLatency ? "js-engine-hl-" : "js-engine-") + SEQUENCE.incrementAndGet());
        this.engineProperties = engineProperties;
        // Daemon, so a thread blocked waiting for tasks does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        JsEngine engine;
        try {
            engine = JsEngineFactory.getJsEngine(engineProperties);
        } catch (Exception e) {
            Log.e(QuickJsContextThread.class.getName(), getName() + " engine create failed", e);
            // On failure ready stays null, isReady keeps returning false, and the thread ends
            // without taking any task.
            return;
        }
        // the engine's ids (as the sequence API reads them) belong to this thread
        DbContext.Properties properties = new DbContext.Properties();
        properties.setWorkerId(engineProperties.getWorkerId());
        properties.setExtremityIdentifier(engineProperties.getExtremityIdentifier());
        DbContext.setProperties(properties);
        // Set only after the thread's properties are in place, and the loop starts after it, so no
        // task runs before either.
        ready = engine;
        try {
            while (!destroyed) {
                tasks.take().run();
            }
        } catch (InterruptedException e) {
            // destroyed
        } finally {
            // Releases the context on this thread, where it was made, then cancels whatever is
            // still queued.
            engine.getJsContext().destroy();
            clear();
        }
    }

    /**
     * Runs the function on this engine's thread and waits for it.
     */
    public JsFunctionExecuteResult executeFunction(ModelFunctionRequest request, ModelFunctionRequestContext context,
                                                   String bizFunction) {
        // The lambda reads ready when it runs on this thread, not when it is built.
        FutureTask<JsFunctionExecuteResult> task = new FutureTask<>(() -> ready.executeAndClearContext(request, context, bizFunction));
        tasks.add(task);
        lifeTime.incrementAndGet();
        JsFunctionExecuteResult result;
        try {
            result = task.get();
        } catch (ExecutionException e) {
            // A runtime exception from the function comes out unchanged and a checked one is
            // wrapped in IllegalStateException; a task cancelled by clear makes get throw
            // CancellationException, which passes straight through.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            // Restores the caller's interrupt flag before failing.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        // a failed function comes out as its error; out of memory stays in the result, where the pool reads it
        Exception error = result.getException();
        if (error != null && !(error instanceof PlatformException
                && SeaDragonErrorEnum.MEMORY_LIMIT.getCode().equals(((PlatformException) error).getErrorCode()))) {
            throw error instanceof RuntimeException ? (RuntimeException) error : new IllegalStateException(error);
        }
        return result;
    }

    /**
     * Cancels functions still waiting for this engine.
     */
    public void clear() {
        FutureTask<JsFunctionExecuteResult> task;
        while ((task = tasks.poll()) != null) {
            // cancel(false) interrupts nothing; it marks the task, so its waiting caller wakes
            // with CancellationException.
            task.cancel(false);
        }
    }

    public void destroy() {
        destroyed = true;
        // Because destroyed is set first, the loop stops even when a running task swallows this
        // interrupt.
        interrupt();
        clear();
    }

    public boolean isReady() {
        return ready != null;
    }

    public JsEngine getReady() {
        return ready;
    }

    public long getCreateTime() {
        return createTime;
    }

    public AtomicInteger getLifeTime() {
        return lifeTime;
    }
}
