/*
 * Gives configuration lookups one entry point that delegates to a chain of registered providers.
 * Reads return the first non-null value cast to the requested type, and writes stop at the first
 * provider that accepts them. Constants holds the key strings used with these calls, several of
 * which also serve as top-level field names when the project JSON is parsed.
 */
package com.milelio.core.config;

import com.google.gson.internal.Primitives;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigContext {
    public interface Constants {
        // 项目编号
        String PROJECT_CODE = "projectCode";
        // 所属区域
        String REGION = "region";
        // 所属国家
        String COUNTRY = "country";
        // 租户编号
        String TENANT_CODE = "tenantCode";
        // APPid
        String APP_ID = "appId";
        // 项目 JSON
        String PROJECT_JSON = "projectJson";
        // 支持的语言列表
        String LANGUAGE_SUPPORT_LIST = "LanguageSupportList";
        // 当前语言 key
        String CURRENT_LANGUAGE = "currentLanguage";
        // 全局全屏标志
        String GLOBAL_FULLSCREEN_FLAG = "globalFullScreenFlag";
        // 是否开启日志
        String ENABLE_LOG = "enableLog";
        /**
         * debug: 表示 debug 环境
         * test: 表示 test 环境（即 ide 内置预览环境）
         * pre: 预发布环境
         * prod: 生产环境
         */
        String IDE_ENV = "ideEnv";
        /**
         * debug: 表示 debug 环境
         * test: 表示测试环境
         * pre: 预发布环境
         * prod: 生产环境
         */
        String RUNTIME_ENV = "runtimeEnv";
        // 平台host地址
        String PLATFORM_HOST = "platformHost";

        String ROUTER_TABLE_JSON = "router_table_json";

        // 备用域名
        String BAK_HOSTS = "bakHosts";

        // 开启字节码
        String ENABLE_BYTE_CODE = "isByteCode";

        // 显示未完成多语言提示
        String I18N_UNDONE_LANGUAGE = "I18nUndoneLanguage";

        // 严格模式
        String STRICT_MODE = "strictMode";
    }

    public interface ConfigProvider {
        Object get(String key);
        boolean set(String key, Object val);
    }

    /**
     * A copy-on-write list lets providers be added or removed while another thread is iterating it
     * in get or set.
     */
    private static List<ConfigProvider> hooks = new CopyOnWriteArrayList<>();

    public static void addProvider(ConfigProvider hook) {
        hooks.add(hook);
    }

    /**
     * Primitives.wrap maps a primitive class such as int.class to Integer.class, so get(key,
     * int.class) can cast a stored Integer; a value of an unrelated type throws
     * ClassCastException. Returns null when no provider has the key.
     */
    public static <T> T get(String key, Class<T> clazz) {
        for (ConfigProvider hook : hooks) {
            Object val = hook.get(key);
            if (val != null) {
                return Primitives.wrap(clazz).cast(val);
            }
        }
        return null;
    }

    public static void removeProvider(ConfigProvider hook) {
        hooks.remove(hook);
    }

    // 第一个接受该值的 provider 生效
    public static void set(String key, Object val) {
        // When every provider returns false the value is dropped without any signal to the caller.
        for (ConfigProvider hook : hooks) {
            if (hook.set(key, val)) {
                break;
            }
        }
    }
}
