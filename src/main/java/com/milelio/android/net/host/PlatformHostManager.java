/*
 * Static holder of the platform's current gateway. init records the configured defaults, registers
 * a listener with the dynamic config client and starts that client. Each config event or failed
 * query becomes a PlatformHostChangeEvent that is stored and passed to the registered listeners.
 * Getters and replaceUrl use the event's gateway only while isHostChanged is true, which requires
 * a received domain that differs from the default. refresh asks the client for new domains at most
 * once per 10 seconds and reschedules itself through MaxNetChecker.
 */
package com.milelio.android.net.host;

import android.text.TextUtils;

import com.milelio.android.net.config.NetConfig;
import com.milelio.android.net.utils.NetLogUtils;
import com.milelio.platform.dynamic.config.InitConfig;
import com.milelio.platform.dynamic.core.DynamicConfigClient;
import com.milelio.platform.dynamic.listener.ConfigChangeEvent;
import com.milelio.platform.dynamic.listener.ConfigChangeListener;
import com.milelio.platform.dynamic.listener.ConfigQueryFailEvent;
import com.milelio.platform.dynamic.listener.DynamicConfigListenerHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformHostManager {

    private PlatformHostManager() {
    }

    private static final String TAG = "Max.Net.PlatHost";

    /**
     * Copy-on-write, so listeners can be added or removed while notifyChanged iterates over them.
     */
    private static final List<PlatformHostListener> hostChangeListener = new CopyOnWriteArrayList<>();

    private static volatile PlatformHostChangeEvent hostChangeEvent;

    private static String defaultPlatformDomain = "";
    private static String defaultPlatformHost = "";
    private static volatile boolean isHostChanged = false;

    /**
     * 动态配置刷新最小间隔
     */
    private static final long REFRESH_INTERVAL = 10_000L;
    /**
     * Guarded by the lock of the synchronized refresh; starting at 0 lets the first refresh always
     * run.
     */
    private static long lastRefreshTime = 0L;

    /**
     * 初始化平台
     */
    public static void init(NetConfig netConfig) {
        // The getters return these defaults until a config event brings a differing domain.
        defaultPlatformDomain = netConfig.getDomain();
        defaultPlatformHost = netConfig.getHost();

        InitConfig initConfig = new InitConfig();
        initConfig.setTenant(netConfig.getTenantCode());
        initConfig.setProjectCode(netConfig.getProjectCode());
        initConfig.setEnv(netConfig.getApiEnv());
        initConfig.setRegion(netConfig.getRegion());
        initConfig.setDomain(netConfig.getDomain());
        initConfig.setBakDomains(netConfig.getBakDomains());

        // 设置日志输出
        initConfig.setDynamicConfigLog(new PlatformHostChangeLog());

        // 订阅配置刷新结果
        DynamicConfigListenerHolder.register(new ConfigChangeListener() {
            @Override
            public Boolean subscribe(ConfigChangeEvent configChangeEvent) {
                NetLogUtils.d(TAG, "ConfigChanged:" + configChangeEvent);
                notifyChanged(configChangeEvent);

                // Type 0 is the INITIALIZED code, and on that event both checker loops start.
                if (configChangeEvent != null && configChangeEvent.getType() == 0) {
                    // 收到初始配置后开始服务状态检测
                    MaxNetChecker.getInstance().startNextCheck();
                    MaxNetChecker.getInstance().update();
                }

                return true;
            }

            @Override
            public Boolean onFail(ConfigQueryFailEvent configQueryFailEvent) {
                if (configQueryFailEvent != null) {
                    NetLogUtils.d(TAG, "ConfigChanged failed:" + configQueryFailEvent.getMessage());
                }
                // A failed query notifies listeners with the default host and clears
                // isHostChanged.
                notifyChanged(null);
                return true;
            }
        });

        DynamicConfigClient.init(initConfig);
    }

    private static void notifyChanged(ConfigChangeEvent configChangeEvent) {
        PlatformHostChangeEvent hostChangeEvent;

        if (configChangeEvent != null) {
            hostChangeEvent = new PlatformHostChangeEvent(configChangeEvent);
        }else {
            hostChangeEvent = new PlatformHostChangeEvent(defaultPlatformHost);
        }
        // The event is stored before isHostChanged is written, and both fields are volatile, so a
        // reader that sees isHostChanged true also sees the matching event.
        PlatformHostManager.hostChangeEvent = hostChangeEvent;
        // Example: if the event's domain equals the default domain, the flag stays false and the
        // getters keep returning the defaults.
        isHostChanged = configChangeEvent != null &&
                !TextUtils.equals(defaultPlatformDomain, configChangeEvent.getGwDomain());

        // A listener that throws is skipped, so the remaining listeners are still notified.
        for (PlatformHostListener listener : hostChangeListener) {
            try {
                listener.onPlatformHostChanged(hostChangeEvent);
            } catch (Exception e) {
            }
        }
    }

    public static void addChangeListener(PlatformHostListener listener) {
        hostChangeListener.add(listener);
    }

    public static void removeChangeListener(PlatformHostListener listener) {
        hostChangeListener.remove(listener);
    }

    /**
     * 刷新动态配置
     */
    public static synchronized void refresh() {
        long currentTime = System.currentTimeMillis();
        // Example: a call 4 seconds after the last refresh does nothing and, since startNextCheck
        // is then skipped, schedules no further refresh; a call 12 seconds after refreshes and
        // reschedules.
        if (currentTime - lastRefreshTime > REFRESH_INTERVAL) {
            NetLogUtils.d(TAG, "refresh dynamic host config");
            DynamicConfigClient.refreshDomain();
            lastRefreshTime = currentTime;

            // 开始下一次刷新调度（从刷新开始计时）
            MaxNetChecker.getInstance().startNextCheck();
        }
    }

    public static boolean isHostChanged() {
        return isHostChanged;
    }

    /**
     * 转换url
     */
    public static String replaceUrl(String url) {
        // URLs pass through unchanged while the default gateway is in use.
        return isHostChanged() ? DynamicConfigClient.replaceUrlHost(url) : url;
    }

    /**
     * 平台默认域名地址
     */
    public static String getDefaultPlatformHost() {
        return defaultPlatformHost;
    }

    /**
     * 平台默认域名
     */
    public static String getDefaultPlatformDomain() {
        return defaultPlatformDomain;
    }

    /**
     * 当前平台域名地址
     */
    public static String getPlatformHost() {
        // hostChangeEvent is read only once isHostChanged is true, and that flag is set after the
        // event was stored.
        return isHostChanged() ? hostChangeEvent.getGwHost() : defaultPlatformHost;
    }

    /**
     * 当前平台域名
     */
    public static String getPlatformDomain() {
        return isHostChanged() ? hostChangeEvent.getGwDomain() : defaultPlatformDomain;
    }
}
