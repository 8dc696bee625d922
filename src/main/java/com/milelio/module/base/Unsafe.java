/*
 * Runs scripts in separate QuickJS contexts on pool threads. submitThread1 gives each task a
 * string id, records it in the static taskIds list, turns the args into JSON and starts an
 * UnsafeTask. The task evaluates the script to a function, calls it with the args, turns the
 * result into a string and destroys its context. It then posts back to the engine handler, which
 * parses the string in the instance's context and calls the callback. Removing an id from taskIds
 * is the cancel signal the task checks between steps; onDestroy releases pending tasks on the
 * engine thread.
 */
package com.milelio.module.base;

import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIModule;
import com.milelio.core.helper.DoubleUtils;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Unsafe extends MaxUIModule {
    /**
     * Static, so ids count up across all module instances: the first submission returns "0" and
     * the next returns "1".
     */
    public static int taskID = 0;
    /**
     * Ids of live tasks; a task keeps running only while its id is present. The list is read from
     * pool threads, hence a copy-on-write list, and it is static, so all module instances share
     * it.
     */
    public static CopyOnWriteArrayList<String> taskIds = new CopyOnWriteArrayList<>();

    /**
     * Tasks submitted by this module; an entry is removed on the engine thread when its delivery
     * runs, and all entries are dropped on destroy.
     */
    public List<UnsafeTask> unsafeThreadModules = new ArrayList<>();

    /**
     * Prepares a worker context with a global max object holding an __api__ object that
     * DoubleUtils.inject fills. Console info, warn, error and log go to MaxUILogger under the
     * tiny-console tag, with log mapped to debug.
     */
    private void initContext(QuickJSContext context){
        JSObject global = context.getGlobalObject();
        JSObject $ = context.createNewJSObject();
        global.setProperty("max", $);
        JSObject __api__ = context.createNewJSObject();
        $.setProperty("__api__", __api__);
        DoubleUtils.inject(__api__);

        context.setConsole(new QuickJSContext.Console() {
            @Override
            public void info(String message) {
                MaxUILogger.i("tiny-console", message);
            }

            @Override
            public void warn(String message) {
                MaxUILogger.w("tiny-console", message);
            }

            @Override
            public void error(String message) {
                MaxUILogger.e("tiny-console", message);
            }

            @Override
            public void log(String message) {
                MaxUILogger.d("tiny-console", message);
            }
        });
    }

    @MaxUIMethodAnnotation
    public Boolean cancelThread1(@MaxUIParamsAnnotation String ref) {
        // Returns true only if the id was still pending; a running task then stops at its next
        // check, or the engine-thread delivery skips the callback.
        return  taskIds.remove(ref);
    }

    @Override
    public void onDestroy() {
        // Each release is posted to the engine handler, the same thread on which delivery calls
        // the callback.
        for(int i=0; i<unsafeThreadModules .size(); i++){
            final UnsafeTask task = unsafeThreadModules.get(i);
            getEngineHandler().post(()->{
                task.release();
            });
        }
        // The list is emptied at once; the queued releases keep their own task references.
        unsafeThreadModules.clear();
    }

    /**
     * Runs script in a separate QuickJS context on a pooled thread and returns the task id. Args
     * cross contexts only as a JSON string, because JS objects cannot be shared between contexts.
     * Later, callback receives the parsed result and the id on the engine thread.
     */
    @MaxUIMethodAnnotation
    public String submitThread1(@MaxUIParamsAnnotation String script,
                                @MaxUIParamsAnnotation JSFunction callback,
                                @MaxUIParamsAnnotation Object args) {
        String taskId = String.valueOf(taskID++);
        // The id is registered before the task is queued, so the worker's first check passes
        // unless cancelThread1 runs in between.
        taskIds.add(taskId);
        // hold keeps the callback alive after this call returns; it is released after delivery or
        // by UnsafeTask.release.
        callback.hold();
        // args must be a JSObject, because any other value fails this cast.
        JSObject jsObject = (JSObject) args;
        String argsJson = jsObject.stringify();
        // The source object is released once it has been turned into a string, so only the JSON
        // string reaches the worker.
        jsObject.release();
        UnsafeTask unsafeTask = new UnsafeTask(argsJson, script, callback, getInstanceContext(), taskId);
        unsafeThreadModules.add(unsafeTask);
        ThreadUtils.getCachedPool().execute(unsafeTask);
        return taskId;
    }

    public class UnsafeTask implements Runnable{
        public String argsJson;
        public String script;
        public JSFunction callback;
        public MaxUIInstance instance;
        public String taskId;

        public UnsafeTask(String argsJson, String script, JSFunction callback, MaxUIInstance instance, String taskId){
            this.argsJson = argsJson;
            this.script = script;
            this.callback = callback;
            this.instance = instance;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            // The task may be cancelled at any point; check again after every step.
            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                return;
            }
            // The context is created on the pool thread, and every exit below destroys it before
            // returning.
            QuickJSContext context = QuickJSContext.create();
            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                // On cancel, releasing the callback is handed to the engine thread while the
                // context is destroyed here on the worker.
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                context.destroy();
                return;
            }
            initContext(context);
            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                context.destroy();
                return;
            }
            // The script must evaluate to a function, such as (function(a){ return {sum: a.x +
            // a.y}; }); any other value fails the cast.
            JSFunction scriptFunction = (JSFunction) context.evaluate(script);
            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                context.destroy();
                return;
            }
            // Parsing inside the worker context gives the script its own JS copy of the arguments.
            Object parsedArgs = context.parse(argsJson);
            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                context.destroy();
                return;
            }
            // A local copy keeps the null check and the call on one value even if release clears
            // the field meanwhile.
            MaxUIInstance currentInstance = instance;
            if(currentInstance == null){
                MaxUILogger.e("unsafe task:" + taskId + " exit !");
                scriptFunction.release();
                context.destroy();
                return;
            }
            Object callResult = currentInstance.catchCallJSFunction(scriptFunction, parsedArgs);
            scriptFunction.release();
            // Any result that is not a JSObject, such as a number or null, ends the task as
            // failed.
            if(!(callResult instanceof JSObject)){
                MaxUILogger.e("unsafe task:" + taskId + " failed !");
                // Unlike cancellation, failure removes the id itself, so a later cancelThread1 for
                // it returns false.
                taskIds.remove(taskId);
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                context.destroy();
                return;
            }
            JSObject jsObject = (JSObject) callResult;
            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                context.destroy();
                return;
            }
            // The result belongs to the worker context, which is about to be destroyed, so it
            // becomes a string and is released here; only the string crosses to the engine thread.
            String result = jsObject.stringify();
            jsObject.release();
            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                context.destroy();
                return;
            }
            // From here the worker holds no QuickJS state, so the last cancel check only has to
            // release the task.
            context.destroy();

            if(!taskIds.contains(taskId)){
                MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                getEngineHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                return;
            }
            getEngineHandler().post(()->{
                // Removed first, so onDestroy no longer sees a task whose delivery has run.
                unsafeThreadModules.remove(UnsafeTask.this);
                // A released instance, or a task whose callback was already released, ends
                // delivery without touching JS.
                if(instance == null || instance.isReleased() || callback == null){
                    MaxUILogger.e("unsafe task:" + taskId + " exit !");
                    return;
                }
                // A cancel can land between the post and this run, so the id is checked once more
                // on the engine thread.
                if(!taskIds.contains(taskId)){
                    MaxUILogger.e("unsafe task:" + taskId + " cancel !");
                    UnsafeTask.this.release();
                    return;
                }
                // The id is removed before the callback runs, so calling cancelThread1 from inside
                // the callback returns false.
                taskIds.remove(taskId);
                JSObject data = (JSObject) instance.getJSContext().parse(result);
                // The callback receives the parsed result and the id, such as ({sum: 3}, "0").
                instance.catchCallJSFunction(callback, data, taskId);
                data.release();
                // This balances the hold taken in submitThread1 after the single call.
                callback.release();
                MaxUILogger.e("unsafe task:" + taskId + " done !");
            });
        }

        /**
         * Releases the callback and drops the instance reference, nulling both, so a second call
         * does nothing.
         */
        public void release(){
            if(callback != null){
                callback.release();
                callback = null;
            }
            if(instance != null){
                instance = null;
            }
        }
    }
}
