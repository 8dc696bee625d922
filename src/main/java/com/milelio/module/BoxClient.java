/*
 * Routes platform requests either to a local box gateway (edge mode) or to the cloud. loadConfig
 * posts the store ids plus device and app details to the platform's queryFrontAppConfig endpoint
 * and picks a reachable IP from the returned gateway. applyConfig then installs the outcome: rules
 * and URL cache are reset, and BoxManager is told the new host config, where null means cloud. In
 * edge mode checkConnection repeats every 3000 ms on a private HandlerThread, probing /getTime and
 * notifying BoxManager only when availability or the chosen IP changes. getServiceHost rewrites
 * URLs that match matchRules to the edge IP through replaceHost and caches each result under the
 * original URL. edgeIp, boxAvailable, boxConfig and the URL cache are written both from the thread
 * calling loadConfig and from the handler thread.
 */
package com.milelio.module;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.blankj.utilcode.util.Utils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.config.ConfigContext;
import com.milelio.manifest.Extras;
import com.milelio.module.request.PlatformApiUtils;
import com.milelio.module.request.impl.okhttp.RequestClient;
import com.milelio.mqtt.core.box.BoxManager;
import com.milelio.mqtt.core.box.IBoxClient;
import com.milelio.mqtt.core.box.bean.BoxConfig;
import com.milelio.mqtt.core.box.bean.BoxGateway;
import com.milelio.mqtt.core.box.bean.BoxUrl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BoxClient implements IBoxClient {
    public final Map<String, BoxUrl> urlCache; // 已匹配的url缓存
    public final CopyOnWriteArrayList<Pattern> matchRules; // 需要替换ip的规则
    public final CopyOnWriteArrayList<Pattern> excludeRules; // 不允许替换ip的规则
    public String isvStoreId; // isv开发者时，需要额外传此数据
    public String maxStoreId; // max平台自己时，需要额外传此数据
    public String edgeIp; // 根据网络状态、IP可用性选出的一个IP
    public boolean boxAvailable; // 当boxConfig非pureCloud模式时，标记box中控是否可用
    public BoxConfig boxConfig; // 中控配置信息，表示了当前的模式：云端、边缘
    /**
     * Bound to a dedicated HandlerThread and used only for the periodic connection check;
     * exceptions thrown while dispatching are logged instead of ending the looper.
     */
    public final Handler handler;
    // 同一个实例，保证removeCallbacks能移除已投递的检测任务
    private final Runnable checkConnectionTask = this::checkConnection;

    public BoxClient() {
        urlCache = new ConcurrentHashMap<>();
        matchRules = new CopyOnWriteArrayList<>();
        excludeRules = new CopyOnWriteArrayList<>();
        boxAvailable = false;

        HandlerThread handlerThread = new HandlerThread("MAX.BoxClient");
        handlerThread.start();
        handlerThread.setUncaughtExceptionHandler((t, e) -> log("boxHandler UncaughtException", e));
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void dispatchMessage(@NonNull Message msg) {
                // Catching here keeps the looper alive after a failed check, and a check that
                // fails after rescheduling itself still leaves the next one queued.
                try {
                    super.dispatchMessage(msg);
                } catch (Exception exception) {
                    log("boxHandler exception :", exception);
                }
            }
        };

    }

    /**
     * Clears matchRules, excludeRules and urlCache on every call, so rules must be added
     * afterwards, as loadConfig does. An edge config supplies edgeIp from its available IP, marks
     * the box available and restarts the 3000 ms check. Null or a non-edge config cancels any
     * pending check and clears both.
     */
    public final void applyConfig(@Nullable BoxConfig config) {
        this.boxConfig = config;
        matchRules.clear();
        excludeRules.clear();
        urlCache.clear();
        if (this.boxConfig != null && this.boxConfig.isEdgeMode()) {
            edgeIp = this.boxConfig.getAvailableIP();
            boxAvailable = true;
            scheduleConnectionCheck();
        } else {
            handler.removeCallbacks(checkConnectionTask);
            boxAvailable = false;
            edgeIp = null;
        }

        // Listeners get the config passed in, so null switches them to cloud hosts.
        BoxManager.onHostChanged(boxConfig);
    }

    /**
     * 加载配置信息，并根据配置信息动态选择IP
     *
     * @return BoxConfig 当为null时，即表示使用云端（pureCloud模式）
     */
    @Nullable
    public final BoxConfig loadConfig() {
        // With neither store id set, the call returns null without calling applyConfig, so the
        // current mode and state stay as they were.
        if (TextUtils.isEmpty(isvStoreId) && TextUtils.isEmpty(maxStoreId)) {
            return null;
        }

        String tenant = ConfigContext.get("tenantCode", String.class);
        String projectCode = ConfigContext.get("projectCode", String.class);
        String appId = ConfigContext.get("appId", String.class);
        String appName = Utils.getApp().getPackageName();
        String appVersion = AppUtils.getAppVersionName();
        String platformHost = Extras.getInstance().getPlatformHost();
        String runtimeEnv = ConfigContext.get("runtimeEnv", String.class);
        // Example: runtimeEnv "prod" gives "production", "pre" stays "pre", and any other value,
        // null included, gives "sandbox".
        String appEnv = "prod".equals(runtimeEnv) ? "production" : "pre".equals(runtimeEnv) ? "pre" : "sandbox";
        String url = !TextUtils.isEmpty(platformHost) ? String.format(platformHost.startsWith("http") ? "%s/app/queryFrontAppConfig" : "https://%s/app/queryFrontAppConfig", platformHost) : "";
        HashMap<String, String> params = new HashMap<>(10);
        // 设备序列号，读取后缓存
        String sn;
        // An empty cached value counts as not cached, so a device whose serial resolves to ""
        // repeats the whole lookup on every call.
        if (!StringUtils.isEmpty(SysProps.cachedSerial)) {
            sn = SysProps.cachedSerial;
        } else {
            String serial;
            // Which property key is tried first depends on whether Build.MANUFACTURER is
            // non-empty; if that property is empty, ro.boot.serialno is read instead.
            if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
                serial = SysProps.getSystemProperty("ro.sunmi.serial");
            } else {
                serial = SysProps.getSystemProperty("ro.serialno");
            }
            sn = TextUtils.isEmpty(serial) ? SysProps.getSystemProperty("ro.boot.serialno") : serial;
            if (TextUtils.isEmpty(sn)) {
                try {
                    // Build.getSerial exists from API 26 and can throw SecurityException without
                    // the needed permission. The catch logs it and leaves sn unchanged, which also
                    // skips the Build.SERIAL fallback.
                    if (Build.VERSION.SDK_INT >= 26) {
                        sn = Build.getSerial();
                    }
                    if (TextUtils.isEmpty(sn)) {
                        sn = Build.SERIAL;
                    }
                } catch (SecurityException e) {
                    MaxUILogger.e("SNUtils", "getSn error :" + e);
                }
            }
            // The placeholder value "unknown" is turned into an empty string before caching.
            if (TextUtils.equals(sn, "unknown")) {
                sn = "";
            }
            SysProps.cachedSerial = sn;
        }
        params.put("sn", sn);
        params.put("appId", appId);
        params.put("tenant", tenant);
        params.put("projectCode", projectCode);
        params.put("isvStoreId", isvStoreId);
        params.put("maxStoreId", maxStoreId);
        params.put("appName", appName);
        params.put("version", appVersion);
        params.put("appEnv", appEnv);
        // localIp is sent only when ACCESS_WIFI_STATE is granted; otherwise the key is absent.
        if (ContextCompat.checkSelfPermission(Utils.getApp(), android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            params.put("localIp", NetworkUtils.getIpAddressByWifi());
        }

        BoxConfig config = null;
        // The request runs synchronously on the calling thread. Any Throwable, from the network or
        // from parsing, leaves config null and leads to the cloud branch below.
        try {
            config = PlatformApiUtils.postSync(url, params, BoxConfig.class);
            log("config ==> " + config, null);
        } catch (Throwable t) {
            log("request api failed", t);
        }

        // 未请求到数据、或者数据无效，都切到云端
        if (config == null || config.getWorkingMode() == null || config.getGateway() == null) {
            applyConfig(null);
            // The raw response, possibly null or missing fields, is still returned after the
            // switch to cloud.
            return config;
        }

        BoxGateway networkConfig = config.getGateway();
        // 模式为pureCloud，或者未配置任何IP，都切到云端
        if (!config.isEdgeMode() || networkConfig.getIPArray().length == 0) {
            log("box.init === box switch to cloud ==> " + config, null);
            applyConfig(null);
            return config;
        }

        // Each candidate costs up to a 200 ms reachability probe, and the current edgeIp is tried
        // before the configured list.
        String ip = pickAvailableIp(config);

        // 没选出可用的IP时，不切换模式
        if (TextUtils.isEmpty(ip)) {
            // Returning here leaves the previous mode, rules and edgeIp untouched, even if an
            // earlier call had put the client in edge mode.
            return config;
        }

        // Stored on the config first because applyConfig reads edgeIp from getAvailableIP.
        config.setAvailableIP(ip);
        // 切到边缘模式
        applyConfig(config);
        // The rules are compiled only after applyConfig has cleared the lists, and until they are
        // added getServiceHost sees no match rules and returns null. A pattern that fails to
        // compile is logged and skipped, leaving the rest in force.
        List<String> matchRules = networkConfig.getMatchRule();
        List<String> excludeRules = networkConfig.getExcludeRule();
        if (matchRules != null && !matchRules.isEmpty()) {
            for (String rule : matchRules) {
                try {
                    this.matchRules.add(Pattern.compile(rule));
                } catch (PatternSyntaxException e) {
                    log("box switch to edge, error MatchRule:" + rule, e);
                }
            }
        }

        if (excludeRules != null && !excludeRules.isEmpty()) {
            for (String rule : excludeRules) {
                try {
                    this.excludeRules.add(Pattern.compile(rule));
                } catch (PatternSyntaxException e) {
                    log("box switch to edge, error ExcludeRule: " + rule, e);
                }
            }
        }

        return config;

    }

    /**
     * 获取平台服务应该访问的地址
     *
     * @param url 原始url
     * @return 边缘模式下返回处理后的地址（命中MatchRules时替换为中控IP），否则返回null
     */
    @Nullable
    @Override
    public BoxUrl getServiceHost(String url) {
        // Null tells the caller to keep the original URL. That happens with no store id, no edge
        // IP, no match rules, or a URL that URI cannot parse.
        if (TextUtils.isEmpty(isvStoreId) && TextUtils.isEmpty(maxStoreId)) {
            return null;
        }
        if (TextUtils.isEmpty(edgeIp) || matchRules.isEmpty()) {
            return null;
        }

        // 读缓存
        if (urlCache.containsKey(url)) {
            BoxUrl boxUrl = urlCache.get(url);
            log("replace from map == " + url + " => " + boxUrl, null);
            return boxUrl;
        }

        try {
            URI uri = replaceHost(url, edgeIp);
            BoxUrl res = new BoxUrl(uri.getScheme() + "://" + uri.getHost(), uri.toString());
            urlCache.put(url, res);
            return res;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    // 收到系统消息时重新加载配置
    @Override
    public void handleSysMessage(Object message) {
        // Reloads synchronously on the caller's thread and drops the returned config.
        loadConfig();
    }

    /**
     * 标记box中控是否可用，仅当boxConfig非pureCloud模式时，才能返回中控是否可用，否则，始终为false
     *
     * @return true中控可用，false表示中控不可用
     */
    @Override
    public boolean isBoxAvailable() {
        return boxAvailable;
    }

    @Override
    public boolean isEdgeMode() {
        // Reflects only the configured mode; reachability is tracked separately by boxAvailable.
        return boxConfig != null && boxConfig.isEdgeMode();
    }


    /**
     * 设置门店ID，并重新加载配置
     *
     * @param isvStoreId 三方开发者门店Id
     * @param maxStoreId max门店Id
     */
    @SuppressWarnings("UnusedReturnValue")
    @Override
    public BoxConfig setStoreId(String isvStoreId, String maxStoreId) {
        // Both ids are stored before loadConfig, which returns null when both are empty.
        this.isvStoreId = isvStoreId;
        this.maxStoreId = maxStoreId;
        log("setStoreId ==>> isvStoreId=" + isvStoreId + ", maxStoreId=" + maxStoreId, null);
        return loadConfig();
    }

    /**
     * 替换请求地址中的ip
     *
     * @param oldUrl 原始url
     * @param edgeIp 中控IP
     * @return 替换后的地址
     * @throws URISyntaxException url无法解析时
     */
    public final URI replaceHost(String oldUrl, String edgeIp) throws URISyntaxException {
        log("replaceHost old url : " + oldUrl, null);

        // Exclude rules are checked first and win over match rules, and matches() requires the
        // whole URL string to match, not a substring.
        if (!excludeRules.isEmpty()) {
            for (Pattern pattern : excludeRules) {
                Matcher matcher = pattern.matcher(oldUrl);
                // 不需要增加ip
                if (matcher.matches()) {
                    log("replaceHost in excludeRuleList", null);
                    return new URI(oldUrl);
                }
            }
        }

        URI uri = new URI(oldUrl);

        if (TextUtils.isEmpty(uri.getPath())) {
            return uri;
        }

        if (!matchRules.isEmpty()) {
            for (Pattern pattern : matchRules) {
                Matcher matcher = pattern.matcher(oldUrl);
                // 需要增加ip
                if (matcher.matches()) {
                    URI base = new URI("http", uri.getUserInfo(), edgeIp, uri.getPort(), uri.getPath(), null, null);
                    URI res = new URI(base.toString() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "") + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : ""));
                    log("replaceHost in matchRuleList , new url = " + res, null);
                    return res;
                }
            }
        }

        return uri;
    }

    /**
     * 设置下次检测中控连接的延迟
     */
    public final void scheduleConnectionCheck() {
        // Removing first keeps at most one pending check, so repeated calls restart the 3000 ms
        // delay instead of stacking checks.
        handler.removeCallbacks(checkConnectionTask);
        handler.postDelayed(checkConnectionTask, 3000);
    }

    /**
     * 检测中控连接
     */
    public final void checkConnection() {
        // Returning before rescheduling ends the periodic loop once the client leaves edge mode.
        if (!isEdgeMode()) {
            return;
        }

        // Rescheduled before probing, so the next check is timed from the start of this one and a
        // later exception cannot stop the loop.
        scheduleConnectionCheck();

        String ip = pickAvailableIp(boxConfig);
        boolean available = !TextUtils.isEmpty(ip);
        if (available) {
            // Only a 2xx reply from /getTime on the picked IP counts as available. An IOException,
            // timeouts included, counts as unavailable, and try-with-resources closes the
            // response.
            OkHttpClient client = RequestClient.getByTimeout(500);
            String checkUrl = "http://" + ip + "/getTime?reqTime=" + System.currentTimeMillis();
            Request request = new Request.Builder().url(checkUrl).build();
            try (Response response = client.newCall(request).execute()) {
                available = response.isSuccessful();
            } catch (IOException ignored) {
                available = false;
            }
        }

        boolean ipChanged = false;
        // ip is non-empty here because available stays false when none was picked. Cached URLs
        // point at the old IP, hence the clear.
        if (available && !ip.equals(edgeIp)) {
            edgeIp = ip;
            boxConfig.setAvailableIP(ip);
            urlCache.clear();
            ipChanged = true;
        }

        log("box connection available :" + available, null);

        // Listeners are told only when availability or the edge IP changes. When the box is
        // unavailable they get null, so they fall back to cloud hosts.
        if (boxAvailable == available && !ipChanged) {
            return;
        }

        boxAvailable = available;
        if (available) {
            BoxManager.onHostChanged(boxConfig);
        } else {
            BoxManager.onHostChanged(null);
        }
    }

    /**
     * 选出可用的IP地址
     *
     * @param config 中控配置
     */
    @Nullable
    public final String pickAvailableIp(@Nullable BoxConfig config) {
        if (config == null || !config.isEdgeMode()) {
            return null;
        }

        // The current edgeIp is kept while it answers, so a working IP is not swapped for an
        // earlier one in the list. No answering candidate, or an empty list, gives null.
        if (!TextUtils.isEmpty(edgeIp) && isReachable(edgeIp)) {
            return edgeIp;
        }

        for (String ip : config.getIpArray()) {
            if (isReachable(ip)) {
                return ip;
            }
        }

        return null;
    }

    /**
     * 测试目标地址是否可以到达
     *
     * @param ip 目标
     * @return 是否可以到达
     */
    public final boolean isReachable(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        try {
            // A literal IP is parsed without a lookup, while a host name is resolved and an
            // UnknownHostException lands in the catch; the probe waits at most 200 ms.
            InetAddress inetAddress = InetAddress.getByName(ip);
            return inetAddress.isReachable(200);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * With a throwable, the message and full stack trace go to the debug log and to LogRecorder as
     * a map of tag, msg and err; without one, only the debug log is written.
     */
    public final void log(String msg, Throwable e) {
        if (e != null) {
            e.printStackTrace();
            MaxUILogger.d("MAX.BoxClient", msg + "\n" + ThrowableUtils.getFullStackTrace(e));

            HashMap<String, Object> log = new HashMap<>(3);
            log.put("tag", "MAX.BoxClient");
            log.put("msg", msg);
            log.put("err", ThrowableUtils.getFullStackTrace(e));

            LogRecorder.trackMap("MAX.BoxClient", log);
        } else {
            MaxUILogger.d("MAX.BoxClient", msg);
        }
    }
}
