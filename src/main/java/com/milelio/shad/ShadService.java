/*
 * Runs an Android bound service whose binder lets a client start, recover, upgrade and query a
 * local data-sync engine whose state lives in the static ShadContext. init and recovery both build
 * the context, the database and the signing setup, then walk the requested apps on a worker
 * thread. For each app they fetch a cached device identity, load a model package, register sync
 * jobs with a JobManager and register a network health check. The job callbacks in initJobs move
 * the shared status to READY and the network status to ONLINE once syncing completes, while pause,
 * restart and redeploy act on the instance recorded in onCreate. init must run first, because it
 * saves the recover context that recovery, upgradeMode and redeploy later read back, and static
 * flags, a ReentrantLock and a wait/notify gate keep these flows from overlapping.
 */
package com.milelio.shad;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.milelio.android.net.interceptor.PlatformInterceptor;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.constant.AppEnvEnum;
import com.milelio.shad.common.constant.AppStatusEnum;
import com.milelio.shad.common.constant.MigrateStatusEnum;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.exp.ShadException;
import com.milelio.shad.common.util.ApmLogDelegateImpl;
import com.milelio.shad.common.util.DeviceUtils;
import com.milelio.shad.common.util.ModelUtils;
import com.milelio.shad.common.util.SignUtil;
import com.milelio.shad.core.command.CommandExecutor;
import com.milelio.shad.core.command.commands.ModelRedeployCommand;
import com.milelio.shad.core.command.commands.PauseCommand;
import com.milelio.shad.core.engine.ExtremityInfo;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.core.mapp.ModelContainer;
import com.milelio.shad.core.mapp.ModelShadApplication;
import com.milelio.shad.core.service.MdrsDataServiceImpl;
import com.milelio.shad.core.service.NetworkAvailable;
import com.milelio.shad.core.service.NetworkManage;
import com.milelio.shad.engine.common.performance.MaxPerformanceHelper;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.integration.impl.ModelMigrateServiceImpl;
import com.milelio.shad.integration.request.ModelExtremityRegistryReq;
import com.milelio.shad.integration.response.ModelExtremityRegistryResp;
import com.milelio.shad.model.ApplicationLoadContext;
import com.milelio.shad.model.MigrateApp;
import com.milelio.shad.model.MigrateAppReq;
import com.milelio.shad.model.MigrateAppRes;
import com.milelio.shad.model.MigrateConfig;
import com.milelio.shad.model.MigrateInfo;
import com.milelio.shad.model.MigrateModelInfo;
import com.milelio.shad.model.MigrateUIConfig;
import com.milelio.shad.model.ShadCommandDTO;
import com.milelio.shad.model.ShadRecoverContext;
import com.milelio.shad.model.UserInfo;
import com.milelio.shad.ui.ShadUIManager;
import com.sunmi.max.mudskipper.JobManager;
import com.sunmi.max.mudskipper.MdrsDataService;
import com.sunmi.max.mudskipper.OkHttpUtil;
import com.sunmi.max.mudskipper.dto.Job;
import com.sunmi.max.mudskipper.enums.ModeEnum;
import com.sunmi.max.mudskipper.integration.ApmLogDelegateHelper;
import com.whl.quickjs.android.QuickJSLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the binder, a job manager and the helpers the binder's flows share; the flags, the lock
 * and the gate are static, so every instance sees the same coordination state.
 */
public class ShadService extends Service {
    /**
     * Returned by getShadVersion and sent with every package load through ApplicationLoadContext.
     */
    private static final String shadVersion = "1.0.0.2025010901";

    private static final String engineVersion = "1.0.0.2025010601";

    /**
     * Minimum total RAM in megabytes accepted by checkHardware: 1024 + 512 = 1536, compared
     * against getTotalRAM, which also reports megabytes.
     */
    private final static long memoryLimit = 1024 + 512;

    /**
     * Minimum processor count checkHardware accepts; with fewer, init returns null without
     * creating anything.
     */
    private final static int coreLimit = 4;

    /**
     * Gate that holds getMode callers while a network-checked recovery rebuilds the context; being
     * static, it is shared by every instance.
     */
    private static final AccessManager accessManager = new AccessManager();

    /**
     * Set to RUNNING during the synchronous setup of init and recovery and back to IDLE in their
     * finally blocks; init and upgradeMode read it to refuse overlapping work.
     */
    private static String initStatus = "IDLE";

    /**
     * RUNNING while upgradeMode reloads a package or re-runs init from the UNKNOWN state; an
     * upgrade that sees RUNNING returns at once.
     */
    private static String upgradeExploreStatus = "IDLE";

    /**
     * The job manager below is built from this service at field initialisation, so this field must
     * stay declared before it.
     */
    private final MdrsDataService mdrsDataService = new MdrsDataServiceImpl();

    /**
     * Installed into ShadContext by init, and by recovery only when the context holds none;
     * initJobs registers every app's jobs on it.
     */
    private final JobManager jobManager = new JobManager(mdrsDataService);

    /**
     * Serialises upgradeMode: tryLock makes a concurrent call log and return instead of waiting.
     */
    private final static ReentrantLock lock = new ReentrantLock();

    private static final String CHANNEL_ID = "ForegroundShadServiceChannel";

    private static boolean isNotificationCreated = false;

    static {
        // Runs once per class load, before any instance exists: the sync library's APM logging is
        // routed to this app's delegates under the error tag, and one shared OkHttp client is
        // installed for it.
        ApmLogDelegateHelper.setRealTimeImpl(ApmLogDelegateImpl.REAL_TIME);
        ApmLogDelegateHelper.setTimingImpl(ApmLogDelegateImpl.TIMING);
        ApmLogDelegateHelper.setTag(ApmTagEnum.MAX_SHAD_ERROR.getCode());
        // Connects give up after 3 s; reads, writes and whole calls give up after 60 s; up to 5
        // idle connections are kept for 3 minutes. As ThreadPoolExecutor does with a bounded
        // queue, the dispatcher pool keeps 5 threads and adds more, up to 20, only once 1000 tasks
        // are queued; past that, submissions are rejected.
        OkHttpUtil.setOkHttpClient(new OkHttpClient.Builder()
                .addInterceptor(new PlatformInterceptor())
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 3, TimeUnit.MINUTES))
                .dispatcher(new Dispatcher(new ThreadPoolExecutor(5, 20, 1L,
                        TimeUnit.MINUTES, new ArrayBlockingQueue<>(1000))))
                .build());
    }

    /**
     * Set by onCreate to the service Android started; getInstance creates a plain object only if
     * nothing has been stored yet.
     */
    private static ShadService instance;

    /**
     * Returns the instance recorded by onCreate, creating one under the class lock when none
     * exists yet.
     */
    public static ShadService getInstance() {
        if (instance == null) {
            synchronized (ShadService.class) {
                if (instance == null) {
                    MaxUILogger.d(ShadService.class.getName(), "shad::Create ShadService " + Thread.currentThread().getName());
                    instance = new ShadService();
                }
            }
        }
        return instance;
    }

    /**
     * AIDL stub handed out by onBind. Remote calls arrive on binder threads, so these methods can
     * run concurrently and coordinate only through the static flags, the lock and the gate.
     */
    private final MigrateService.Stub binder = new MigrateService.Stub() {
        @Override
        public List<MigrateAppRes> init(String env, List<MigrateAppReq> apps, UserInfo userInfo, MigrateConfig config) throws RemoteException {
            // Devices under 1536 MB of RAM or under 4 cores get null and an info log; nothing is
            // created and initStatus is left untouched.
            if (!ShadService.this.checkHardware()) {
                LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), " device nonsupport ");
                return null;
            }
            MaxUILogger.d(ShadService.class.getName(), "shad::init " + env);
            MaxUILogger.d(ShadService.class.getName(), "shad::init " + JSON.toJSONString(apps));
            MaxUILogger.d(ShadService.class.getName(), "shad::init " + userInfo.getUserId());
            MaxUILogger.d(ShadService.class.getName(), "shad::init " + userInfo.getPermCodes());
            MaxUILogger.d(ShadService.class.getName(), "shad::init " + userInfo.getRoles());
            MaxUILogger.d(ShadService.class.getName(), "shad::init " + JSON.toJSONString(config));
            MaxUILogger.d(ShadService.class.getName(), "shad::shad init starting...");
            try {
                // A second init arriving during the synchronous setup below returns null instead
                // of building a second context.
                if (StringUtils.equals(initStatus, "RUNNING")) {
                    MaxUILogger.d(ShadService.class.getName(), "shad::shad is still init: " + ShadContext.getStatus());
                    return null;
                }
                // When the engine is already READY or MIGRATING, the UI config is reapplied and
                // the cached result returned, so a repeated init starts nothing new. restart and
                // redeploy set PAUSE first so that they get past this check.
                if (StringUtils.equals(ShadContext.getStatus(), MigrateStatusEnum.READY.getCode()) || StringUtils.equals(ShadContext.getStatus(), MigrateStatusEnum.MIGRATING.getCode())) {
                    ShadContext.initShadUIConfig(Utils.getApp().getApplicationContext(), ShadContext.getMigrateUIConfig());
                    MaxUILogger.d(ShadService.class.getName(), "shad::shad is already started.");
                    return ShadContext.getMigrateServiceRes();
                }
                // The order below matters: the context must exist before the user, the database
                // and the job manager are stored in it, and the worker thread later reads all of
                // them.
                initStatus = "RUNNING";
                MaxUILogger.d(ShadService.class.getName(), "shad::init QuickJS.");
                QuickJSLoader.init();
                MaxUILogger.d(ShadService.class.getName(), "shad::create shad context.");
                ShadContext.createCtx(env, Utils.getApp().getApplicationContext(), config);
                MaxUILogger.d(ShadService.class.getName(), "shad::set current information.");
                ShadContext.getInstance().setCurrentUserInfo(userInfo);
                MaxUILogger.d(ShadService.class.getName(), "shad::init model container.");
                ModelContainer.getInstance();
                MaxUILogger.d(ShadService.class.getName(), "shad::init database.");
                DatabaseHelper.init(Utils.getApp().getApplicationContext(), AppEnvEnum.of(env).getDb());
                SignUtil.init(Utils.getApp().getApplicationContext());
                ShadContext.getInstance().setJobManager(jobManager);
                // Saving the request with ONLINE status lets recovery, upgradeMode in the UNKNOWN
                // state and redeploy replay this same init later.
                ShadRecoverContext recoverContext = new ShadRecoverContext(env, apps, userInfo, config, AppStatusEnum.ONLINE.getCode());
                ShadRecoverContext.saveRecoverContext(Utils.getApp().getApplicationContext(), recoverContext);
                // Apps are loaded on a thread that is never joined, so init returns before any app
                // is ready; progress shows up only through the status in ShadContext and getMode.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ShadContext.isShowIcon()) {
                                ShadUIManager.showLoading(Utils.getApp().getApplicationContext());
                                ShadUIManager.showMessage(Utils.getApp().getApplicationContext(), ShadContext.getMigrateUIConfig().getInitMsg());
                            }
                            // Apps are handled in order, and the first exception ends the loop,
                            // leaving later apps unregistered and the status UNKNOWN.
                            for (MigrateAppReq app : apps) {
                                String workId = ModelUtils.convertAppId(app.getTenantCode(), app.getStoreName());
                                MaxUILogger.d(ShadService.class.getName(), "shad::start loading app: " + workId);
                                MigrateApp migrateApp = new MigrateApp(app.getTenantCode(), app.getStoreName());
                                MaxUILogger.d(ShadService.class.getName(), "shad::init work id: " + workId);
                                // Passes the app code as the registry namespace; once an identity
                                // is cached, every later app reuses it whatever its code or host.
                                ExtremityInfo extremityInfo = initExtremityInfo(app.getAppCode(), app.getHost());
                                migrateApp.setHost(app.getHost());
                                migrateApp.setWorkerId(extremityInfo.getWorkerId());
                                migrateApp.setExtremityIdentifier(extremityInfo.getExtremityIdentifier());
                                migrateApp.setExtremityFinger(extremityInfo.getExtremityFinger());
                                migrateApp.setShardingVal(app.getShardingVal());
                                ShadContext.registerApp(workId, migrateApp);
                                // The first app with a non-blank host sets the shared host; later
                                // apps never replace it.
                                if (StringUtils.isBlank(ShadContext.getAmoebaHost())) {
                                    ShadContext.getInstance().setAmoebaHost(app.getHost());
                                }

                                MaxUILogger.d(ShadService.class.getName(), "shad::download package: " + workId);
                                ApplicationLoadContext context = new ApplicationLoadContext();
                                context.setHost(app.getHost());
                                // A null build code leaves the choice of package to
                                // reloadApplication, unlike upgradeMode, which names the wanted
                                // code.
                                context.setNeedBuildCode(null);
                                context.setSn(ShadContext.getSn());
                                context.setShadVersion(getShadVersion());
                                ModelShadApplication application = ModelContainer.getInstance().reloadApplication(app.getTenantCode(), app.getStoreName(), AppEnvEnum.of(env).getCloud(), Utils.getApp(), context);
                                // The sharding store comes from the first app that reaches this
                                // point while the context still holds the placeholder UNFORMED.
                                if (StringUtils.equals("UNFORMED", ShadContext.getShardingStore())) {
                                    ShadContext.getInstance().setShardingStore(app.getShardingVal());
                                }
                                // The default of -2 is kept unless the loaded package carries the
                                // pause command, in which case that command's result is used. Only
                                // a result equal to CommandExecutor.SUCCESS skips job registration
                                // and ONLINE mode; any other value, the default included,
                                // registers jobs.
                                int ret = -2;
                                if (application != null && StringUtils.equals(application.getCommandName(), PauseCommand.getInstance().getCommandName())) {
                                    ret = application.getCommandRet();
                                }
                                if (CommandExecutor.SUCCESS != ret) {
                                    initJobs(env, migrateApp);
                                    jobManager.setMode(app.getAppCode(), ModeEnum.ONLINE);
                                }
                                String str = "shad::init " + workId + " finished ::" + ShadContext.getStatus();
                                MaxUILogger.d(ShadService.class.getName(), str);
                                LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_FINISHED.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str));
                                // Health checks are registered last, so an app whose iteration
                                // fails earlier gets none.
                                NetworkManage.getInstance().registerHealthCheckApp(app.getTenantCode(), app.getStoreName(), AppEnvEnum.of(env).getCloud());
                            }
                            if (ShadContext.isShowIcon()) {
                                ShadUIManager.showMessage(Utils.getApp().getApplicationContext(), ShadContext.getMigrateUIConfig().getInitMsg());
                            }
                            MaxUILogger.d(ShadService.class.getName(), "shad::init finished::" + JSON.toJSONString(ShadContext.getMigrateServiceRes()));
                        } catch (Exception e) {
                            // UNKNOWN is the state in which upgradeMode re-runs init from the
                            // saved recover context.
                            ShadContext.getInstance().setStatus(MigrateStatusEnum.UNKNOWN.getCode());
                            Log.e(ShadService.class.getName(), String.valueOf(e.getLocalizedMessage()));
                            e.printStackTrace();
                            Log.e(ShadService.class.getName(), "shad::init failed::" + ShadContext.getStatus() + "::" + ShadContext.getNetworkStatus());
                            // Only the first requested app is named in the report; apps must hold
                            // at least one entry for get(0).
                            String str = String.format("init failed: app=%s, status=%s, networkStatus=%s", apps.get(0) == null ? "empty app" : apps.get(0).getAppCode(), ShadContext.getStatus(), ShadContext.getNetworkStatus());
                            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str), e);
                        }
                    }
                }).start();
                // This logs the result as it stands before the worker has finished; the normal
                // path returns null in every case.
                MaxUILogger.d(ShadService.class.getName(), "shad::init finished::" + JSON.toJSONString(ShadContext.getMigrateServiceRes()));
                return null;
            } catch (Exception e) {
                Log.e(ShadService.class.getName(), "shad::init error::" + e.getLocalizedMessage());
                e.printStackTrace();
                String str = String.format("init finally failed: app=%s, status=%s, networkStatus=%s", apps.get(0) == null ? "empty app" : apps.get(0).getAppCode(), ShadContext.getStatus(), ShadContext.getNetworkStatus());
                LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str), e);
                return null;
            } finally {
                // This runs as soon as the worker thread starts, so initStatus covers only the
                // setup above, not the app loading.
                initStatus = "IDLE";
            }
        }

        // Replaces the user in the live context only; the saved recover context keeps the user
        // passed to init, which is the one a recovery restores.
        @Override
        public void setCurrentUser(UserInfo user) {
            ShadContext.getInstance().setCurrentUserInfo(user);
        }

        @Override
        public String getMode() throws RemoteException {
            try {
                // Blocks while a recovery with needCheckMode is rebuilding, so callers do not read
                // the network status of a half-built context.
                accessManager.waitForAccess();
            } catch (InterruptedException e) {
                Log.e(ShadService.class.getName(), "InterruptedException in waitForAccess by ShadService", e);
                e.printStackTrace();
            }
            return ShadContext.getNetworkStatus();
        }

        @Override
        public void upgradeMode(final MigrateAppReq app) throws RemoteException {
            long now = System.currentTimeMillis();
            // Calls within 60 * 1000 = 60000 ms of the last attempt are dropped; for example, a
            // call 45 s after the previous one logs the slow-down line and returns.
            if (now - ShadContext.getLastUpdateTime() < 60 * 1000) {
                MaxUILogger.d(ShadService.class.getName(), "shad::slow down " + app.getBuildCode());
                return;
            }
            // The timestamp is stored before tryLock and before any check, so even an attempt that
            // is then refused or cancelled restarts the 60 s window.
            ShadContext.getInstance().setLastUpdateTime(System.currentTimeMillis());
            // tryLock never waits: a concurrent upgrade logs and returns. The lock stays held
            // until the reload thread below finishes, because latch.await keeps this thread inside
            // the try.
            if (lock.tryLock()) {
                try {
                    MaxUILogger.d(ShadService.class.getName(), "shad::now try to update model " + app.getBuildCode());
                    if (StringUtils.equals(initStatus, "RUNNING")) {
                        MaxUILogger.d(ShadService.class.getName(), "shad::shad is still init: " + ShadContext.getStatus());
                        return;
                    }
                    if (StringUtils.equals(upgradeExploreStatus, "RUNNING")) {
                        MaxUILogger.d(ShadService.class.getName(), "shad::upgrade is running.");
                        return;
                    }
                    // A build code must be non-blank, start with BRE and be exactly 34 characters
                    // long; a 33-character code, for example, is only logged.
                    if (StringUtils.isBlank(app.getBuildCode()) || !StringUtils.startsWith(app.getBuildCode(), "BRE") || StringUtils.length(app.getBuildCode()) != 34) {
                        MaxUILogger.d(ShadService.class.getName(), "shad::build code is error: " + app.getBuildCode());
                    } else {
                        // The status picks the path: INIT or MIGRATING cancels, READY or PAUSE
                        // compares build codes, UNKNOWN re-runs init from the saved context, and
                        // anything else cancels.
                        if (StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.INIT.getCode()) || StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.MIGRATING.getCode())) {
                            MaxUILogger.d(ShadService.class.getName(), "shad::upgrade cancelled with status :: " + app.getBuildCode() + " " + ShadContext.getStatus());
                        } else if (StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.READY.getCode()) || StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.PAUSE.getCode())) {
                            MigrateApp migrateApp = ShadContext.getMigrateService(app.getAppCode());
                            // An app that was never registered, or one already on the requested
                            // build code (compared ignoring case), is not reloaded.
                            if (migrateApp == null || StringUtils.equalsIgnoreCase(app.getBuildCode(), migrateApp.getBuildCode())) {
                                MaxUILogger.d(ShadService.class.getName(), "shad::no need to upgrade.");
                                String str = "app " + app.getAppCode() + " buildCode " + app.getBuildCode() + " is the same, dose not need to upgrade";
                                LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str));
                            } else {
                                MaxUILogger.d(ShadService.class.getName(), "shad::now  :: " + migrateApp.getBuildCode() + " need :: " + app.getBuildCode());
                                upgradeExploreStatus = "RUNNING";
                                // The latch makes this binder call wait for the reload thread, so
                                // the lock and upgradeExploreStatus stay set for the whole
                                // upgrade.
                                final CountDownLatch latch = new CountDownLatch(1);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Read again inside the thread; this is the same
                                            // registered app that was checked above.
                                            MigrateApp migrateApp = ShadContext.getMigrateService(app.getAppCode());
                                            ModelShadApplication application;
                                            try {
                                                ApplicationLoadContext context = new ApplicationLoadContext();
                                                context.setHost(migrateApp.getHost());
                                                // Naming the wanted build code lets
                                                // reloadApplication return null when the cloud
                                                // package does not match; that case is logged and
                                                // then treated like a missing command result.
                                                context.setNeedBuildCode(app.getBuildCode());
                                                context.setSn(ShadContext.getSn());
                                                context.setShadVersion(getShadVersion());
                                                application = ModelContainer.getInstance().reloadApplication(app.getTenantCode(), app.getStoreName(), ShadContext.getCLoudEnv(), Utils.getApp(), context);
                                                if (application == null) {
                                                    MaxUILogger.d(ShadService.class.getName(), "shad::upgrade cancelled :: cloud build code isn't match");
                                                }
                                            } catch (ShadException e) {
                                                Log.e(ShadService.class.getName(), "shad:: reload application error: " + e.getLocalizedMessage());
                                                // A package that failed to initialise puts the
                                                // status back to READY and keeps the current model;
                                                // any other load error sets UNKNOWN and triggers
                                                // recovery(false) from the saved context.
                                                if (StringUtils.equals(e.getErrorCode(), ShadErrorEnum.MODEL_PACKAGE_INIT_ERROR.getCode())) {
                                                    ShadContext.getInstance().setStatus(MigrateStatusEnum.READY.getCode());
                                                    String str = String.format("update model failed: app=%s, status=%s, networkStatus=%s, buildCode=%s", app.getAppCode(), ShadContext.getStatus(), ShadContext.getNetworkStatus(), app.getBuildCode());
                                                    LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(),
                                                            String.format("%s;%s;", ShadContext.getShardingStore(), str), e);
                                                    return;
                                                }
                                                ShadContext.getInstance().setStatus(MigrateStatusEnum.UNKNOWN.getCode());
                                                String str = String.format("update model app info failed: app=%s, status=%s, networkStatus=%s, buildCode=%s", app.getAppCode(), ShadContext.getStatus(), ShadContext.getNetworkStatus(), app.getBuildCode());
                                                LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str), e);
                                                // recovery returns early only for READY, MIGRATING
                                                // or INIT, so with UNKNOWN just set it rebuilds
                                                // everything, synchronously, before this thread
                                                // releases the latch.
                                                recovery(false);
                                                return;
                                            }
                                            // Unlike init, any command result counts here: jobs
                                            // are re-registered unless the loaded package reports
                                            // CommandExecutor.SUCCESS, and a null application
                                            // keeps -2 and so re-registers.
                                            int ret = -2;
                                            if (application != null) {
                                                ret = application.getCommandRet();
                                            }
                                            if (CommandExecutor.SUCCESS != ret) {
                                                initJobs(ShadContext.getAppEnv(), migrateApp);
                                                jobManager.setMode(app.getAppCode(), ModeEnum.ONLINE);
                                            }
                                            MaxUILogger.d(ShadService.class.getName(), "shad::upgrade finished :: " + JSON.toJSONString(ShadContext.getMigrateService(app.getAppCode())));
                                            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), " model updated "));
                                        } finally {
                                            // Counted down in finally, so latch.await returns even
                                            // when the reload throws or returns early.
                                            latch.countDown();
                                        }
                                    }
                                }).start();
                                latch.await();
                            }
                        } else if (StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.UNKNOWN.getCode())) {
                            // Set so that other upgrades are refused while init runs; the finally
                            // block below resets it once init returns, which happens before init's
                            // worker thread finishes.
                            upgradeExploreStatus = "RUNNING";
                            ShadRecoverContext recoverContext = ShadRecoverContext.getRecoverContext(Utils.getApp().getApplicationContext());
                            // Every field init needs must be present; an empty or partial saved
                            // context leaves the status UNKNOWN.
                            if (recoverContext == null || recoverContext.getApps() == null || recoverContext.getApps().size() < 1 || StringUtils.isBlank(recoverContext.getEnv()) || recoverContext.getUserInfo() == null || recoverContext.getConfig() == null) {
                                Log.w(ShadService.class.getName(), "shad::re-init info empty");
                                return;
                            }
                            // Calls the binder's own init on this thread while the lock is held;
                            // init's hardware check and RUNNING check still apply.
                            init(recoverContext.getEnv(), recoverContext.getApps(), recoverContext.getUserInfo(), recoverContext.getConfig());
                        } else {
                            MaxUILogger.d(ShadService.class.getName(), "shad::upgrade cancelled :: " + app.getBuildCode());
                        }
                    }
                } catch (Exception e) {
                    // Any unexpected failure marks the status UNKNOWN, reports it and attempts a
                    // full recovery, so the next upgradeMode starts either from a rebuilt context
                    // or from the re-init path.
                    ShadContext.getInstance().setStatus(MigrateStatusEnum.UNKNOWN.getCode());
                    String str = String.format("update model finally failed: app=%s, status=%s, networkStatus=%s, buildCode=%s", app.getAppCode(), ShadContext.getStatus(), ShadContext.getNetworkStatus(), app.getBuildCode());
                    LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str), e);
                    recovery(false);
                    Log.e(ShadService.class.getName(), "shad::upgrade error::" + e.getLocalizedMessage(), e);
                } finally {
                    // Both are released on every path through the locked block, the early returns
                    // included.
                    upgradeExploreStatus = "IDLE";
                    lock.unlock();
                }
            } else {
                MaxUILogger.d(ShadService.class.getName(), "shad::repetitive upgrade found :: " + app.getBuildCode());
            }
        }

        // Rebuilds the engine from the saved recover context and waits for the rebuild to finish.
        // With needCheckMode true it proceeds only when the saved network status is OFFLINE,
        // holding getMode callers meanwhile; with false it proceeds whenever the status is not
        // READY, MIGRATING or INIT.
        @Override
        public void recovery(boolean needCheckMode) {
            MaxUILogger.d(ShadService.class.getName(), "shad::Try to load shad recovery context");
            if (StringUtils.equals(ShadContext.getStatus(), MigrateStatusEnum.READY.getCode()) || StringUtils.equals(ShadContext.getStatus(), MigrateStatusEnum.MIGRATING.getCode())) {
                ShadContext.initShadUIConfig(Utils.getApp().getApplicationContext(), ShadContext.getMigrateUIConfig());
                MaxUILogger.d(ShadService.class.getName(), "shad::shad is already initialed. " + ShadContext.getStatus());
                return;
            }
            if (StringUtils.equals(ShadContext.getStatus(), MigrateStatusEnum.INIT.getCode())) {
                MaxUILogger.d(ShadService.class.getName(), "shad::shad is initialing.");
                return;
            }
            ShadRecoverContext recoverContext = ShadRecoverContext.getRecoverContext(Utils.getApp().getApplicationContext());
            if (recoverContext == null || recoverContext.getApps() == null || recoverContext.getApps().size() < 1 || StringUtils.isBlank(recoverContext.getEnv()) || recoverContext.getUserInfo() == null || recoverContext.getConfig() == null) {
                Log.w(ShadService.class.getName(), "shad::recover info empty");
                return;
            }
            // With needCheckMode, a context saved with any network status other than OFFLINE
            // (compared ignoring case) is left alone.
            if (needCheckMode && !StringUtils.equalsIgnoreCase(recoverContext.getNetworkStatus(), AppStatusEnum.OFFLINE.getCode())) {
                MaxUILogger.d(ShadService.class.getName(), "shad::needn't recover " + recoverContext.getNetworkStatus());
                return;
            }
            MaxUILogger.d(ShadService.class.getName(), "shad::recover " + recoverContext.getEnv());
            MaxUILogger.d(ShadService.class.getName(), "shad::recover " + JSON.toJSONString(recoverContext.getApps()));
            MaxUILogger.d(ShadService.class.getName(), "shad::recover " + recoverContext.getUserInfo().getUserId());
            MaxUILogger.d(ShadService.class.getName(), "shad::recover " + recoverContext.getUserInfo().getPermCodes());
            MaxUILogger.d(ShadService.class.getName(), "shad::recover " + recoverContext.getUserInfo().getRoles());
            MaxUILogger.d(ShadService.class.getName(), "shad::recover " + JSON.toJSONString(recoverContext.getConfig()));

            if (needCheckMode) {
                // The gate is closed only here but reopened in finally on every path, so a
                // recovery without the check reopens a gate that is already open, which has no
                // effect.
                accessManager.revertAccess();
            }

            try {
                MaxUILogger.d(ShadService.class.getName(), "shad::shad recover starting...");
                // Sets the flag so that init and upgradeMode back off while the context is
                // rebuilt.
                initStatus = "RUNNING";
                MaxUILogger.d(ShadService.class.getName(), "shad::recovery QuickJS.");
                QuickJSLoader.init();

                MaxUILogger.d(ShadService.class.getName(), "shad::recover shad context.");
                ShadContext.createCtx(recoverContext.getEnv(), Utils.getApp().getApplicationContext(), recoverContext.getConfig());
                // A context saved as OFFLINE resumes as MIGRATING and OFFLINE; anything else
                // resumes as READY and ONLINE, and either is set before any app has been reloaded.
                if (StringUtils.equalsIgnoreCase(recoverContext.getNetworkStatus(), AppStatusEnum.OFFLINE.getCode())) {
                    ShadContext.getInstance().setStatus(MigrateStatusEnum.MIGRATING.getCode());
                    ShadContext.getInstance().setNetworkStatus(AppStatusEnum.OFFLINE.getCode(), Utils.getApp().getApplicationContext());
                } else {
                    ShadContext.getInstance().setStatus(MigrateStatusEnum.READY.getCode());
                    ShadContext.getInstance().setNetworkStatus(AppStatusEnum.ONLINE.getCode(), Utils.getApp().getApplicationContext());
                }

                MaxUILogger.d(ShadService.class.getName(), "shad::recover current information.");
                ShadContext.getInstance().setCurrentUserInfo(recoverContext.getUserInfo());
                MaxUILogger.d(ShadService.class.getName(), "shad::recover model container.");
                ModelContainer.getInstance();

                MaxUILogger.d(ShadService.class.getName(), "shad::recover database.");
                DatabaseHelper.init(Utils.getApp().getApplicationContext(), AppEnvEnum.of(recoverContext.getEnv()).getDb());
                SignUtil.init(Utils.getApp().getApplicationContext());
                // The context keeps whatever job manager it already holds; this instance's own is
                // installed only when there is none.
                if (ShadContext.getJobManager() == null) {
                    ShadContext.getInstance().setJobManager(jobManager);
                }
                // The latch turns the worker into a synchronous step: recovery returns, and the
                // gate reopens, only after every app has been processed or the worker has failed.
                final CountDownLatch latch = new CountDownLatch(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (MigrateAppReq app : recoverContext.getApps()) {
                                String workId = ModelUtils.convertAppId(app.getTenantCode(), app.getStoreName());
                                MaxUILogger.d(ShadService.class.getName(), "shad::start recover app: " + workId);
                                MigrateApp migrateApp = new MigrateApp(app.getTenantCode(), app.getStoreName());
                                MaxUILogger.d(ShadService.class.getName(), "shad::recovery work id: " + workId);
                                // The host is passed as empty; it is used only when no identity is
                                // cached yet, since a cached identity is read back without any
                                // request.
                                ExtremityInfo extremityInfo = initExtremityInfo(app.getAppCode(), "");
                                migrateApp.setHost(app.getHost());
                                migrateApp.setWorkerId(extremityInfo.getWorkerId());
                                migrateApp.setExtremityIdentifier(extremityInfo.getExtremityIdentifier());
                                migrateApp.setExtremityFinger(extremityInfo.getExtremityFinger());
                                migrateApp.setShardingVal(app.getShardingVal());
                                ShadContext.registerApp(workId, migrateApp);
                                if (StringUtils.isBlank(ShadContext.getAmoebaHost())) {
                                    ShadContext.getInstance().setAmoebaHost(app.getHost());
                                }

                                MaxUILogger.d(ShadService.class.getName(), "shad::recover application: " + workId);
                                // Recovery restores the app using the environment's database name,
                                // whereas init loads packages using its cloud name.
                                ModelContainer.getInstance().recoverApplication(app.getTenantCode(), app.getStoreName(), AppEnvEnum.of(recoverContext.getEnv()).getDb(), Utils.getApp());
                                if (StringUtils.equals("UNFORMED", ShadContext.getShardingStore())) {
                                    ShadContext.getInstance().setShardingStore(app.getShardingVal());
                                }
                                // Jobs are always registered during recovery, and their mode
                                // follows the saved network status; OFFLINE apps stay offline
                                // until the upward callback in initJobs switches every app back to
                                // ONLINE.
                                initJobs(recoverContext.getEnv(), migrateApp);
                                if (StringUtils.equalsIgnoreCase(recoverContext.getNetworkStatus(), AppStatusEnum.OFFLINE.getCode())) {
                                    ShadContext.getJobManager().setMode(app.getAppCode(), ModeEnum.OFFLINE);
                                } else {
                                    ShadContext.getJobManager().setMode(app.getAppCode(), ModeEnum.ONLINE);
                                }
                                NetworkManage.getInstance().registerHealthCheckApp(app.getTenantCode(), app.getStoreName(), AppEnvEnum.of(recoverContext.getEnv()).getCloud());
                                MaxUILogger.d(ShadService.class.getName(), "shad::recover " + workId + " finished ::" + ShadContext.getStatus());
                            }
                            // Offline resume: getApplicationServ is called and its result
                            // discarded, then the thread sleeps 1500 ms before network recovery
                            // starts with the saved offline duration.
                            if (StringUtils.equalsIgnoreCase(recoverContext.getNetworkStatus(), AppStatusEnum.OFFLINE.getCode())) {
                                try {
                                    ShadContext.getApplicationServ();
                                    Thread.sleep(1500);
                                    MaxUILogger.d(ShadService.class.getName(), "shad::========== Shad http d restart ==========");
                                } catch (Exception e) {
                                    MaxUILogger.d(ShadService.class.getName(), "shad::" + e.getMessage());
                                    e.printStackTrace();
                                    LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), "ApplicationServ restart failed"), e);
                                }
                                ShadContext.getNetworkRecovery().start(Utils.getApp().getApplicationContext(), recoverContext.getOfflineDuration());
                                if (ShadContext.isShowIcon()) {
                                    ShadUIManager.showOffline(Utils.getApp().getApplicationContext());
                                }
                            } else {
                                // An online resume only restarts the network availability watcher.
                                ShadContext.getNetworkAvailable().start(Utils.getApp().getApplicationContext());
                            }
                            MaxUILogger.d(ShadService.class.getName(), "shad:: ^oo^ recover finished ::" + recoverContext.getNetworkStatus() + "::" + JSON.toJSONString(ShadContext.getMigrateServiceRes()));
                        } catch (Exception e) {
                            // A failing app leaves the status UNKNOWN, the same state a failed
                            // init leaves, which upgradeMode later answers by re-running init.
                            ShadContext.getInstance().setStatus(MigrateStatusEnum.UNKNOWN.getCode());
                            Log.e(ShadService.class.getName(), String.valueOf(e.getLocalizedMessage()));
                            e.printStackTrace();
                            Log.e(ShadService.class.getName(), "shad::recover failed::" + ShadContext.getStatus() + "::" + ShadContext.getNetworkStatus());
                            String str = String.format("recover failed: app=%s, status=%s, networkStatus=%s", recoverContext.getApps().get(0) == null ? "empty app" : recoverContext.getApps().get(0).getAppCode(), ShadContext.getStatus(), ShadContext.getNetworkStatus());
                            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str), e);
                        } finally {
                            latch.countDown();
                        }
                    }
                }).start();
                latch.await();
            } catch (Exception e) {
                Log.e(ShadService.class.getName(), "shad::recover error::" + e.getLocalizedMessage());
                e.printStackTrace();
            } finally {
                // Runs after the worker ends or after a setup exception, so getMode callers are
                // never left blocked by this recovery.
                initStatus = "IDLE";
                accessManager.grantAccess();
            }
        }

        @Override
        public void executeShadCommand(ShadCommandDTO shadCommand) throws RemoteException {
            // A null command is ignored and logs nothing.
            if (shadCommand == null) {
                return;
            }
            // The command is serialised only for the log lines; CommandExecutor receives the DTO
            // itself.
            String command = JsonUtil.toJson(shadCommand);
            String str = "shad::execute shad command::" + ShadContext.getStatus() + "::" + command;
            MaxUILogger.d(ShadService.class.getName(), str);
            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;", ShadContext.getShardingStore(), str));
            CommandExecutor.executeCommand(shadCommand);
        }

        // Stores the config first, so that an init or recovery which finds the engine already
        // READY or MIGRATING reapplies this config, and then applies it now.
        @Override
        public void setMigrateUIConfig(MigrateUIConfig migrateUIConfig) throws RemoteException {
            MaxUILogger.d(ShadService.class.getName(), "shad::Try to set MigrateUIConfig");
            ShadContext.getInstance().setMigrateUIConfig(migrateUIConfig);
            ShadContext.initShadUIConfig(Utils.getApp().getApplicationContext(), migrateUIConfig);
            MaxUILogger.d(ShadService.class.getName(), "shad::Set MigrateUIConfig complete");
        }

        @Override
        public void startPerf() throws RemoteException {
            MaxPerformanceHelper.start();
            MaxUILogger.d(ShadService.class.getName(), "startPerf");
        }

        // Ends the measurement begun by startPerf, opens the viewer activity with the report, and
        // returns the same report text to the caller.
        @Override
        public String endPerf() throws RemoteException {
            String perf = MaxPerformanceHelper.end(Utils.getApp().getApplicationContext());
            MaxPerformanceHelper.launchPerformanceViewActivity(Utils.getApp().getApplicationContext(), perf);

            MaxUILogger.d(ShadService.class.getName(), "endPerf");
            return perf;
        }

        @Override
        public void networkError() throws RemoteException {
            NetworkAvailable.getInstance().networkError();
        }
    };

    @Override
    public void onCreate() {
        MaxUILogger.d(ShadService.class.getName(), "shad::ShadService created.");
        super.onCreate();
        // the commands (pause, restart, redeploy) act on this instance, the one Android runs
        instance = this;
        // Memory figures are logged only in debug builds.
        if (AppUtils.isAppDebug()) {
            showMemoryStick();
        }
    }

    public static String getShadVersion() {
        return shadVersion;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true also removes the foreground notification; the static context and flags
        // survive, so a service created later starts from the state left here.
        stopForeground(true);

        MaxUILogger.d(ShadService.class.getName(), "shad::Service onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns one device identity shared by all apps. The first call generates a fingerprint,
     * registers it with the given host using storeName as namespace, and caches the response in
     * private preferences. Every later call, whatever its arguments, returns the cached copy;
     * callers pass an app code as storeName.
     */
    private ExtremityInfo initExtremityInfo(String storeName, String host) {
        SharedPreferences sharedPreferences = Utils.getApp().getSharedPreferences("shad-extremity", Context.MODE_PRIVATE);
        String str = sharedPreferences.getString("extremityInfo", "");
        ExtremityInfo info;
        if (StringUtils.isEmpty(str)) {
            String extremityFinger = DeviceUtils.generateExtremityFinger();
            ModelExtremityRegistryReq registryReq = new ModelExtremityRegistryReq();
            registryReq.setExtremityFinger(extremityFinger);
            registryReq.setExtremityType("android");
            registryReq.setNamespace(storeName);
            // If registration throws, the exception reaches the caller's catch and nothing is
            // cached, so the next call registers again.
            ModelExtremityRegistryResp registryResp = ModelMigrateServiceImpl.getInstance().extremityRegistry(host, registryReq);
            info = new ExtremityInfo();
            info.setWorkerId(registryResp.getWorkerId());
            info.setExtremityIdentifier(registryResp.getExtremityIdentifier());
            info.setExtremityFinger(extremityFinger);

            // 保存新对象
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("extremityInfo", JsonUtil.toJson(info));
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so an immediate second call already finds the entry.
            editor.apply();
        } else {
            // The anonymous TypeReference subclass carries the generic target type to the JSON
            // mapper.
            info = JsonUtil.fromJson(str, new TypeReference <ExtremityInfo>() {
            });
        }
        return info;
    }

    /**
     * Builds one sync job per typed model entity of the app and registers them under the app code
     * with an upward and a downward completion callback. An app with no migrate info or no
     * entities still registers an empty list, so the callbacks are attached either way.
     */
    private void initJobs(String env, final MigrateApp app) {
        List<Job> jobs = new ArrayList<>();
        MigrateInfo migrateInfo = ShadContext.getMigrateInfo(app.getAppCode());
        if (migrateInfo != null && CollectionUtils.isNotEmpty(migrateInfo.getEntities())) {
            MaxUILogger.d(ShadService.class.getName(), "shad::start to sync job," + migrateInfo.getEntities().size() + " jobs to be defined :: " + app.getAppCode());
            for (MigrateModelInfo modelInfo : migrateInfo.getEntities()) {
                // Entities without a type produce no job at all.
                if (StringUtils.isBlank(modelInfo.getType())) {
                    continue;
                }
                Job job = new Job();
                job.setGatewayHost(app.getHost());
                job.setStoreName(app.getAppCode());
                job.setTableName(modelInfo.getName());
                // Range rules: global models get -1 and no filter, a range of ignore gets 0 and no
                // filter, and anything else keeps its own range, or -1 when it is missing or
                // negative, plus a column filter. For example, a range of 7 stays 7, while -3
                // becomes -1.
                if (StringUtils.equalsIgnoreCase(modelInfo.getType(), "global")) {
                    job.setDownwardDataRange(-1);
                } else if (StringUtils.equalsIgnoreCase(modelInfo.getRange(), "ignore")) {
                    job.setDownwardDataRange(0);
                } else {
                    if (modelInfo.getDownwardDataRange() == null || modelInfo.getDownwardDataRange() < 0) {
                        job.setDownwardDataRange(-1);
                    } else {
                        job.setDownwardDataRange(modelInfo.getDownwardDataRange());
                    }
                    // The filter keys this app's sharding value by the entity's storeKey; for
                    // example, storeKey shop_id with sharding value 12 gives the filter
                    // {shop_id=12}.
                    Map<String, Object> filter = new HashMap<>();
                    filter.put(modelInfo.getStoreKey(), app.getShardingVal());
                    job.setColumnFilter(filter);
                }
                // The environment's database name is prefixed and upper-cased; for example, a
                // database name of test gives ONL_TEST.
                job.setModelDataEnv(("ONL_" + AppEnvEnum.of(env).getDb()).toUpperCase());
                MaxUILogger.d(ShadService.class.getName(), "shad::job:" + JSON.toJSONString(job) + " :: " + app.getAppCode());
                jobs.add(job);
            }
        }

        // JobManager invokes these callbacks; both change the shared status, and the upward one
        // also changes the network status and the saved recover context.
        jobManager.registerJobs(app.getAppCode(), jobs, new Runnable() {
                    @Override
                    public void run() {
                        // Returns while requests are in flight or while this app's upward sync is
                        // incomplete, so the switch to ONLINE happens only once nothing is running
                        // and the upload is done.
                        if (ShadContext.getRunningQuest() > 0) {
                            MaxUILogger.d(ShadService.class.getName(), "shad::shad is working::" + ShadContext.getStatus() + "::" + ShadContext.getNetworkStatus());
                            return;
                        }
                        if (!jobManager.isUpwardDataSyncComplete(app.getAppCode())) {
                            MaxUILogger.d(ShadService.class.getName(), "shad::upward haven't completed::" + ShadContext.getStatus() + "::" + ShadContext.getNetworkStatus());
                            return;
                        }
                        // The switch to ONLINE is also written into the saved recover context, so
                        // a later recovery(true) sees ONLINE and skips itself.
                        if (!StringUtils.equalsIgnoreCase(ShadContext.getNetworkStatus(), AppStatusEnum.ONLINE.getCode())) {
                            ShadContext.getInstance().setNetworkStatus(AppStatusEnum.ONLINE.getCode(), Utils.getApp().getApplicationContext());
                            ShadRecoverContext recoverContext = ShadRecoverContext.getRecoverContext(Utils.getApp().getApplicationContext());
                            if (recoverContext != null) {
                                recoverContext.setNetworkStatus(AppStatusEnum.ONLINE.getCode());
                                ShadRecoverContext.saveRecoverContext(Utils.getApp().getApplicationContext(), recoverContext);
                            }
                        }
                        // Leaving any non-READY status starts the network watcher before the
                        // status becomes READY.
                        if (!StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.READY.getCode())) {
                            ShadContext.getNetworkAvailable().start(Utils.getApp().getApplicationContext());
                            ShadContext.getInstance().setStatus(MigrateStatusEnum.READY.getCode());
                        }
                        // Every registered app, not just this one, is switched to online sync.
                        if (MapUtils.isNotEmpty(ShadContext.getAllMigrateInfo())) {
                            for (MigrateInfo migrateInfo : ShadContext.getAllMigrateInfo().values()) {
                                ShadContext.getJobManager().setMode(migrateInfo.getAppCode(), ModeEnum.ONLINE);
                            }
                        }

                        ShadContext.getInstance().setLastUpwardSyncTime(System.currentTimeMillis());
                        MaxUILogger.d(ShadService.class.getName(), "shad::upward done::" + ShadContext.getStatus() + "::" + ShadContext.getNetworkStatus());
                        MaxUILogger.d(ShadService.class.getName(), "shad::========== Shad http d stoped ==========");
                        if (ShadContext.isShowIcon()) {
                            ShadUIManager.dismissFloatButton(Utils.getApp().getApplicationContext());
                        }
                        ShadUIManager.dismissSuspendTips(Utils.getApp().getApplicationContext());
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // Downward completion promotes any status other than READY or PAUSE to
                        // READY, so a paused engine stays paused; the network status is not
                        // touched here.
                        if (!StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.READY.getCode())
                                && !StringUtils.equalsIgnoreCase(ShadContext.getStatus(), MigrateStatusEnum.PAUSE.getCode())) {
                            if (ShadContext.isShowIcon()) {
                                ShadUIManager.dismissFloatButton(Utils.getApp().getApplicationContext());
                            }
                            ShadContext.getNetworkAvailable().start(Utils.getApp().getApplicationContext());
                            ShadContext.getInstance().setStatus(MigrateStatusEnum.READY.getCode());
                        }
                        ShadContext.getInstance().setLastDownwardSyncTime(System.currentTimeMillis());
                        MaxUILogger.d(ShadService.class.getName(), "shad::downward done::" + ShadContext.getStatus() + "::" + ShadContext.getNetworkStatus());
                    }
                });
    }

    private void showMemoryStick() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Logged at error level in megabytes: maxMemory is divided by 1024 * 1024, while the
        // memory classes are already in megabytes.
        Log.e("Shad MaxMemory:", Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
        Log.e("Shad MemoryClass:", Long.toString(activityManager.getMemoryClass()));
        Log.e("Shad LargeMemoryClass:", Long.toString(activityManager.getLargeMemoryClass()));
    }

    /**
     * Memory is tested before cores: 2048 MB with 8 cores passes, while 1024 MB fails before the
     * cores are ever counted.
     */
    private boolean checkHardware() {
        long totalRAM = getTotalRAM(Utils.getApp().getApplicationContext());
        MaxUILogger.d(ShadService.class.getName(), "shad::total RAM : " + totalRAM);
        if (totalRAM < memoryLimit) {
            MaxUILogger.e(ShadService.class.getName(), "shad::total RAM too is too small: " + totalRAM);
            return false;
        }
        int numberOfCores = getNumberOfCores();
        MaxUILogger.d(ShadService.class.getName(), "shad::number of Cores : " + numberOfCores);
        if (numberOfCores < coreLimit) {
            MaxUILogger.e(ShadService.class.getName(), "shad::number of Cores is too small: " + numberOfCores);
            return false;
        }
        return true;
    }

    private long getTotalRAM(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division truncates: 1610612736 bytes give exactly 1536 MB and pass, while one
        // byte less gives 1535 and fails.
        long totalMemory = memoryInfo.totalMem / (1024 * 1024); // 转换为 MB
        MaxUILogger.d(ShadService.class.getName(), "shad:: total RAM" + totalMemory + "MB");
        return totalMemory;
    }

    private int getNumberOfCores() {
        // Counts the processors available to the JVM, which can be fewer than the physical cores.
        return Runtime.getRuntime().availableProcessors();
    }

    private Notification createNotification() {
        // 创建一个Notification Builder
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("MOS")
                .setContentText("MOS is running")
                .setSmallIcon(android.R.drawable.ic_dialog_info);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            builder.setChannelId(CHANNEL_ID);
        }

        return builder.build();
    }

    private void startForegroundCompat(int id, Notification notification) {
        startForeground(id, notification);
    }

    // 创建通知渠道
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Foreground Shad Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 暂停model同步
     */
    public void pause() {
        // A second pause is a no-op. On any failure the status is set to READY, not to its
        // previous value, and the error is wrapped in a ShadException.
        MaxUILogger.d(ShadService.class.getName(), "shad::pause shad ");
        try {
            if (StringUtils.equals(MigrateStatusEnum.PAUSE.getCode(), ShadContext.getStatus())) {
                MaxUILogger.d(ShadService.class.getName(), "shad::shad is already paused ");
                return;
            }
            ShadContext.getInstance().setStatus(MigrateStatusEnum.PAUSE.getCode());
            // The network status is set to ONLINE while every app's sync switches to offline mode;
            // the PAUSE status is what stops the downward callback from promoting the engine back
            // to READY.
            ShadContext.getInstance().setNetworkStatus(AppStatusEnum.ONLINE.getCode(), Utils.getApp().getApplicationContext());
            for (MigrateInfo migrateInfo : ShadContext.getAllMigrateInfo().values()) {
                ShadContext.getJobManager().setMode(migrateInfo.getAppCode(), ModeEnum.OFFLINE);
            }
            NetworkAvailable.getInstance().pause();
            ShadUIManager.dismissFloatButton(Utils.getApp().getApplicationContext());
        } catch (Exception e) {
            ShadContext.getInstance().setStatus(MigrateStatusEnum.READY.getCode());
            MaxUILogger.e(ShadService.class.getName(), "shad::pause shad failed " + e.getMessage());
            throw new ShadException(ShadErrorEnum.COMMAND_EXECUTE_FAILED_PAUSE, e);
        }
    }

    /**
     * 重启model 同步
     */
    public void restart() {
        MaxUILogger.d(ShadService.class.getName(), "shad::restart shad ");
        try {
            // PAUSE is set first because recovery returns early on READY, MIGRATING or INIT; with
            // PAUSE and needCheckMode false, it goes on to rebuild provided a complete recover
            // context is saved.
            ShadContext.getInstance().setStatus(MigrateStatusEnum.PAUSE.getCode());
            binder.recovery(false);
        } catch (Exception e) {
            MaxUILogger.e(ShadService.class.getName(), "shad::restart shad failed " + e.getMessage());
            throw new ShadException(ShadErrorEnum.COMMAND_EXECUTE_FAILED_RESTART, e);
        }
    }

    /**
     * Wipes the local database and replays init from the saved recover context. The steps must
     * stay in order: sync is switched offline before the database is deleted, and the status
     * leaves READY/MIGRATING before init is called.
     */
    public void redeploy() {
        MaxUILogger.d(ShadService.class.getName(), "shad::redeploy model ");
        try {
            //1、读取恢复上下文
            ShadRecoverContext recoverContext = ShadRecoverContext.getRecoverContext(Utils.getApp().getApplicationContext());
            if (recoverContext == null || recoverContext.getApps() == null || recoverContext.getApps().size() < 1 || StringUtils.isBlank(recoverContext.getEnv()) || recoverContext.getUserInfo() == null || recoverContext.getConfig() == null) {
                throw new ShadException(ShadErrorEnum.COMMAND_EXECUTE_FAILED_MODEL_REDEPLOY, "shad recovery context is empty.");
            }
            //2、停止同步并删除数据库
            for (MigrateInfo migrateInfo : ShadContext.getAllMigrateInfo().values()) {
                // Every app's sync is switched to offline mode before the database file is
                // removed.
                ShadContext.getJobManager().setMode(migrateInfo.getAppCode(), ModeEnum.OFFLINE);
            }
            boolean result = DatabaseHelper.deleteDatabase(Utils.getApp().getApplicationContext());
            if (!result) {
                throw new ShadException(ShadErrorEnum.COMMAND_EXECUTE_FAILED_MODEL_REDEPLOY, "Database delete failed ");
            }
            NetworkAvailable.getInstance().pause();
            // PAUSE lets init pass its already-started check instead of returning the cached
            // result.
            ShadContext.getInstance().setStatus(MigrateStatusEnum.PAUSE.getCode());

            //3、再次走init流程
            MigrateConfig config = recoverContext.getConfig();
            // The command name is set on the loaded config object itself, so init saves it into
            // the new recover context it writes.
            config.setCommand(ModelRedeployCommand.getInstance().getCommandName());
            // init returns null and loads the apps on its own thread, so redeploy returns before
            // the apps are reloaded; a device that fails the hardware check also returns null
            // here, with the database already deleted.
            binder.init(recoverContext.getEnv(), recoverContext.getApps(), recoverContext.getUserInfo(), config);
        } catch (Exception e) {
            // Every failure, including the ShadExceptions thrown above, is wrapped once more in a
            // redeploy ShadException.
            MaxUILogger.e(ShadService.class.getName(), "shad::re-deploy model failed " + e.getMessage());
            throw new ShadException(ShadErrorEnum.COMMAND_EXECUTE_FAILED_MODEL_REDEPLOY, e);
        }

    }

    /**
     * A monitor-based gate: revertAccess closes it, grantAccess opens it and wakes every waiter,
     * and waitForAccess blocks while it is closed. It starts open, so getMode does not wait before
     * any recovery has run.
     */
    private static class AccessManager {
        private boolean access = true;

        public synchronized void grantAccess() {
            access = true;
            notifyAll();
        }

        public synchronized void revertAccess() {
            access = false;
        }

        public synchronized void waitForAccess() throws InterruptedException {
            // The loop re-checks after each wake-up, which covers spurious wake-ups and a gate
            // closed again before the waiter ran.
            while (!access) {
                wait();
            }
        }
    }

}
