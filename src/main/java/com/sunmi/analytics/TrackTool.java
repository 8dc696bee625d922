/*
 * Collects analytics events: init configures the SDK and registers device and tenant properties,
 * then each public track method builds a property JSON and hands it to trackDirect. trackDirect
 * normalizes level and topic, drops an empty action_value, fills data_finger and the process name,
 * then prints level 4 events locally or forwards the rest to DataAPI. Crash events use fastTrack,
 * all others track. mApp and the started DataAPI instance both come from init.
 */
package com.sunmi.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.max.security.SecuritySDK;
import com.sunmi.analytics.sdk.DataAPI;
import com.sunmi.analytics.sdk.PropertyBuilder;
import com.sunmi.analytics.sdk.SAConfigOptions;
import com.sunmi.analytics.sdk.log.SMLog;
import com.sunmi.analytics.sdk.network.model.Constant;
import com.sunmi.analytics.sdk.util.CommonUtil;
import com.sunmi.analytics.sdk.util.ProcessUtils;
import com.sunmi.analytics.sdk.util.SpTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据采集埋点工具类
 *
 */
public class TrackTool {

    //崩溃信息
    public static final String TOPIC_EXC = "max_exc";
    //崩溃类型过程
    public static final String NATIVE = "native";
    public static final String ANR = "anr";
    public static final String CRASH = "crash";
    //日志数据
    public static final String TOPIC_LOG = "max_log";
    //用户行为数据
    public static final String TOPIC_AUT = "max_aut";
    //isv业务数据
    public static final String ISV_LOG = "isv_log";
    //isv业务异常数据
    public static final String ISV_EXC = "isv_exc";

    /**
     * Set only by init; trackDirect reads it for the process-name lookup, so events tracked before
     * init pass null.
     */
    public static Application mApp;

    /**
     * 初始化信息，需要传递进去的参数有：自定义 URL 和 application
     *
     * @param application      mApplication
     */
    public static void init(Application application,
                            String host,
                            String tokenHost,
                            String securityCodeHost,
                            String sn,
                            String appId,
                            String userId,
                            String tenantCode,
                            boolean debugLog) {
        mApp = application;
        SpTool.init(application);
        // Empty or null hosts fall back to built-in defaults; the token and security-code hosts
        // share one default.
        host = TextUtils.isEmpty(host) ? "apm-cn1.analytics.example" : host;
        tokenHost = TextUtils.isEmpty(tokenHost) ? "api-cn1.analytics.example" : tokenHost;
        securityCodeHost = TextUtils.isEmpty(securityCodeHost) ? "api-cn1.analytics.example" : securityCodeHost;

        //容器 platform app packageName sn 的实体
        Constant.putAppId(appId);
        Constant.putSn(sn);
        Constant.packageName = application.getPackageName();

        SecuritySDK.initialize(application.getApplicationContext(), securityCodeHost, appId);

        //设置 sdk 的一些信息
        SAConfigOptions saConfigOptions = new SAConfigOptions(host);
        saConfigOptions.enableLog(debugLog);
        saConfigOptions.setTokenHost(tokenHost);
        //默认缓存256M
        saConfigOptions.setMaxCacheSize(256 * 1024 * 1024L);
        // The cache limit just set is 256 * 1024 * 1024 = 268,435,456 bytes, with the L suffix
        // keeping the product a long; sharedInstance is used only after this start call.
        DataAPI.startWithConfigOptions(application, saConfigOptions);
        // A null sn, appId, userId or tenantCode leaves that key out, since JSONObject.put with a
        // null value removes the mapping; any failure is only printed.
        try {
            JSONObject common = new JSONObject();
            common.put(KeyEnum.SN.getKey(), sn);
            common.put(KeyEnum.APP_ID.getKey(), appId);
            common.put(KeyEnum.USER_ID.getKey(), userId);
            common.put(KeyEnum.TENANT_CODE.getKey(), tenantCode);
            DataAPI.sharedInstance().registerSuperProperties(common);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加公用属性
     *
     * @param object 自定义属性
     */
    public static void addCommonParams(JSONObject object) {
        DataAPI.sharedInstance().registerSuperProperties(object);
    }

    /**
     * 采集崩溃信息
     *
     * @param action 事件名称
     * @param actionValue 抛出的错误信息
     */
    public static void trackCrash(String action, String actionValue) {
        // Crash events are fixed at level 0 and topic max_exc and sent with fast set; with no
        // data_finger, trackDirect uses the MD5 of actionValue, or of action if that is empty.
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put(KeyEnum.ACTION_VALUE.getKey(), actionValue);
        messageMap.put(KeyEnum.LEVEL.getKey(), EventLevel.LEVEL_0.level);
        messageMap.put(KeyEnum.TOPIC.getKey(), TOPIC_EXC);
        trackDirect(action, PropertyBuilder.newInstance().append(messageMap).toJSONObject(), true);
    }

    /**
     * Keeps the caller's dataFinger when non-empty; null or empty falls back to the MD5 derivation
     * in trackDirect.
     */
    public static void trackCrash(String action, String actionValue, String dataFinger) {
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put(KeyEnum.ACTION_VALUE.getKey(), actionValue);
        messageMap.put(KeyEnum.DATA_FINGER.getKey(), dataFinger);
        messageMap.put(KeyEnum.LEVEL.getKey(), EventLevel.LEVEL_0.level);
        messageMap.put(KeyEnum.TOPIC.getKey(), TOPIC_EXC);
        trackDirect(action, PropertyBuilder.newInstance().append(messageMap).toJSONObject(), true);
    }

    /**
     * 采集日志
     *
     * @param action 事件名称
     */
    public static void trackLog(String action) {
        // No action_value is set, so the fingerprint becomes the MD5 of action.
        track(action, null, EventLevel.LEVEL_2.level, TOPIC_LOG);
    }

    /**
     * 采集日志
     *
     * @param action 事件名称
     * @param msg    日志内容
     */
    public static void trackLog(String action, String msg) {
        track(action, msg, EventLevel.LEVEL_2.level, TOPIC_LOG);
    }

    /**
     * 采集异常
     *
     * @param action    事件名称
     * @param exception 异常内容
     */
    public static void trackExc(String action, String exception) {
        // Level 1 on the crash topic, but sent through track rather than fastTrack.
        track(action, exception, EventLevel.LEVEL_1.level, TOPIC_EXC);
    }

    /**
     * 采集日志，isv自定义topic数据
     *
     * @param action 事件名称
     * @param msg    日志内容
     */
    public static void trackLogISV(String action, String msg) {
        // Both ISV methods use level 3 and differ only in topic.
        track(action, msg, EventLevel.LEVEL_3.level, ISV_LOG);
    }

    /**
     * 采集异常ISV自定义topic数据
     *
     * @param action    事件名称
     * @param exception 异常内容
     */
    public static void trackExcISV(String action, String exception) {
        track(action, exception, EventLevel.LEVEL_3.level, ISV_EXC);
    }

    /**
     * 通用的跟踪事件
     *
     * @param action 事件名称
     * @param msg    日志内容
     */
    private static void track(String action, String msg, int level, String topic) {
        PropertyBuilder pb = PropertyBuilder.newInstance();
        pb.append(KeyEnum.LEVEL.getKey(), level);
        pb.append(KeyEnum.TOPIC.getKey(), topic);
        // Skipping an empty msg means trackDirect fingerprints the action instead.
        if (!TextUtils.isEmpty(msg)) pb.append(KeyEnum.ACTION_VALUE.getKey(), msg);
        trackDirect(action, pb.toJSONObject(), false);
    }

    /**
     * 采集单个键值对
     *
     * @param action     事件名称
     * @param key        事件属性键
     * @param eventValue 事件属性值
     */
    public static void trackObject(String action, String key, Object eventValue) {
        // Unless key is level or topic, trackDirect applies level 2 and topic max_log; key "level"
        // with value 4 makes the event print-only.
        trackDirect(action, PropertyBuilder.newInstance().append(key, eventValue).toJSONObject(), false);
    }

    /**
     * 采集 #action #key #eventValue 一组键值对
     *
     * @param action  事件名称
     * @param mapVals 事件属性集合
     */
    public static void trackMap(String action, Map<String, Object> mapVals) {
        // The map may carry its own level, topic, action_value or data_finger; trackDirect keeps
        // valid ones and fills the rest, e.g. level 7 is out of range and becomes 2.
        trackDirect(action, PropertyBuilder.newInstance().append(mapVals).toJSONObject(), false);
    }

    /**
     * 通用的打点方式，所有的打点均走此方法，该方法会区分数据有效性，对无效数据进行过滤判定
     *
     * @param action 事件名称
     * @param object 事件属性 jsonObject
     * @param fast   是否调用 fast 上传 见 {@link DataAPI#fastTrack(String, JSONObject)}
     */
    private static void trackDirect(String action, JSONObject object, boolean fast) {
        if (object != null) {
            // A missing or non-numeric level reads as 2; anything outside 0..4, e.g. -1 or 5, is
            // also reset to 2.
            int level = object.optInt(KeyEnum.LEVEL.getKey(), EventLevel.LEVEL_2.level);
            if (level < EventLevel.LEVEL_0.level || level > EventLevel.LEVEL_4.level)
                level = EventLevel.LEVEL_2.level;
            String topic = object.optString(KeyEnum.TOPIC.getKey());
            if (TextUtils.isEmpty(topic)) topic = TOPIC_LOG;

            // An empty action_value is removed so no empty string is sent; the value read here
            // still drives the fingerprint below.
            String value = object.optString(KeyEnum.ACTION_VALUE.getKey());
            //防止空字符串的出现
            if (TextUtils.isEmpty(value) && object.has(KeyEnum.ACTION_VALUE.getKey()))
                object.remove(KeyEnum.ACTION_VALUE.getKey());
            // The fingerprint is, in order, a non-empty supplied data_finger, the MD5 of a
            // non-empty action_value, then the MD5 of action; e.g. trackLog("boot") has neither
            // and gets the MD5 of "boot".
            String dataFinger = object.optString(KeyEnum.DATA_FINGER.getKey());
            //第一层处理 dataFinger
            if (TextUtils.isEmpty(dataFinger)) {
                //用户可能会给一个NULL或空字符串
                dataFinger = !TextUtils.isEmpty(value) ? CommonUtil.getStrMd5(value) : dataFinger;
            }
            //第二层处理 dataFinger
            if (TextUtils.isEmpty(dataFinger)) {
                dataFinger = CommonUtil.getStrMd5(action);
            }
            // The normalized values overwrite any caller values; if a put throws, the trace is
            // printed and the event proceeds with what was written.
            try {
                //追加解析好的 dataFinger
                object.put(KeyEnum.DATA_FINGER.getKey(), dataFinger);
                //追加解析好的 topic、level
                object.put(KeyEnum.TOPIC.getKey(), topic);
                object.put(KeyEnum.LEVEL.getKey(), level);
                //追加进程名称
                object.put(KeyEnum.PROCESS_NAME.getKey(), ProcessUtils.getCurrentProcessName(mApp, android.os.Process.myPid()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //日志特殊处理
            if (level == EventLevel.LEVEL_4.level) {
                // Level 4 events are only printed through SMLog and never reach DataAPI.
                SMLog.i(action, object.toString());
                return;
            }
        }
        // A null object skips all normalization and is forwarded unchanged.
        if (fast) {
            DataAPI.sharedInstance().fastTrack(action, object);
        } else {
            DataAPI.sharedInstance().track(action, object);
        }
    }
}
