/*
 * Keeps the migration engine's process-wide state in one lazily created singleton. That state
 * covers the environment, migration configs and apps keyed by code, migration and network status,
 * UI settings, fatigue counters and sync timestamps. createCtx fills or refreshes the singleton,
 * and the static accessors then read it. Some of those accessors throw ShadException when no
 * instance exists, while others fall back to defaults such as UNKNOWN codes, port 9999, false, 0
 * or "UNFORMED". A status change is logged through LogRecorder, and a network status change is
 * also broadcast as MIGRATE_STATUS_CHANGED.
 */
package com.milelio.shad.core.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.constant.AppEnvEnum;
import com.milelio.shad.common.constant.AppStatusEnum;
import com.milelio.shad.common.constant.MigrateStatusEnum;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.exp.ShadException;
import com.milelio.shad.common.util.DeviceUtils;
import com.milelio.shad.core.service.NetworkAvailable;
import com.milelio.shad.core.service.NetworkRecovery;
import com.milelio.shad.engine.seadragon.integration.ability.increase.permission.PermissionAbility;
import com.milelio.shad.model.MigrateApp;
import com.milelio.shad.model.MigrateAppRes;
import com.milelio.shad.model.MigrateConfig;
import com.milelio.shad.model.MigrateInfo;
import com.milelio.shad.model.MigrateUIConfig;
import com.milelio.shad.model.UserInfo;
import com.milelio.shad.ui.ShadUIManager;
import com.sunmi.max.mudskipper.JobManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class ShadContext {
    /**
     * Intent action sent by setNetworkStatus, and only when the network status actually changes;
     * receivers must register for this exact string.
     */
    public final static String MIGRATE_STATUS_CHANGED = "com.milelio.shad.MIGRATE_STATUS_CHANGED";
    /**
     * Threshold for fatigue: isReachFatigue compares with >=, so a single accFatigue call is
     * enough to reach it.
     */
    private final static int fatigueLimit = 1;
    /**
     * Threshold for confirmFatigue: with a value of 1, isReachConfirmFatigue turns true after the
     * first accConfirmFatigue call.
     */
    private final static int confirmFatigueLimit = 1;

    /**
     * Set by getInstance, createCtx or setInstance; every static accessor reads this field
     * directly instead of going through getInstance.
     */
    private static ShadContext instance = null;

    /**
     * Used as the first field of every status log line; getShardingStore substitutes "UNFORMED"
     * when it is null or blank.
     */
    private String shardingStore;
    /**
     * Filled lazily by getSn from DeviceUtils.getDeviceSN when blank, unless setSn supplied it
     * first.
     */
    private String sn;
    /**
     * 主机端口
     */
    private int port = 9999;

    /**
     * app配置
     */
    private AppEnvEnum appEnvEnum;
    /**
     * 调度配置
     */
    private Map<String, MigrateInfo> migrateInfos;

    /**
     * 更新的app配置
     */
    private Map<String, MigrateApp> migrateApps;
    /**
     * Copied from MigrateConfig by createCtx only when a config is given; otherwise it keeps its
     * previous value (false on a new instance).
     */
    private boolean decisionModel;
    /**
     * icon
     */
    private boolean showIcon;

    /**
     * 迁移状态
     */
    private MigrateStatusEnum status;

    /**
     * 网络总状态
     */
    private AppStatusEnum appStatus;
    /**
     * 探针UI配置
     */
    private MigrateUIConfig migrateUIConfig;
    /**
     * 守护服务ui
     */
    private ShadUIManager.Config shadUiConfig;
    /**
     * 用户信息
     */
    private UserInfo currentUserInfo;
    /**
     * 异步主机
     */
    private ApplicationAsyncServ applicationServ;
    /**
     * 任务调度
     */
    private JobManager jobManager;
    /**
     * 持续拜访次数
     */
    private int fatigue = 0;
    /**
     * 用户持续拜访次数
     */
    private int confirmFatigue = 0;
    /**
     * 用户最近一次取消时间
     */
    private long lastConfirmTime = 0;
    /**
     * 最近一次取消时间(包括自动取消)
     */
    private long lastCancelTime = 0;
    /**
     * 本地数据更新时间
     */
    private long lastUpdateTime = 0;
    /**
     * 云端数据下行同步时间
     */
    private long lastDownwardSyncTime = 0;
    /**
     * 效果数据上行同步时间
     */
    private long lastUpwardSyncTime = 0;

    /**
     * 阿米巴域名
     */
    private String amoebaHost;
    /**
     * 网络探测
     */
    private NetworkAvailable networkAvailable;

    /**
     * 网络恢复上报
     */
    private NetworkRecovery networkRecovery;
    /**
     * 执行中任务
     */
    private int runningQuest = 0;

    /**
     * 探针地址
     */
    private String probeUri;

    /**
     * Private so instances come only from getInstance or createCtx; a new instance starts with
     * port 9999 and all counters and timestamps at 0.
     */
    private ShadContext() {
    }

    /**
     * Logs an error if the singleton is ever garbage collected, which can only happen after
     * setInstance has dropped the static reference to it.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.e(ShadContext.class.getName(), "shad::someone destroyed me!");
        } finally {
            // Kept in finally so the parent finalization still runs even if logging throws.
            super.finalize();
        }
    }

    /**
     * Lazily creates a bare instance with no environment, maps or statuses; createCtx is what
     * fills them in.
     */
    public static ShadContext getInstance() {
        // Outer check skips the lock once the instance exists.
        if (instance == null) {
            synchronized (ShadContext.class) {
                // Re-checked inside the lock so a thread that waited on the lock does not replace
                // an instance another thread just created.
                if (instance == null)
                    instance = new ShadContext();
            }
        }
        return instance;
    }

    /**
     * Reuses any existing instance rather than replacing it. It resets migrateInfos to a new empty
     * map, which drops configs registered earlier, and sets status to INIT and appStatus to
     * ONLINE. migrateApps, the counters and the timestamps are left as they are.
     */
    public static void createCtx(String appEnv, Context context,MigrateConfig migrateConfig) {
        // The environment is resolved before taking the lock, so an unknown name throws without
        // touching any state.
        AppEnvEnum appEnvEnum = AppEnvEnum.of(appEnv);
        if (appEnvEnum == null) {
            throw new ShadException(ShadErrorEnum.APP_ENV_NOT_EXISTED);
        }

        synchronized (ShadContext.class) {
            if (instance == null) {
                instance = new ShadContext();
            }
            instance.appEnvEnum = appEnvEnum;
            instance.migrateInfos = new ConcurrentHashMap<>();
            instance.status = MigrateStatusEnum.INIT;
            instance.appStatus = AppStatusEnum.ONLINE;
            MigrateUIConfig migrateUIConfig = null;
            if (null != migrateConfig){
                instance.decisionModel = migrateConfig.isDecisionModel();
                instance.showIcon = migrateConfig.isShowIcon();
                // Bounds are strict, so only 1025..65534 is accepted: 8080 is taken, while 1024 or
                // 65535 leaves the current port (9999 on a new instance).
                if (migrateConfig.getPort() > 1024 && migrateConfig.getPort() < 65535){
                    instance.port = migrateConfig.getPort();
                }
                migrateUIConfig = migrateConfig.getMigrateUIConfig();
            }
            // Falls back to a default UI config when the MigrateConfig is null or has none, so
            // initShadUIConfig never receives null.
            if (null == migrateUIConfig){
                migrateUIConfig = new MigrateUIConfig();
            }
            instance.migrateUIConfig = migrateUIConfig;
            // Also initializes ShadUIManager with the given context as a side effect of building
            // the config.
            ShadUIManager.Config shadUiConfig = initShadUIConfig(context, instance.migrateUIConfig);
            instance.shadUiConfig = shadUiConfig;
            instance.networkAvailable = NetworkAvailable.getInstance();
            instance.networkRecovery = NetworkRecovery.getInstance();
        }

        // Runs outside the lock, so the logged state may already include changes made by another
        // thread.
        MaxUILogger.d(ShadContext.class.getName(), "shad::::Context Initial::" + JSON.toJSONString(instance));
    }


    /**
     * Returns null, rather than throwing, when no context exists or no environment has been set;
     * the two methods below behave the same way.
     */
    public static String getAppEnv() {
        if (instance == null || null == instance.appEnvEnum){
            return null;
        }
        return instance.appEnvEnum.getApp();
    }

    public static String getDbEnv() {
        if (instance == null || null == instance.appEnvEnum){
            return null;
        }
        return instance.appEnvEnum.getDb();
    }

    public static String getCLoudEnv() {
        if (instance == null || null == instance.appEnvEnum){
            return null;
        }
        return instance.appEnvEnum.getCloud();
    }

    /**
     * Although an instance method, it updates the static singleton rather than this. Unknown codes
     * are passed to MigrateStatusEnum.of unchanged, and a log line such as "STORE;set status: from
     * INIT to X;" is written only when the value differs.
     */
    public void setStatus(String status){
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_ERROR_ENUM);
        }
        MigrateStatusEnum last = instance.status;
        instance.status = MigrateStatusEnum.of(status);
        if (last != instance.status){
            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(),String.format("%s;%s;",getShardingStore(), String.format("set status: from %s to %s",last,instance.status)));
        }
    }

    /**
     * Reports UNKNOWN's code when there is no context or no status yet.
     */
    public static String getStatus(){
        if(instance != null && instance.status != null){
            return instance.status.getCode();
        }

        return MigrateStatusEnum.UNKNOWN.getCode();
    }

    /**
     * Works like setStatus, but on a change it also logs locally and broadcasts
     * MIGRATE_STATUS_CHANGED. The context is used only on a change, and a null previous status is
     * logged as an empty string.
     */
    public void setNetworkStatus(String status, Context context){
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_ERROR_ENUM);
        }
        AppStatusEnum last = instance.appStatus;
        instance.appStatus = AppStatusEnum.of(status);
        if (last != instance.appStatus){
            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(),String.format("%s;%s;",getShardingStore(), String.format("set network status: from %s to %s",(last == null ? "" : last.getCode()),instance.appStatus.getCode())));
            MaxUILogger.d(ShadContext.class.getName(), "shad:: network status changed:" + status);
            // 发送广播 通知网络状态变化
            context.sendBroadcast(new Intent(MIGRATE_STATUS_CHANGED));
        }
    }

    /**
     * Reports UNKNOWN's code when there is no context or no network status yet.
     */
    public static String getNetworkStatus(){
        if(instance != null && instance.appStatus != null){
            return instance.appStatus.getCode();
        }
        return AppStatusEnum.UNKNOWN.getCode();
    }

    /**
     * Re-registering a code overwrites the previous config. The ConcurrentHashMap created here or
     * by createCtx rejects null keys and values with a NullPointerException.
     */
    public static void registerConfig(String code,MigrateInfo migrateInfo){
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        if (instance.migrateInfos == null){
            instance.migrateInfos = new ConcurrentHashMap<>();
        }
        instance.migrateInfos.put(code,migrateInfo);
    }

    /**
     * migrateApps is created lazily here, since createCtx never sets it up. Registering the same
     * code again replaces the previous app.
     */
    public static void registerApp(String code,MigrateApp migrateApp){
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        if (instance.migrateApps == null){
            instance.migrateApps = new ConcurrentHashMap<>();
        }
        instance.migrateApps.put(code,migrateApp);
    }

    /**
     * Returns null both when nothing is registered at all and when the code is absent.
     */
    public static MigrateInfo getMigrateInfo(String code){
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        if (instance.migrateInfos == null){
            return null;
        }
        return instance.migrateInfos.get(code);
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect the context directly.
     */
    public static Map<String, MigrateInfo> getAllMigrateInfo(){
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.migrateInfos;
    }

    /**
     * Copies the registered apps into a new list in map iteration order; the list is empty when no
     * app is registered.
     */
    public static List<MigrateApp> getMigrateServices() {
        List<MigrateApp> services = new ArrayList<>();
        if (MapUtils.isNotEmpty(instance.migrateApps)) {
            for (MigrateApp value : instance.migrateApps.values()) {
                services.add(value);
            }
        }
        return services;
    }

    /**
     * Builds a reduced view of each app that carries only the tenant code, store name and build
     * code.
     */
    public static List<MigrateAppRes> getMigrateServiceRes() {
        List<MigrateAppRes> res = new ArrayList<>();
        if (MapUtils.isNotEmpty(instance.migrateApps)) {
            for (MigrateApp value : instance.migrateApps.values()) {
                MigrateAppRes vo = new MigrateAppRes();
                vo.setTenantCode(value.getTenantCode());
                vo.setStoreName(value.getStoreName());
                vo.setBuildCode(value.getBuildCode());
                res.add(vo);
            }
        }
        return res;
    }




    /**
     * Looks up by the key given to registerApp; returns null when no apps exist or the key is
     * absent.
     */
    public static MigrateApp getMigrateService(String tenantCode) {
        if (MapUtils.isNotEmpty(instance.migrateApps)) {
            return instance.migrateApps.get(tenantCode);
        }
        return null;
    }

    /**
     * Synchronized so concurrent first calls create only one server. The server is bound to the
     * port current at that first call, so later port changes do not affect it.
     */
    public synchronized static ApplicationAsyncServ getApplicationServ(){
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        if (instance.applicationServ == null){
            instance.applicationServ = new ApplicationAsyncServ(instance.port);
        }
        return instance.applicationServ;
    }

    public void setApplicationServ(ApplicationAsyncServ applicationServ) {
        this.applicationServ = applicationServ;
    }

    /**
     * Returns null until setJobManager has been called.
     */
    public static JobManager getJobManager() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.jobManager;
    }

    public void setJobManager(JobManager jobManager) {
        this.jobManager = jobManager;
    }

    /**
     * Populated by createCtx from NetworkAvailable's singleton, and replaceable through the
     * setter.
     */
    public static NetworkAvailable getNetworkAvailable() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.networkAvailable;
    }

    public void setNetworkAvailable(NetworkAvailable networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    /**
     * Populated by createCtx from NetworkRecovery's singleton.
     */
    public static NetworkRecovery getNetworkRecovery() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.networkRecovery;
    }

    public void setNetworkRecovery(NetworkRecovery networkRecovery) {
        this.networkRecovery = networkRecovery;
    }

    public static UserInfo getUserInfo() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.currentUserInfo;
    }

    /**
     * Builds a user from an id and nickname only and, unlike the UserInfo overload, pushes no
     * permissions to PermissionAbility.
     */
    public void setCurrentUserInfo(String userId, String userName) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);
        userInfo.setNickName(userName);
        this.currentUserInfo = userInfo;
    }

    /**
     * Permission codes and roles are forwarded only for a non-null user with a non-null id;
     * passing null clears the current user without touching PermissionAbility.
     */
    public void setCurrentUserInfo(UserInfo userInfo) {
        this.currentUserInfo = userInfo;
        if (userInfo != null && userInfo.getUserId() != null) {
            PermissionAbility.getInstance().setUserPermissionCodes(userInfo.getUserId(), userInfo.getPermCodes(), userInfo.getRoles());
        }
    }

    /**
     * Replaces the singleton outright; after passing null, the throwing accessors fail and the
     * others return their defaults.
     */
    public static void setInstance(ShadContext instance) {
        ShadContext.instance = instance;
    }

    public AppEnvEnum getAppEnvEnum() {
        return appEnvEnum;
    }

    public void setAppEnvEnum(AppEnvEnum appEnvEnum) {
        this.appEnvEnum = appEnvEnum;
    }

    public AppStatusEnum getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(AppStatusEnum appStatus) {
        this.appStatus = appStatus;
    }

    public Map<String, MigrateInfo> getMigrateInfos() {
        return migrateInfos;
    }

    public void setMigrateInfos(Map<String, MigrateInfo> migrateInfos) {
        this.migrateInfos = migrateInfos;
    }

    public Map<String, MigrateApp> getMigrateApps() {
        return migrateApps;
    }

    public void setMigrateApps(Map<String, MigrateApp> migrateApps) {
        this.migrateApps = migrateApps;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    /**
     * False when no context exists.
     */
    public static boolean isDecisionModel() {
        if (null != instance){
            return instance.decisionModel;
        }
        return false;
    }

    public void setDecisionModel(boolean decisionModel) {
        this.decisionModel = decisionModel;
    }

    public static boolean isShowIcon() {
        if (null != instance){
            return instance.showIcon;
        }
        return false;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * Falls back to 9999, the same as the field default, when no context exists.
     */
    public static int getPort() {
        if (null != instance){
            return instance.port;
        }
        return 9999;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns a fresh default config on each call when no context exists; the default is not
     * stored.
     */
    public static MigrateUIConfig getMigrateUIConfig() {
        if (null != instance){
            return instance.migrateUIConfig;
        }
        return new MigrateUIConfig();
    }

    public void setMigrateUIConfig(MigrateUIConfig migrateUIConfig) {
        this.migrateUIConfig = migrateUIConfig;
    }

    public static int getFatigue() {
        if (null != instance){
            return instance.fatigue;
        }
        return 0;
    }

    public void setFatigue(int fatigue) {
        this.fatigue = fatigue;
    }

    /**
     * Does nothing when no context exists; there is no upper bound.
     */
    public static void accFatigue() {
        if (null != instance){
            instance.fatigue++;
        }
    }

    /**
     * With a limit of 1, this stays true from the first accFatigue until checkCancelTime or
     * setFatigue resets the counter.
     */
    public static boolean isReachFatigue() {
        if (null != instance){
            return instance.fatigue >= fatigueLimit;
        }
        return false;
    }
    public static int getConfirmFatigue() {
        if (null != instance){
            return instance.confirmFatigue;
        }
        return 0;
    }

    public void setConfirmFatigue(int confirmFatigue) {
        this.confirmFatigue = confirmFatigue;
    }

    /**
     * Does nothing when no context exists.
     */
    public static void accConfirmFatigue() {
        if (null != instance){
            instance.confirmFatigue++;
        }
    }

    public static boolean isReachConfirmFatigue() {
        if (null != instance){
            return instance.confirmFatigue >= confirmFatigueLimit;
        }
        return false;
    }

    public static long getLastCancelTime() {
        if (null != instance){
            return instance.lastCancelTime;
        }
        return 0L;
    }

    /**
     * Resets fatigue once more than min(validHours, 12) hours have passed since the last cancel.
     * For example, validHours 24 gives a 12 h window of 43,200,000 ms, so a cancel 13 h ago resets
     * fatigue to 0. lastCancelTime itself is not cleared.
     */
    public static void checkCancelTime(int validHours) {
        // at most 12 hours
        long expireTime = Math.min(validHours, 12);
        long lastCancelTime = getLastCancelTime();
        // A value of 0 means no cancel was ever recorded, so there is nothing to expire.
        if (lastCancelTime == 0){
            return;
        }
        long now = System.currentTimeMillis();
        if (null != instance){
            long diff = (now - lastCancelTime);
            long diffHours = (expireTime * 60 * 60 * 1000);
            // The comparison is strict: exactly the window's length does not reset the counter.
            boolean res = diff > diffHours;
            if (res){
                instance.setFatigue(0);
            }
        }
    }

    public void setLastCancelTime(long lastCancelTime) {
        this.lastCancelTime = lastCancelTime;
    }

    public static long getLastConfirmTime() {
        if (null != instance){
            return instance.lastConfirmTime;
        }
        return 0L;
    }

    /**
     * Same rule as checkCancelTime, applied to confirmFatigue and lastConfirmTime: the window is
     * capped at 12 hours and a time of 0 is skipped.
     */
    public static void checkConfirmTime(long validHours) {
        // at most 12 hours
        long expireTime = Math.min(validHours, 12L);
        long lastConfirmTime = getLastConfirmTime();
        if (lastConfirmTime == 0){
            return;
        }
        long now = System.currentTimeMillis();
        if (null != instance){
            long diff = (now - lastConfirmTime);
            long diffHours = (expireTime * 60 * 60 * 1000);
            boolean res = diff > diffHours;
            if (res){
                instance.setConfirmFatigue(0);
            }
        }
    }

    public void setLastConfirmTime(long lastConfirmTime) {
        this.lastConfirmTime = lastConfirmTime;
    }

    /**
     * Null until setAmoebaHost is called.
     */
    public static String getAmoebaHost() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.amoebaHost;
    }

    public void setAmoebaHost(String amoebaHost) {
        this.amoebaHost = amoebaHost;
    }

    public static ShadUIManager.Config getShadUiConfig() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.shadUiConfig;
    }

    public void setShadUiConfig(ShadUIManager.Config shadUiConfig) {
        this.shadUiConfig = shadUiConfig;
    }

    /**
     * Throws when no context exists and stays 0 until set; the two sync-time getters below behave
     * the same way.
     */
    public static long getLastUpdateTime() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public static long getLastDownwardSyncTime() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.lastDownwardSyncTime;
    }

    public void setLastDownwardSyncTime(long lastDownwardSyncTime) {
        this.lastDownwardSyncTime = lastDownwardSyncTime;
    }

    public static long getLastUpwardSyncTime() {
        if(instance == null){
            throw new ShadException(ShadErrorEnum.SHAD_CONTEXT_NOT_EXISTED);
        }
        return instance.lastUpwardSyncTime;
    }

    public void setLastUpwardSyncTime(long lastUpwardSyncTime) {
        this.lastUpwardSyncTime = lastUpwardSyncTime;
    }

    /**
     * Returns 0 when no context exists.
     */
    public static int getRunningQuest() {
        if (null != instance){
            return instance.runningQuest;
        }
        return 0;
    }

    public void setRunningQuest(int runningQuest) {
        this.runningQuest = runningQuest;
    }

    /**
     * Callers pair this with subRunningQuest; there is no lower bound, so an unpaired decrement
     * drives the count below zero.
     */
    public void accRunningQuest() {
        this.runningQuest++;
    }
    public void subRunningQuest() {
        this.runningQuest--;
    }

    /**
     * "UNFORMED" stands in for a missing context or a blank value, keeping log prefixes non-empty.
     */
    public static String getShardingStore() {
        if(instance != null && !StringUtils.isBlank(instance.shardingStore)){
            return instance.shardingStore;
        }
        return "UNFORMED";
    }

    public void setShardingStore(String shardingStore) {
        this.shardingStore = shardingStore;
    }

    /**
     * Queries the device only when the cached value is blank, and caches whatever comes back. A
     * blank result is queried again on the next call, and with no context the method returns
     * "UNFORMED" without querying.
     */
    public static String getSn() {
        String res= "UNFORMED";
        if (instance != null){
            if (StringUtils.isBlank(instance.sn)){
                instance.sn = DeviceUtils.getDeviceSN();
            }
            if (!StringUtils.isBlank(instance.sn)){
                res = instance.sn;
            }
        }
        return res;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Requires a non-null migrateUIConfig. The offline limit is converted from minutes to ms, so
     * 30 becomes 1,800,000, and messages always show for 30,000 ms.
     */
    public static ShadUIManager.Config initShadUIConfig(Context context, MigrateUIConfig migrateUIConfig) {
        ShadUIManager.Config config = new ShadUIManager.Config()
                .setUseOfflineModeTimeLimit(migrateUIConfig.getMaxOfflineMinutes() * 60 * 1000)
                .setMessageShowDuration(30 * 1000)

                //设置离线模式的说明文案
                .setTipsDialogTitle(migrateUIConfig.getTipsDialogTitle())
                .setTipsDialogInfo(migrateUIConfig.getTipsDialogInfo())
                .setTipsDialogCancel(migrateUIConfig.getTipsDialogCancel())
                .setTipsDialogSwitch(migrateUIConfig.getTipsDialogSwitch())

                //设置离线第N分钟时的文案
                .setOfflineDurationMsg(migrateUIConfig.getOfflineDurationMsg())
                .setEnableOfflineModeMessage(migrateUIConfig.getEnableOfflineModeMessage())
                .setServerPauseDialogTitle(migrateUIConfig.getServerPauseDialogTitle())
                .setServerPauseDialogInfo(migrateUIConfig.getServerPauseDialogInfo())
                .setOfflineMaxDurationMsg(migrateUIConfig.getOfflineMaxDurationMsg());

        // Initialization happens before returning, so the returned config is already the active
        // one.
        ShadUIManager.init(context, config);
        return config;
    }

    /**
     * Unlike most getters here this is an instance method, so it must be called on the singleton.
     */
    public String getProbeUri() {
        return probeUri;
    }

    public void setProbeUri(String probeUri) {
        this.probeUri = probeUri;
    }


}
