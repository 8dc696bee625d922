/*
 * Connects the on-device network cache to the MaxUI runtime and exposes it to scripts. The static
 * block runs once when the class loads. It initializes the strategy store, registers
 * CacheStrategyImpl as a request interceptor and starts the debug log socket. Each module instance
 * registers a ModeCallBack with the OKHttpClientImpl singleton, keyed by its JS context hashCode.
 * onResume marks that key as current and onDestroy removes it. ENABLE_CACHE is one static switch
 * shared by every instance, while enable persists a separate flag through SPUtils.
 */
package com.sunmi.android.elephant.netcache;

import com.blankj.utilcode.util.SPUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.module.request.RequestController;
import com.sunmi.android.elephant.netcache.debug.DebuggerSocket;
import com.sunmi.android.elephant.netcache.okhttp.OKHttpClientImpl;
import com.sunmi.android.elephant.netcache.strategy.CacheStrategyImpl;
import com.sunmi.android.elephant.netcache.strategy.CacheStrategyStore;
import com.sunmi.android.elephant.netcache.strategy.CycleThread;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetCacheModule extends MaxUIModule {

    /**
     * Static, so one value is shared across all module instances. It starts true and changes only
     * through setEnableCache or invalid.
     */
    private static final AtomicBoolean ENABLE_CACHE = new AtomicBoolean(true);
    public static final String NAME_AND_VALUES = "namesAndValues";
    public static final String CACHE_ENABLE_STR = "sunmi-cacheable";
    public static final String CACHE_MD5 = "sunmi-sum";
    /**
     * Also the SPUtils key that enable writes to.
     */
    public static final String GLOBAL_CACHE_ENABLE = "globalCacheEnable";


    static {
        // Runs once per class load, so only one CacheStrategyImpl interceptor is added no matter
        // how many modules are created.
        CacheStrategyStore.init();
        //添加拦截器
        RequestController.addInterceptor(new CacheStrategyImpl());

        DebuggerSocket.init();
    }

    public static boolean getEnable() {
        return ENABLE_CACHE.get();
    }

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
        // One-shot clear: the flag is removed with a synchronous commit before the database is
        // cleared, so each time it is set it triggers only one clear.
        if (SPUtils.getInstance().contains("Gambler_Clear_Net_Cache")
                && SPUtils.getInstance().getBoolean("Gambler_Clear_Net_Cache")) {
            SPUtils.getInstance().remove("Gambler_Clear_Net_Cache", true);
            CacheDBHelper.getInstance().clear();
        }
        //添加请求对象
        OKHttpClientImpl.getInstance().addCallBack(getJSContext().hashCode(), new ModeCallBack() {
            // Registered under getJSContext().hashCode(), the same key that onResume and onDestroy
            // use, so all three calls must see the same JS context.
            @Override
            public boolean isDestroy() {
                // Treats a missing or released instance context as destroyed.
                return getInstanceContext() == null || getInstanceContext().isReleased();
            }

            @Override
            public boolean isLocal() {
                // Returns true only when the script expression yields the string "offline". A null
                // result, a non-string result or a thrown exception all give false.
                try {
                    Object object = getJSContext().evaluate("TinyAPI.migrate.getMode()");
                    if (object != null && object instanceof String) {
                        return "offline".equals(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public long getCurrentId() {
                return getJSContext().getCurrentThreadId();
            }
        });
    }

    @Override
    public void onResume() {
        // Makes this context's callback the current one again after another module instance may
        // have taken over.
        super.onResume();
        //恢复标签
        OKHttpClientImpl.getInstance().setCurrentHashCode(getJSContext().hashCode());
    }

    @Override
    public void onDestroy() {
        // Unregisters this context's callback so the client no longer calls into a destroyed JS
        // context.
        super.onDestroy();

        //移除请求对象
        OKHttpClientImpl.getInstance().remove(getJSContext().hashCode());
    }

    /**
     * Any false call clears the scheduled task list, even when caching is already off. The flag is
     * written only when it changes.
     */
    public static void setEnableCache(boolean enable) {
        if (!enable) {
            //关闭时候停止定时任务
            CycleThread.clearTaskList();
        }

        if (ENABLE_CACHE.get() == enable) {
            return;
        }
        ENABLE_CACHE.set(enable);
    }


    @MaxUIMethodAnnotation(desc = "清除全部端缓存")
    public Boolean clear() {
        //清除定时任务
        CycleThread.clearTaskList();
        // The result comes straight from CacheDBHelper.clear; the task list is emptied first.
        return CacheDBHelper.getInstance().clear();
    }

    @MaxUIMethodAnnotation(desc = "是否开启端缓存")
    public void enable(@MaxUIParamsAnnotation Boolean enable) {
        // A null argument throws NullPointerException when unboxed. This only persists
        // GLOBAL_CACHE_ENABLE and leaves ENABLE_CACHE as it is.
        if (!enable) {
            //关闭时候停止定时任务
            CycleThread.clearTaskList();
        }
        SPUtils.getInstance().put(GLOBAL_CACHE_ENABLE, enable.booleanValue());
    }

    @MaxUIMethodAnnotation
    public Float getSize() {
        return CacheDBHelper.getInstance().getDbSize();
    }

    @MaxUIMethodAnnotation
    public void invalid() {
        // Turns off the in-memory switch only. Unlike setEnableCache(false), it leaves the task
        // list alone.
        ENABLE_CACHE.set(false);
    }

    @MaxUIMethodAnnotation
    public void setHost(@MaxUIParamsAnnotation String localHost, @MaxUIParamsAnnotation String host) {
        OKHttpClientImpl.getInstance().setLocalHost(localHost);
        OKHttpClientImpl.getInstance().setHost(host);
    }

    /**
     * Lets OKHttpClientImpl query a module's state; onModuleCreate supplies one anonymous
     * implementation per JS context.
     */
    public interface ModeCallBack {
        boolean isDestroy();

        boolean isLocal();

        long getCurrentId();
    }
}
