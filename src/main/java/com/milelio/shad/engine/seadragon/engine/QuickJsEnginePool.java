/*
 * Keeps two pools of prestarted QuickJS engine threads for each app, a common pool and a
 * high-latency pool, in maps keyed by an appId built from tenant, project and environment.
 * initPool or recoverPool validates the config, records the app's init time, precompiles any
 * source to bytecode once, and fills both pools with engines started on the shared executor.
 * executeFunction takes an engine with a bounded wait, runs the function and clears the engine. It
 * then hands the engine to returnEngine, or, after a memory-limit result, destroys it and has
 * addNewEngine build a replacement. Replaced pools are drained and destroyed in the background.
 */
package com.milelio.shad.engine.seadragon.engine;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.ThreadPoolUtil;
import com.milelio.shad.engine.seadragon.common.EngineConstant;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.EnginePoolSizeConfig;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.SeadragonCommonUtil;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * QuickJs引擎池管理器
 * 按 app 维护公共业务引擎池与高延迟引擎池
 */
public class QuickJsEnginePool {
    // 单例模式
    private static QuickJsEnginePool instance;

    /**
     * Sets fixed defaults: at most 1024 apps in the common pool map and 8 engines per pool when
     * the size config gives none. maxTakeTime of 2 bounds both creation retries and take attempts.
     * The take timeout is 3000 ms when the config has none, and 200 is the base for each returned
     * engine's random lifetime cap.
     */
    public QuickJsEnginePool() {
        this.maxAppNum = 1024;
        this.defaultJsEngineNum = 8;
        this.maxTakeTime = 2;
        this.defaultTimeout = 3000;
        this.JS_CONTEXT_MAX_LIFE_TIME = 200;
    }

    /**
     * 公共业务js引擎池
     * key：由租户、项目、环境生成的 appId
     * value：QuickJsContextThread 队列
     */
    private final Map<String, LinkedBlockingQueue<QuickJsContextThread>> commonEnginePoolMap = new ConcurrentHashMap<>();

    /**
     * 高延迟js引擎池，结构同公共业务js引擎池
     */
    private final Map<String, LinkedBlockingQueue<QuickJsContextThread>> highLatencyEngineMap = new ConcurrentHashMap<>();

    /**
     * 当前 appId的 初始化引擎时间
     */
    private final Map<String, Long> engineInitTimeMap = new ConcurrentHashMap<>();

    /**
     * appId 对应的引擎池配置
     */
    private final Map<String, QuickJsEnginePoolConfig> configMap = new ConcurrentHashMap<>();


    /**
     * 已加载引擎池的 appId 队列
     */
    private PriorityBlockingQueue<String> appQueue = new PriorityBlockingQueue<>();

    /**
     * 最大 app数量
     */
    private final int maxAppNum;

    /**
     * 未配置池大小时的默认引擎数量
     */
    private int defaultJsEngineNum;

    /**
     * 获取引擎的最大尝试次数
     */
    private final int maxTakeTime;

    /**
     * 默认获取引擎超时时间（毫秒）
     */
    private int defaultTimeout;

    /**
     * context最大生命周期
     */
    private int JS_CONTEXT_MAX_LIFE_TIME;

    /**
     * Creates the shared instance lazily. The second null check inside the class lock stops two
     * threads that both saw null from building two instances.
     */
    public static QuickJsEnginePool getInstance() {
        if (instance == null) {
            synchronized (QuickJsEnginePool.class) {
                if (instance == null) {
                    instance = new QuickJsEnginePool();
                }
            }
        }
        return instance;
    }

    /**
     * 更新池大小配置并重建 app 的引擎池
     * @param tenantCode
     * @param projectName
     * @param appEnv
     * @param enginePoolConfig
     */
    public void reloadPool(String tenantCode, String projectName, String appEnv, EnginePoolSizeConfig enginePoolConfig) {
        // The same appId function is used by initPool, takeEngine and executeFunction, so the
        // three parts must match those used at init for the lookup to succeed.
        String appId = SeadragonCommonUtil.convertAppId(tenantCode, projectName, appEnv);
        QuickJsEnginePoolConfig poolConfig = configMap.get(appId);
        // Only an app already registered by initBizPool has a config here, so an unknown app is
        // ignored rather than initialized.
        if (poolConfig == null) {
            return;
        }
        // The stored config object is changed in place, so returnEngine and addNewEngine also read
        // the new sizes for their capacity checks.
        poolConfig.setEnginePoolSizeConfig(enginePoolConfig);
        Log.i(QuickJsEnginePool.class.getName(),
                MessageFormat.format("reload app {0} jsEngine【{1}】pool {2} enginePoolConfig: {3}", appId,
                        poolConfig.getEngineParam().getVersion().getFullVersion(), JSON.toJSONString(enginePoolConfig)));
        // After a first initPool that had source, the engine params hold bytecode and no source,
        // so this rebuild takes the no-source branch and compiles nothing.
        initPool(poolConfig);
    }


    /**
     * 初始化 app 的引擎池，有 js 源码时先预编译为字节码
     *
     * @param enginePoolConfig
     * @return 预编译后的字节码，无源码时为 null
     */
    public List<byte[]> initPool(QuickJsEnginePoolConfig enginePoolConfig) {
        EngineProperties engineParam = enginePoolConfig.getEngineParam();
        // Runs first so that a null config, null params, a null environment, or an empty tenant or
        // project fails with a specific error before the appId is built.
        validateParam(enginePoolConfig);
        String appId = SeadragonCommonUtil.convertAppId(engineParam.getTntInstCode(), engineParam.getProjectName(), enginePoolConfig.getAppEnv());
        Log.i(QuickJsEnginePool.class.getName(),
                MessageFormat.format("app {0} init jsEngine【{1}】pool start, config: {2}", appId, engineParam.getVersion().getFullVersion(),
                        JSON.toJSONString(enginePoolConfig.getEnginePoolSizeConfig())));

        // Recorded before any new engine is started, so returnEngine can tell engines of an
        // earlier pool that are still out with callers from engines of this one by comparing their
        // creation time against it.
        engineInitTimeMap.put(appId, System.currentTimeMillis());

        // Null source means the params already carry bytecode or have nothing to load. Both pools
        // are built as they are, and the return value is null.
        if (engineParam.getJsContents() == null) {
            initBizPool(appId, enginePoolConfig);
            initHighLatencyPool(appId, enginePoolConfig);
            return null;
        }

        List<String> srcJsList = engineParam.getJsContents();
        List<byte[]> byteJsList = null;
        // An empty list skips compilation and stays in place, and the method returns null just as
        // it does with no source.
        if (!srcJsList.isEmpty()) {
            // 预编译源码为字节码，池中引擎直接加载字节码
            byteJsList = preCompile(appId, engineParam.getVersion().getFullVersion(), engineParam.getJsContents());
            // Engines built afterwards load these bytes. A script that failed to compile is
            // missing from the list, so the positions of the scripts are not kept.
            engineParam.setJsByteContents(byteJsList);
            // Clearing the source means later reloadPool or recoverPool calls on this same config
            // reuse the bytecode instead of compiling again.
            engineParam.setJsContents(null);
        }
        // Only initBizPool registers the config in configMap, and takeEngine and returnEngine read
        // that config for either pool.
        initBizPool(appId, enginePoolConfig);
        initHighLatencyPool(appId, enginePoolConfig);
        return byteJsList;
    }

    /**
     * Rebuilds both pools from the config as it stands, with no precompile step. It records a new
     * init time, so engines from the previous pools are destroyed when returned rather than kept.
     */
    public void recoverPool(QuickJsEnginePoolConfig enginePoolConfig) {
        EngineProperties engineParam = enginePoolConfig.getEngineParam();
        validateParam(enginePoolConfig);
        String appId = SeadragonCommonUtil.convertAppId(engineParam.getTntInstCode(), engineParam.getProjectName(), enginePoolConfig.getAppEnv());
        Log.i(QuickJsEnginePool.class.getName(),
                MessageFormat.format("app {0} init jsEngine【{1}】pool start, config: {2}", appId,
                        engineParam.getVersion().getFullVersion(),
                        JSON.toJSONString(enginePoolConfig.getEnginePoolSizeConfig())));

        engineInitTimeMap.put(appId, System.currentTimeMillis());

        initBizPool(appId, enginePoolConfig);
        initHighLatencyPool(appId, enginePoolConfig);
    }

    /**
     * 初始化高延迟引擎池
     *
     * @param appId
     * @param enginePoolConfig
     */
    public void initHighLatencyPool(String appId, QuickJsEnginePoolConfig enginePoolConfig) {
        EngineProperties engineParam = enginePoolConfig.getEngineParam();
        enginePoolConfig.setEngineParam(engineParam);
        Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format("app {0} init highLatency js engine【{1}】 pool start", appId,
                engineParam.getVersion().getFullVersion()));
        try {
            EnginePoolSizeConfig poolSizeConfig = enginePoolConfig.getEnginePoolSizeConfig();
            // The new queue is filled completely before the old one is swapped out, so callers
            // keep taking engines from the old pool during the build.
            LinkedBlockingQueue<QuickJsContextThread> taskEngineBlockingQueue = new LinkedBlockingQueue<>();

            // 未配置时使用默认引擎数量
            Integer taskPoolSize = poolSizeConfig.getHigLatencyPoolSize() == null ? defaultJsEngineNum : poolSizeConfig.getHigLatencyPoolSize();

            // 创建引擎并放入队列，创建失败时重试
            int failedTimes = 0;
            // Each null from createQuickJsContextThread counts as a failure, and a slot is retried
            // only while the running total stays below maxTakeTime. With the default of 2 and a
            // size of 8, the first failure is retried and any later failure leaves its slot empty,
            // so two failures give 7 engines.
            for (int i = 0; i < taskPoolSize; i++) {
                QuickJsContextThread quickJsContextThread = createQuickJsContextThread(enginePoolConfig, true);
                if (quickJsContextThread != null) {
                    try {
                        // The queue is unbounded, so put does not wait for space. If an interrupt
                        // still arrives, the engine is destroyed and the slot is not retried.
                        taskEngineBlockingQueue.put(quickJsContextThread);
                    } catch (InterruptedException e) {
                        quickJsContextThread.destroy();
                        Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format("{0} init task engine add queue failed", appId));
                    }
                } else if (++failedTimes < maxTakeTime) {
                    // A failed creation is retried until maxTakeTime failures in total; after that
                    // a failed slot is skipped and the pool may end up smaller.
                    i--;
                }
            }

            // 清理旧池后替换为新池
            clearAppFromPool(appId, engineParam.getVersion().getFullVersion(), true);
            // Put only after clearAppFromPool, which removes the existing entry for this app and
            // drains its engines in the background.
            highLatencyEngineMap.put(appId, taskEngineBlockingQueue);
            Log.i(QuickJsEnginePool.class.getName(),
                    MessageFormat.format("app {0} init highLatency js engine【{1}】 pool {2} end", appId,
                            engineParam.getVersion().getFullVersion(), taskEngineBlockingQueue.size()));
        } catch (Exception e) {
            Log.i(QuickJsEnginePool.class.getName(),
                    MessageFormat.format("app {0} init highLatency js engine 【{1}】pool failed",
                            appId, engineParam.getVersion().getFullVersion()));
            // Any failure during the build or swap is logged and surfaced as a pool-init
            // PlatformException.
            throw new PlatformException(SeaDragonErrorEnum.JS_ENGINE_POOL_INIT_ERROR);
        }
    }

    /**
     * 初始化业务引擎
     * @param appId
     * @param enginePoolConfig
     */
    public void initBizPool(String appId, QuickJsEnginePoolConfig enginePoolConfig) {
        EngineProperties engineParam = enginePoolConfig.getEngineParam();
        Log.i(QuickJsEnginePool.class.getName(),
                MessageFormat.format("app {0} init js engine【{1}】 pool start", appId, engineParam.getVersion().getFullVersion()));
        try {
            EnginePoolSizeConfig poolSizeConfig = enginePoolConfig.getEnginePoolSizeConfig();

            // 如果当前 app 数量已经达到最大值，则清理队首 app 的整个引擎池
            if (commonEnginePoolMap.size() >= maxAppNum) {
                // Evicts one app when the common map already holds maxAppNum apps.
                // PriorityBlockingQueue orders strings by natural order, so take removes the
                // lexicographically smallest appId, not the one loaded earliest. For example, with
                // "a-x" and "b-y" loaded, "a-x" goes.
                String first = appQueue.take();
                Log.i(QuickJsEnginePool.class.getName(),
                        MessageFormat.format("js context pool is over {0}, remove first app {1}", maxAppNum, first));

                // Clears the evicted app's common pool and its config. The version passed is the
                // current app's and appears only in the log.
                clearAppFromPool(first, engineParam.getVersion().getFullVersion(), false);
            }

            // 每次创建app时将其放入queue中
            if (!appQueue.contains(appId)) {
                // The contains check stops an app that is rebuilt from being queued twice, so each
                // app holds one place in the eviction queue.
                appQueue.put(appId);
            }

            LinkedBlockingQueue<QuickJsContextThread> contextBlockingQueue = new LinkedBlockingQueue<>();
            // Uses the same fallback as the high-latency pool: a null common size gives
            // defaultJsEngineNum engines.
            Integer poolSize = poolSizeConfig.getCommonPoolSize() == null ? defaultJsEngineNum : poolSizeConfig.getCommonPoolSize();
            int failedTimes = 0;
            for (int i = 0; i < poolSize; i++) {
                // 创建引擎并放入队列，创建失败时重试
                QuickJsContextThread quickJsContextThread = createQuickJsContextThread(enginePoolConfig, false);
                if (quickJsContextThread != null) {
                    try {
                        contextBlockingQueue.put(quickJsContextThread);
                    } catch (InterruptedException e) {
                        quickJsContextThread.destroy();
                        Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format("{0} init engine add queue failed", appId));
                    }
                } else if (++failedTimes < maxTakeTime) {
                    // Follows the same retry rule as initHighLatencyPool: a slot is repeated only
                    // while total failures stay below maxTakeTime.
                    i--;
                }
            }

            // 清理旧池后替换为新池
            clearAppFromPool(appId, engineParam.getVersion().getFullVersion(), false);

            // Publishes the new queue, and from here takeEngine polls it instead of the old one.
            commonEnginePoolMap.put(appId, contextBlockingQueue);
            // Must come after clearAppFromPool, which removes this app's config along with its
            // common queue. Without this put, takeEngine and returnEngine would find no config for
            // the app.
            configMap.put(appId, enginePoolConfig);
            Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format("app {0} init js engine【{1}】 pool {2} end", appId,
                    engineParam.getVersion().getFullVersion(), contextBlockingQueue.size()));
        } catch (Exception e) {
            Log.i(QuickJsEnginePool.class.getName(),
                    MessageFormat.format("app {0} init js engine 【{1}】pool failed", appId, engineParam.getVersion().getFullVersion()));
            throw new PlatformException(SeaDragonErrorEnum.JS_ENGINE_POOL_INIT_ERROR);
        }
    }


    /**
     * 预编译源码
     * @param appId
     * @param fullVersion
     * @param contents
     */
    private List<byte[]> preCompile(String appId, String fullVersion, List<String> contents) {
        List<byte[]> byteContents = new ArrayList<>();
        // One throwaway context, with the stack limit from EngineConstant, compiles every script
        // and is destroyed once the loop ends.
        QuickJSContext quickJSContext = QuickJSContext.create();
        quickJSContext.setMaxStackSize(EngineConstant.MAX_STACK_SIZE);
        for (String content : contents) {
            try {
                // compile returns the bytecode that pool engines load in place of the source.
                byte[] compile = quickJSContext.compile(content);
                byteContents.add(compile);
            } catch (Exception e) {
                // A failing script is only logged and the loop goes on, so the result can hold
                // fewer entries than the input.
                Log.w(QuickJsEnginePool.class.getName(),
                        MessageFormat.format("app {0} init js engine【{1}】 preCompile failed", appId, fullVersion));
            }
        }
        quickJSContext.destroy();
        // An empty input gives an empty list, never null.
        return byteContents;
    }



    /**
     * 从池中移除 app 的引擎队列，并在后台销毁其中所有引擎
     * @param appId
     */
    private void clearAppFromPool(String appId, String fullVersion, boolean isHighLatency) {
        // The flag picks which map the queue is read from and removed from. The config is removed
        // only along with the common pool.
        BlockingQueue<QuickJsContextThread> queue;
        if (isHighLatency) {
            queue = highLatencyEngineMap.get(appId);
        } else {
            queue = commonEnginePoolMap.get(appId);
        }

        // Nothing registered under this app means there is nothing to remove or destroy.
        if (queue == null) {
            return;
        }

        Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format("app {0} clear jsEngine 【{1}】pool start, isHighLatency: {2}",
                appId, fullVersion, isHighLatency));

        if (isHighLatency) {
            // The entry is removed before draining, so later takes and returns no longer see this
            // queue. Engines out with callers at this point are not in it and are handled when
            // they come back.
            highLatencyEngineMap.remove(appId);
        } else {
            commonEnginePoolMap.remove(appId);
            configMap.remove(appId);
        }

        // Destruction runs on the shared executor, so the caller does not wait for engine threads
        // to be destroyed.
        ThreadPoolUtil.getEnginePoolExecutor().submit(() -> {
            try {
                while (true) {
                    // A zero timeout makes poll return null at once on an empty queue, which ends
                    // the task after the last engine.
                    QuickJsContextThread engine = queue.poll(0, TimeUnit.MILLISECONDS);
                    if (null == engine) {
                        return;
                    }
                    Log.i(QuickJsEnginePool.class.getName(),
                            MessageFormat.format("clear app {0} js context, thread:{1}, isHighLatency: {2}", appId, engine.getName(),
                                    isHighLatency));
                    engine.destroy();
                }
            } catch (InterruptedException e) {
                Log.e(QuickJsEnginePool.class.getName(),
                        MessageFormat.format("clear app {0} js context error, isHighLatency: {1}", appId, isHighLatency));
                Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format("app {0} clear jsEngine 【{1}】 pool end, isHighLatency: {2}", appId,
                        fullVersion, isHighLatency));
            }
        });

    }

    /**
     * 从 app 的引擎池中取出一个引擎
     *
     * @param tenantCode
     * @param projectName
     * @param appEnv
     * @return 取不到时返回 null
     */
    public QuickJsContextThread takeEngine(String tenantCode, String projectName, String appEnv, boolean isHighLatency) {
        // Must resolve to the same appId the pool was built under.
        String appId = SeadragonCommonUtil.convertAppId(tenantCode, projectName, appEnv);
        // The flag chooses the pool, but the timeout comes from the app's shared config in both
        // cases.
        BlockingQueue<QuickJsContextThread> queue = isHighLatency ? highLatencyEngineMap.get(appId) : commonEnginePoolMap.get(appId);
        QuickJsEnginePoolConfig enginePoolConfig = configMap.get(appId);

        //超时时间配置也需要生效
        int time = 0;
        // A null configured timeout falls back to defaultTimeout. Each of at most maxTakeTime
        // attempts waits this long, so with the defaults a caller can block about 6000 ms before
        // getting null.
        int timeOut = enginePoolConfig.getTimeout() == null ? defaultTimeout : enginePoolConfig.getTimeout();

        while (time < maxTakeTime) {
            time++;
            try {
                // Only retries are logged.
                if (time != 1) {
                    Log.w(QuickJsEnginePool.class.getName(),
                            MessageFormat.format("app {0} take jsEngine time {1} for {2}, isHighLatency:{3}", appId, time, timeOut,
                                    isHighLatency));
                }
                QuickJsContextThread engine = queue.poll(timeOut, TimeUnit.MILLISECONDS);
                if (engine == null) {
                    // An empty wait uses up one attempt and moves on to the next.
                    continue;
                }
                long start = System.currentTimeMillis();
                // wait starts at about zero, so the loop below spins until getReady returns
                // non-null or about 1000 ms have passed. The engine is returned in either case.
                long wait = System.currentTimeMillis() - start;
                // 最多等待 1 秒，直到引擎 context 就绪
                while (wait < 1000) {
                    wait = System.currentTimeMillis() - start;
                    if (engine.getReady() != null) {
                        break;
                    }
                }
                return engine;
            } catch (InterruptedException e) {
                Log.e(QuickJsEnginePool.class.getName(),
                        MessageFormat.format("app {0} take jsEngine failed, isHighLatency:{1}", appId, isHighLatency));
                // An interrupt ends the attempts at once, and the method returns null.
                break;
            }
        }
        return null;
    }

    /**
     * 取出引擎执行函数，执行后归还引擎；内存超限时销毁引擎并补充新引擎
     *
     * @param tntInstCode
     * @param projectName
     * @param appEnv
     * @param request
     * @param context
     * @param bizFunction
     * @return
     */
    public JsFunctionExecuteResult executeFunction(String tntInstCode, String projectName, String appEnv,
                                                   ModelFunctionRequest request, ModelFunctionRequestContext context,
                                                   String bizFunction) {
        String appId = SeadragonCommonUtil.convertAppId(tntInstCode, projectName, appEnv);

        // The request's latency flag chooses the pool for the take and for the later return or
        // replacement.
        QuickJsContextThread quickJsContext = takeEngine(tntInstCode, projectName, appEnv, request.isHighLatency());
        if (quickJsContext == null) {
            Log.w(QuickJsEnginePool.class.getName(),
                    MessageFormat.format("租户 {0} 应用 {1} js engine 加载失败", tntInstCode, projectName));
            // A null engine means every attempt timed out or the wait was interrupted.
            throw new PlatformException(SeaDragonErrorEnum.FUNCTION_RUNTIME_ERROR);
        }

        JsFunctionExecuteResult jsFunctionExecuteResult = null;

        try {
            jsFunctionExecuteResult = quickJsContext.executeFunction(request, context, bizFunction);
        } catch (Exception e) {
            Log.w(QuickJsEnginePool.class.getName(),
                    MessageFormat.format("executeFunction error: app {0} return jsEngine :{1}, isHighLatency:{2}", appId,
                            quickJsContext.getName(), request.isHighLatency()));
            // On a thrown error the engine is still cleared and offered back to its pool, and then
            // the same exception propagates.
            quickJsContext.clear();
            returnEngine(appId, quickJsContext, request.isHighLatency());
            throw e;
        }

        // 如果内存超限，需要更新线程池中引擎
        Exception executeException = jsFunctionExecuteResult.getException();
        // Only a PlatformException carrying the MEMORY_LIMIT code counts here. Any other recorded
        // exception still sends the engine back to the pool.
        if (executeException != null && executeException instanceof PlatformException && ((PlatformException) executeException).getErrorCode()
                .equals(SeaDragonErrorEnum.MEMORY_LIMIT.getCode())) {
            quickJsContext.clear();
            quickJsContext.destroy();
            // The destroyed engine is replaced with a freshly started one instead of being
            // returned, as long as the app is still registered and its queue is below its size.
            addNewEngine(appId, request.isHighLatency());
            return jsFunctionExecuteResult;
        }
        // On the normal path the engine's state is cleared first, then returnEngine applies its
        // size, expiry and lifetime checks.
        quickJsContext.clear();
        returnEngine(appId, quickJsContext, request.isHighLatency());
        return jsFunctionExecuteResult;
    }


    /**
     * 将引擎归还到 app 的引擎池，池满、过期或超出生命周期时销毁
     * @param appId
     * @param quickJsEngine
     */
    private void returnEngine(String appId, QuickJsContextThread quickJsEngine, boolean isHighLatency) {
        if (quickJsEngine == null) {
            return;
        }
        try {
            QuickJsEnginePoolConfig enginePoolConfig = configMap.get(appId);
            // Without a config, the app has been cleared or evicted, so the engine is not put
            // back.
            if (enginePoolConfig == null) {
                // 配置已移除，不再放回
                return;
            }

            // 引擎池子大小
            int poolSize;
            LinkedBlockingQueue<QuickJsContextThread> contextQueue;

            EnginePoolSizeConfig enginePoolSizeConfig = enginePoolConfig.getEnginePoolSizeConfig();
            if (isHighLatency) {
                // Like initBizPool and initHighLatencyPool, a null size falls back to
                // defaultJsEngineNum.
                poolSize = enginePoolSizeConfig.getHigLatencyPoolSize() == null ? defaultJsEngineNum : enginePoolSizeConfig.getHigLatencyPoolSize();
                // Reads the queue registered now, which after a rebuild is the new pool, not the
                // one the engine was taken from.
                contextQueue = highLatencyEngineMap.get(appId);
            } else {
                poolSize = enginePoolSizeConfig.getCommonPoolSize() == null ? defaultJsEngineNum : enginePoolSizeConfig.getCommonPoolSize();
                contextQueue = commonEnginePoolMap.get(appId);
            }

            // When no queue is registered, a fresh one is made and, if the engine is kept,
            // registered under this appId below.
            if (contextQueue == null) {
                contextQueue = new LinkedBlockingQueue<>();
            }

            // Locking the queue object makes the size check and the put one step relative to other
            // returnEngine and addNewEngine calls on the same queue. takeEngine polls without this
            // lock.
            synchronized (contextQueue) {
                // The capacity check comes first. For example, with a size of 8 and 8 engines
                // already waiting, this extra engine is destroyed.
                if (contextQueue.size() >= poolSize) {
                    // 如果当前引擎数量已经达到配置中的数量，就直接destroy引擎即可
                    quickJsEngine.destroy();
                    return;
                }

                // 引擎创建时间早于池子初始化时间，则直接销毁
                if (quickJsEngine.getCreateTime() < engineInitTimeMap.get(appId)) {
                    // engineInitTimeMap holds the latest init time for the app, and an engine
                    // created before it belongs to a replaced pool.
                    Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format(
                            "{0} engine {1} is expired, don't return and destroy it, isHighLatency:{2}", appId,
                            quickJsEngine.getName(), isHighLatency));
                    quickJsEngine.destroy();
                    return;
                }

                // 生命周期上限在 [JS_CONTEXT_MAX_LIFE_TIME, JS_CONTEXT_MAX_LIFE_TIME * 5) 内随机
                int finalMaxLifeTime = RandomUtils.nextInt(JS_CONTEXT_MAX_LIFE_TIME, JS_CONTEXT_MAX_LIFE_TIME * 5);

                /**
                 * 引擎生命周期超过指定值时，销毁，并新增引擎
                 */
                if (quickJsEngine.getLifeTime().get() >= finalMaxLifeTime) {
                    // The cap is drawn again on each return, so engines reach it at different
                    // points and are not all replaced together. With the base of 200 it falls in
                    // [200, 1000), so an engine whose lifetime count is 500 is retired only when
                    // the draw is 500 or less.
                    Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format(
                            "{0} engine {1} lifetime over {2}, don't return and destroy it, isHighLatency:" + isHighLatency, appId,
                            quickJsEngine.getName(), finalMaxLifeTime));
                    quickJsEngine.destroy();
                    // The replacement is built while the queue lock is held, so other returns to
                    // this pool wait for up to the 3000 ms creation limit.
                    QuickJsContextThread newEngine = createQuickJsContextThread(enginePoolConfig, isHighLatency);
                    if (newEngine == null) {
                        Log.w(QuickJsEnginePool.class.getName(), MessageFormat.format(
                                "returnEngine: {0} engine {1} lifetime over {2}, createQuickJsContextThread failed, isHighLatency:"
                                        + isHighLatency, appId, quickJsEngine.getName(), finalMaxLifeTime));
                        // If the replacement fails, the pool holds one engine fewer until a later
                        // addNewEngine or a rebuild adds one.
                        return;
                    }
                    contextQueue.put(newEngine);
                } else {
                    contextQueue.put(quickJsEngine);
                }

                // Re-registering covers a queue created fresh above. For an existing queue it
                // stores the same object again.
                if (isHighLatency) {
                    highLatencyEngineMap.put(appId, contextQueue);
                } else {
                    commonEnginePoolMap.put(appId, contextQueue);
                }
                Log.i(QuickJsEnginePool.class.getName(), MessageFormat.format("{0} return engine {1} , current size: {2}, isHighLatency: {3}",
                        appId, quickJsEngine.getName(), contextQueue.size(), isHighLatency));
            }
        } catch (InterruptedException e) {
            // An interrupt from put destroys the engine if its thread is still alive, so it is not
            // queued.
            if (quickJsEngine != null && quickJsEngine.isAlive()) {
                quickJsEngine.destroy();
            }
            Log.e(QuickJsEnginePool.class.getName(),
                    MessageFormat.format("{0} return engine {1} failed, isHighLatency: {2}", appId, quickJsEngine.getName(), isHighLatency));
        }
    }

    /**
     * 在线程池中创建并启动引擎线程，等待其就绪，超过 3 秒则销毁并返回 null
     *
     * @return
     */
    private QuickJsContextThread createQuickJsContextThread(QuickJsEnginePoolConfig enginePoolConfig, boolean isHighLatency) {
        // Builds the appId from the config's own params, so the log can name the app.
        String appId = SeadragonCommonUtil.convertAppId(enginePoolConfig.getEngineParam().getTntInstCode(),
                enginePoolConfig.getEngineParam().getProjectName(), enginePoolConfig.getAppEnv());
        // Construction, start and the readiness wait run on the shared executor, and the caller
        // blocks on get for the outcome.
        Future<QuickJsContextThread> submit = ThreadPoolUtil.getEnginePoolExecutor().submit(() -> {

            QuickJsContextThread quickJsContextThread = new QuickJsContextThread(enginePoolConfig.getEngineParam(), isHighLatency);
            quickJsContextThread.start();
            // isReady is polled in a busy loop with no sleep. Past 3000 ms the thread is destroyed
            // and null is returned.
            long tryMax = 3000;
            long start = System.currentTimeMillis();
            while (true) {
                long wait = System.currentTimeMillis() - start;
                if (wait > tryMax) {
                    Log.w(QuickJsEnginePool.class.getName(),
                            MessageFormat.format("app:{0} createQuickJsContextThread wait> 3000:{1} ms", appId, wait));
                    quickJsContextThread.destroy();
                    return null;
                }
                if (quickJsContextThread.isReady()) {
                    return quickJsContextThread;
                }
            }
        });

        try {
            // get returns the ready engine, or null after the timeout. Any exception from the task
            // or from the wait is logged and also gives null.
            return submit.get();
        } catch (Exception e) {
            Log.e(QuickJsEnginePool.class.getName(), MessageFormat.format("{0} createQuickJsContextThread failed", appId));
        }
        return null;
    }


    /**
     * Adds one engine to an existing queue only while the app is registered and the queue is below
     * its configured size. executeFunction uses it to replace an engine destroyed after a
     * memory-limit result.
     */
    private void addNewEngine(String appId, boolean isHighLatency) {
        QuickJsEnginePoolConfig enginePoolConfig = configMap.get(appId);
        if (enginePoolConfig == null) {
            return;
        }

        // 如果当前引擎数量已经达到配置中的数量，就不需要再添加
        int poolSize;
        LinkedBlockingQueue<QuickJsContextThread> queue;
        EnginePoolSizeConfig enginePoolSizeConfig = enginePoolConfig.getEnginePoolSizeConfig();
        if (isHighLatency) {
            poolSize = enginePoolSizeConfig.getHigLatencyPoolSize() == null ? defaultJsEngineNum : enginePoolSizeConfig.getHigLatencyPoolSize();
            queue = highLatencyEngineMap.get(appId);
        } else {
            poolSize = enginePoolSizeConfig.getCommonPoolSize() == null ? defaultJsEngineNum : enginePoolSizeConfig.getCommonPoolSize();
            queue = commonEnginePoolMap.get(appId);
        }

        // A missing queue means the pool was cleared. Unlike returnEngine, this method creates no
        // new queue.
        if (queue == null) {
            Log.w(QuickJsEnginePool.class.getName(), MessageFormat
                    .format("addNewEngine: {0} add new engine blockingQueue is empty, isHighLatency: {1}", appId, isHighLatency));
            return;
        }

        // Uses the same lock as returnEngine, so a concurrent return cannot fill the slot between
        // this size check and the put.
        synchronized (queue) {
            if (queue.size() >= poolSize) {
                Log.w(QuickJsEnginePool.class.getName(),
                        MessageFormat.format("addNewEngine: {0} add new engine blockingQueue is full, isHighLatency: {1}", appId,
                                isHighLatency));
                return;
            }

            QuickJsContextThread quickJsContextThread = null;
            try {
                // Creation can block for up to the 3000 ms readiness limit while the lock is held.
                quickJsContextThread = createQuickJsContextThread(enginePoolConfig, isHighLatency);
                if (quickJsContextThread != null) {
                    queue.put(quickJsContextThread);
                    if (isHighLatency) {
                        highLatencyEngineMap.put(appId, queue);
                    } else {
                        commonEnginePoolMap.put(appId, queue);
                    }
                    Log.i(QuickJsEnginePool.class.getName(),
                            MessageFormat.format("addNewEngine: {0} add new engine {1} , current size: {2}, isHighLatency: {3}", appId,
                                    quickJsContextThread.getName(), queue.size(), isHighLatency));
                } else {
                    Log.w(QuickJsEnginePool.class.getName(),
                            MessageFormat.format("addNewEngine: {0} add new engine failed, isHighLatency: {1}", appId, isHighLatency));
                }
            } catch (InterruptedException e) {
                if (quickJsContextThread != null && quickJsContextThread.isAlive()) {
                    quickJsContextThread.destroy();
                }
                Log.e(QuickJsEnginePool.class.getName(),
                        MessageFormat.format("addNewEngine: {0} add new engine {1} failed, isHighLatency: {2}", appId,
                                quickJsContextThread.getName(), isHighLatency));
            }
        }
    }

    // 校验参数
    private void validateParam(QuickJsEnginePoolConfig enginePoolConfig) {
        // Checks run in a fixed order, so a config missing several fields reports the first
        // problem found: a null config, params or environment, then an empty tenant code, then an
        // empty project name.
        if (enginePoolConfig == null || enginePoolConfig.getEngineParam() == null ||
                enginePoolConfig.getAppEnv() == null) {
            throw new PlatformException(SeaDragonErrorEnum.JS_ENGINE_CONTEXT_PARAM_IS_NULL);
        }
        String tntInstCode = enginePoolConfig.getEngineParam().getTntInstCode();
        String projectName = enginePoolConfig.getEngineParam().getProjectName();
        // isEmpty treats null and "" alike, while a whitespace-only code passes.
        if (StringUtils.isEmpty(tntInstCode)) {
            throw new PlatformException(SeaDragonErrorEnum.TENANT_CODE_IS_EMPTY);
        }
        if (StringUtils.isEmpty(projectName)) {
            throw new PlatformException(SeaDragonErrorEnum.PROJECT_NAME_IS_EMPTY);
        }
    }

}
