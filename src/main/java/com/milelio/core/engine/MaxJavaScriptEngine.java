/*
 * Runs one QuickJS context on a dedicated engine thread: start creates the context there, loads
 * the framework script and plugin layer, then hands the context to an InitCallback; later eval,
 * log toggles, async writes and release are posted to the same handler so they run in order on
 * that thread. isReleased is the flag posted tasks check before touching the context, and script
 * results that come back as JSObject are released at once.
 */
package com.milelio.core.engine;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIModules;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.helper.DoubleUtils;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;
import com.whl.quickjs.wrapper.QuickJSException;

public class MaxJavaScriptEngine {

    /**
     * Shared by every engine: routes JS console levels to MaxUILogger under one tag.
     */
    public static QuickJSContext.Console console = new QuickJSContext.Console() {

        public final String tag = "tiny-console";

        @Override
        public void warn(String info) {
            MaxUILogger.w(tag, info);
        }

        @Override
        public void error(String info) {
            MaxUILogger.e(tag, info);
        }

        @Override
        public void log(String info) {
            MaxUILogger.d(tag, info);
        }

        @Override
        public void info(String info) {
            MaxUILogger.i(tag, info);
        }
    };


    private QuickJSContext mJSContext;
    private JSObject mGlobalObj;
    private MaxUIModules mMaxUIModules;
    private MaxUIInstance maxUIInstance;
    private MaxHandler mEngineHandler;
    private JSFunction dataStreamOutput;
    public boolean isReleased;
    private static final int MAX_STACK_SIZE = 1024 * 1024;// 1M

    /**
     * Runs on the engine thread after the framework script and reads __private__DataStreamOutput
     * and MaxAPI from the global object; MaxAPI is released once extension points are injected,
     * and modules are registered before max-android-platform.mjs executes.
     */
    private void loadPlugin() {
        dataStreamOutput = mGlobalObj.getJSFunction("__private__DataStreamOutput");
        JSObject max = mGlobalObj.getJSObject("MaxAPI");
        //注入扩展点
        DoubleUtils.inject(max);
        max.release();
        int sessionId = MaxPerformance.beginSession("init MaxUIModules", "engine");
        mMaxUIModules = new MaxUIModules(maxUIInstance);
        mMaxUIModules.register();
        MaxPerformance.endSession(sessionId);
        byte[] bytes = MaxAssetsManager.getBytes("max-android-platform.mjs");
        Object result = mJSContext.execute(bytes);
        if (result instanceof JSObject) {
            JSObject jso = (JSObject) result;
            jso.release();
        }
    }

    /**
     * Posts the write to the engine thread and re-checks the flag and function when it runs, so
     * writes queued before release are dropped. Nothing is posted while dataStreamOutput is still
     * null, such as before start has finished.
     */
    public void asyncWriteData(final Object... args) {
        if (dataStreamOutput != null) {
            mEngineHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isReleased && dataStreamOutput != null) {
                        dataStreamOutput.callVoid(args);
                    }
                }
            });
        }
    }

    /**
     * Calls on the current thread; an exception is reported and null is returned, so callers
     * cannot tell a failure from a null result.
     */
    public Object catchCallJSFunction(JSFunction jSFunction, final Object... args) {
        Object res = null;
        try {
            if (args != null && args.length > 0) {
                res = jSFunction.call(args);
            } else {
                res = jSFunction.call();
            }
        } catch (Exception exception) {
            MaxExceptionMonitor.onException(exception);
        }
        return res;
    }

    /**
     * Calls an optional global function; if the engine is released, the global object is gone or
     * the property is not a function, nothing happens. enableLog follows the same rules.
     */
    public void disableLog() {
        mEngineHandler.post(() -> {
            if (!isReleased()) {
                if (mGlobalObj == null || !mGlobalObj.isAlive()) return;
                Object __private_disableLog = mGlobalObj.getProperty("__private_disableLog");
                if (__private_disableLog instanceof JSFunction) {
                    JSFunction __private_disableLog_fn = (JSFunction) __private_disableLog;
                    try {
                        __private_disableLog_fn.call();
                    } catch (Exception exception) {
                        MaxExceptionMonitor.onException(exception);
                    }
                }
            }
        });
    }

    public void enableLog() {
        mEngineHandler.post(() -> {
            if (!isReleased()) {
                if (mGlobalObj == null || !mGlobalObj.isAlive()) return;
                Object __private_enableLog = mGlobalObj.getProperty("__private_enableLog");
                if (__private_enableLog instanceof JSFunction) {
                    JSFunction __private_enableLog_fn = (JSFunction) __private_enableLog;
                    try {
                        __private_enableLog_fn.call();
                    } catch (Exception exception) {
                        MaxExceptionMonitor.onException(exception);
                    }
                }
            }
        });
    }

    /**
     * Loads and runs a module on the engine thread, as bytecode or source by the module loader's
     * mode. Both callbacks go through DataStreamScheduler, so they run on the main thread. Only
     * QuickJSException and IllegalArgumentException lead to error, and the performance session
     * ends on success and on those.
     */
    public void eval(String id, final Runnable success, final Runnable error) {
        mEngineHandler.post(() -> {
            if (isReleased) return;
            Object result = null;
            int sessionId = MaxPerformance.beginSession("evalMjs:" + id, "engine");
            try {
                if (mJSContext.getModuleLoader().isBytecodeMode()) {
                    byte[] bytes = MaxAssetsManager.getBytes(id);
                    if (bytes == null) {
                        // The catch below also handles IllegalArgumentException, so error is
                        // called for a missing file.
                        throw new IllegalArgumentException("file not found :" + id);
                    }
                    result = mJSContext.execute(bytes);
                } else {
                    String script = MaxAssetsManager.getString(id);
                    if (script == null) {
                        throw new IllegalArgumentException("file not found :" + id);
                    }
                    result = mJSContext.evaluateModule(script, id);
                }
                if (result instanceof JSObject) {
                    JSObject jso = (JSObject) result;
                    jso.release();
                }
                if (success != null) {
                    DataStreamScheduler.handler(success);
                }
            } catch (QuickJSException | IllegalArgumentException exception) {
                //如果异常 则调用失败回调
                if (error != null) {
                    DataStreamScheduler.handler(error);
                }
                MaxExceptionMonitor.onException(exception);
            }
            MaxPerformance.endSession(sessionId);
        });
    }

    public MaxHandler getEngineHandler() {
        return mEngineHandler;
    }

    public JSObject getGlobalObj() {
        return mGlobalObj;
    }

    public QuickJSContext getJSContext() {
        return mJSContext;
    }

    public boolean isReleased() {
        return isReleased;
    }

    /**
     * Two posts: the first marks the engine released after tasks already queued, and the second
     * puts destroy behind every task queued before that, which then see isReleased and leave the
     * context alone.
     */
    public void release() {
        if (isReleased) return;
        mEngineHandler.post(() -> {
            //异步关闭
            if (isReleased) return;
            isReleased = true;
            mEngineHandler.post(() -> mJSContext.destroy());
        });
    }

    public interface InitCallback {
        void handlerInit(QuickJSContext ctx, JSObject globalObj);
    }

    /**
     * All context setup runs on engineHandler, the same thread that later runs every JS call.
     */
    public void start(InitCallback initCallback, MaxUIInstance maxUIInstance, MaxHandler engineHandler, boolean isDebug) {
        this.maxUIInstance = maxUIInstance;
        this.mEngineHandler = engineHandler;
        mEngineHandler.post(() -> {
            mJSContext = QuickJSContext.create();
            mJSContext.setConsole(console);
            mJSContext.setMaxStackSize(MAX_STACK_SIZE);

            mGlobalObj = mJSContext.getGlobalObject();
            MaxModuleLoader customModuleLoader = new MaxModuleLoader();
            // The loader is set before any module is evaluated; eval later reads its bytecode
            // mode.
            mJSContext.setModuleLoader(customModuleLoader);
            // Set before the framework script runs so that script can read it.
            mGlobalObj.setProperty("_DEBUG_", isDebug);
            Object res = mJSContext.execute(MaxAssetsManager.getBytes("max-android-framework.js"));
            if (res instanceof JSObject) {
                JSObject jso = (JSObject) res;
                jso.release();
            }
            loadPlugin();
            initCallback.handlerInit(mJSContext, mGlobalObj);
        });
    }

    public void syncWriteData(final Object... args) {
        // Runs on the caller's thread, unlike asyncWriteData; the field is read once into a local
        // so a concurrent change cannot swap it between the check and the call.
        JSFunction dataStreamOutput = this.dataStreamOutput;
        if (dataStreamOutput != null) {
            dataStreamOutput.callVoid(args);
        }
    }
}
