/*
 * Watches the platform's reachability with a repeating health-check probe and switches the app
 * into offline migration when the probe keeps failing. Once started, the probe runs on a
 * one-thread scheduler: first after 6000 ms, then 3000 ms after each run ends, and also on demand
 * from networkError. Each run posts to the URL built by NetworkManage and doubles its read and
 * write timeouts after each failure until it passes MAX_TIMEOUT, then calls migrate. migrate
 * either migrates at once or shows an offline-tips dialog whose buttons update the fatigue
 * counters in ShadContext. doMigrate marks the status MIGRATING and pauses the probe, so later
 * runs stop.
 */
package com.milelio.shad.core.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.milelio.android.net.interceptor.PlatformInterceptor;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.constant.AppStatusEnum;
import com.milelio.shad.common.constant.MigrateStatusEnum;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.model.MigrateInfo;
import com.milelio.shad.model.ShadRecoverContext;
import com.milelio.shad.ui.ShadUIManager;
import com.sunmi.max.mudskipper.enums.ModeEnum;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Used as a singleton; doInBackground only builds and schedules the probe and returns at once, so
 * the real work happens on the scheduler thread.
 */
public class NetworkAvailable extends AsyncTask<Void, Void, Void> {
    private WeakReference<Context> context;
    private ScheduledFuture<?> scheduledFuture;
    private volatile Runnable probe;
    /**
     * With one thread, scheduled runs and the extra runs queued by networkError run one after
     * another, never side by side.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private static volatile NetworkAvailable instance;

    private static final long INITIAL_TIMEOUT = 100L;
    private static final long MAX_SUCCESS_TIME = 500L;
    private static final long MAX_TIMEOUT = 3000L;
    private static final long MAX_CONNECT_TIMEOUT = 3000L;
    /**
     * In milliseconds: the first probe waits DELAY, and PERIOD is the gap after each run ends, not
     * a fixed rate.
     */
    private static final int DELAY = 6000;
    private static final int PERIOD = 3000;
    /**
     * Starting read and write timeout of each run; it stays between 100 and 500 ms because success
     * only lowers it to a measured duration inside that range.
     */
    private static long elapsed = INITIAL_TIMEOUT;
    private static String networkExploreStatus = "IDLE";
    /**
     * True while the offline-tips dialog is open; failing runs then return without migrating
     * again, and a 200 reply dismisses the dialog.
     */
    private static boolean showDialog = false;

    /**
     * Shared by every run and replaced with a new copy whenever a failure doubles the timeout, so
     * it keeps the last timeouts used.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(MAX_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(elapsed, TimeUnit.MILLISECONDS)
            .writeTimeout(elapsed, TimeUnit.MILLISECONDS)
            .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
            .addInterceptor(new PlatformInterceptor())
            .build();


    /**
     * running makes start execute the task once; available is the switch each run checks first.
     */
    private static boolean running = false;
    private static boolean available = false;

    /**
     * Consecutive confirm and cancel presses on the dialog; each button resets the other counter
     * to zero.
     */
    private static int confirmTime = 0;
    private static int cancelTime = 0;

    public static NetworkAvailable getInstance() {
        if (instance == null) {
            synchronized (NetworkAvailable.class) {
                if (instance == null) {
                    instance = new NetworkAvailable();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call, or one after cancelTask clears running, starts the task; later calls
     * just set available again, undoing pause.
     */
    public void start(Context context) {
        if (!running) {
            this.context = new WeakReference<>(context.getApplicationContext());
            this.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            running = true;
        }
        available = true;
    }

    public void pause() {
        available = false;
    }

    /**
     * A page saw a request fail: the probe checks the platform at once, not at its next scheduled run.
     */
    public void networkError() {
        // Does nothing until doInBackground has assigned probe.
        if (probe != null) {
            executor.execute(probe);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Every early return and every exception still reaches the finally block, which sets the
        // explorer status back to IDLE.
        probe = () -> {

            try {
                if (!available) return;

                if (isCancelled()) return;

                if (StringUtils.equals(ShadContext.getStatus(), MigrateStatusEnum.MIGRATING.getCode())) {
                    MaxUILogger.d(NetworkAvailable.class.getName(), "shad::shad is already migrating.");
                    return;
                }

                // Any status other than READY, such as MIGRATING after doMigrate, skips the probe.
                if (!StringUtils.equals(ShadContext.getStatus(), MigrateStatusEnum.READY.getCode())) {
                    MaxUILogger.d(NetworkAvailable.class.getName(), "shad::shad is not ready: " + ShadContext.getStatus());
                    return;
                }

                if (StringUtils.equals(networkExploreStatus, "RUNNING")) {
                    MaxUILogger.d(NetworkAvailable.class.getName(), "shad::network explorer is running.");
                    return;
                }

                networkExploreStatus = "RUNNING";

                // Local copy that this run doubles; elapsed itself only changes after a quick
                // success.
                long curTimeout = elapsed;
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{}");
                Request request = new Request.Builder()
                        .url(NetworkManage.getInstance().getHealthCheckUrl())
                        .addHeader("Content-Type", "application/json")
                        .addHeader("User-Agent", "insomnia/8.5.1")
                        .addHeader("shad-sn", ShadContext.getSn())
                        .addHeader("shad-store", ShadContext.getShardingStore())
                        .post(body)
                        .build();

                MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer working: " + curTimeout);

                // Retry with a doubled timeout until the maximum is reached
                while (true) {
                    long startTime = System.currentTimeMillis();
                    // The first request uses the shared client as it stands; only after a failure
                    // is it rebuilt with the doubled curTimeout.
                    try (Response response = client.newCall(request).execute()) {
                        long duration = System.currentTimeMillis() - startTime;
                        if (response.code() == 200) {
                            if (showDialog) {
                                ShadUIManager.dismissOfflineTips(context.get().getApplicationContext());
                                showDialog = false;
                            } else {
                                MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer finished: smooth " + duration);
                                // 数据正常回退时间
                                if (duration > INITIAL_TIMEOUT && duration < MAX_SUCCESS_TIME) {
                                    // For example, a 250 ms reply makes the next run start at 250
                                    // ms and retry at 500, 1000, 2000 and 4000 before migrating.
                                    elapsed = duration;
                                }
                            }
                            return;
                        }

                        // From the default 100 ms, failures retry at 200, 400, 800, 1600 and 3200
                        // ms, so the sixth failed request reaches this else and migrates.
                        if (curTimeout < MAX_TIMEOUT) {
                            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer continue: timeout " + curTimeout);
                            curTimeout = curTimeout * 2;
                        } else if (showDialog) {
                            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " dialog shown, network explorer finished: timeout " + curTimeout);
                            return;
                        } else {
                            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer finished: timeout " + curTimeout);
                            migrate();
                            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;",
                                    ShadContext.getShardingStore(),
                                    "network connect time out, try to migrate."));
                            return;
                        }
                    } catch (Exception e) {
                        // While the dialog is open an exception ends the run at once, without
                        // retrying.
                        if (showDialog) {
                            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " dialog shown, network explorer exception: " + e.getLocalizedMessage());
                            return;
                        }
                        MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer exception: " + e.getLocalizedMessage());
                        if (curTimeout < MAX_TIMEOUT) {
                            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer continue: socket timeout " + curTimeout);
                            curTimeout = curTimeout * 2;
                        } else {
                            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer finished: socket timeout " + curTimeout);
                            migrate();
                            return;
                        }
                    }
                    // Connect timeout stays at 3000 ms; only read and write timeouts follow
                    // curTimeout.
                    client = client.newBuilder().connectTimeout(MAX_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(curTimeout, TimeUnit.MILLISECONDS)
                            .writeTimeout(curTimeout, TimeUnit.MILLISECONDS).build();
                }
            } catch (Exception e) {
                // Logging must not throw here when the exception has no message: the finally block
                // would still run, but an exception thrown from a scheduled task stops all later
                // runs.
                Log.e("NetworkAvailable", String.valueOf(e.getMessage()));
                e.printStackTrace();
                MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + Thread.currentThread().getId() + " network explorer unexpected exception: " + e.getLocalizedMessage());
                LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;",
                        ShadContext.getShardingStore(), "networkError failed."), e);
            } finally {
                networkExploreStatus = "IDLE";
            }
        };

        // The future is kept so cancelTask can stop both pending runs and one in progress.
        scheduledFuture = executor.scheduleWithFixedDelay(probe, DELAY, PERIOD, TimeUnit.MILLISECONDS);
        return null;
    }

    /**
     * Clears running, which start checks, and closes the shared client's pooled connections and
     * dispatcher threads.
     */
    private void cancelTask() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        running = false;
        if (client != null) {
            client.connectionPool().evictAll();
            client.dispatcher().executorService().shutdown();
        }
    }

    private void migrate() {
        // The status is checked again because it may have changed since the probe read it.
        if (!StringUtils.equals(MigrateStatusEnum.READY.getCode(), ShadContext.getStatus())) {
            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::shad status not ready: " + ShadContext.getStatus());
            return;
        }

        // The local counters go to ShadContext before the fatigue checks that follow.
        ShadContext.checkConfirmTime(confirmTime);
        ShadContext.checkCancelTime(cancelTime);
        // Once fatigue is reached, no migration happens and no dialog is shown.
        if (ShadContext.isReachFatigue()) {
            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::shad fatigue: " + ShadContext.getFatigue());
            return;
        }
        // In decision mode, or once enough confirmations have built up, migration skips the
        // dialog.
        if (ShadContext.isDecisionModel() || ShadContext.isReachConfirmFatigue()) {
            doMigrate();
        } else {

            // The dialog decides the outcome: cancel builds fatigue, switch builds confirm fatigue
            // and migrates.
            ShadUIManager.showOfflineTips(context.get().getApplicationContext());
            showDialog = true;
            // Cancel resets confirm fatigue and adds fatigue, so repeated cancels can stop later
            // dialogs through isReachFatigue.
            ShadUIManager.setOfflineTipsCancelCallback(new Runnable() {
                @Override
                public void run() {
                    showDialog = false;
                    confirmTime = 0;
                    cancelTime +=1;
                    ShadContext.getInstance().setConfirmFatigue(0);
                    ShadContext.accFatigue();
                    ShadContext.getInstance().setLastCancelTime(System.currentTimeMillis());
                    MaxUILogger.d(NetworkAvailable.class.getName(), "shad::migrate cancelled " + cancelTime + ":" + ShadContext.getFatigue());
                }
            });
            // Switch clears fatigue and raises confirm fatigue, moving later failures toward
            // migrating without asking.
            ShadUIManager.setOfflineTipsSwitchCallback(new Runnable() {
                @Override
                public void run() {
                    showDialog = false;
                    confirmTime +=1;
                    cancelTime = 0;
                    ShadContext.accConfirmFatigue();
                    ShadContext.getInstance().setLastConfirmTime(System.currentTimeMillis());
                    ShadContext.getInstance().setFatigue(0);
                    MaxUILogger.d(NetworkAvailable.class.getName(), "shad::migrate confirmed " + confirmTime + ":" + ShadContext.getConfirmFatigue());
                    doMigrate();
                }
            });
        }
    }

    private void doMigrate() {
        // Guards the dialog's switch callback, which can run long after migrate checked the
        // status.
        if (!StringUtils.equals(MigrateStatusEnum.READY.getCode(), ShadContext.getStatus())) {
            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::shad status not ready: " + ShadContext.getStatus());
            return;
        }

        MaxUILogger.d(NetworkAvailable.class.getName(), "shad::Shad starting migrate:: " + android.os.Process.myPid());
        LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;",
                ShadContext.getShardingStore(),
                " migrate starting "));
        try {
            // A failure here is logged and reported, but the migration steps below still run.
            ShadContext.getApplicationServ();
            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::========== Shad http d start ==========");
        } catch (Exception e) {
            MaxUILogger.d(NetworkAvailable.class.getName(), "shad::" + e.getMessage());
            e.printStackTrace();
            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;",
                    ShadContext.getShardingStore(), " ApplicationServ start failed"), e);
        }


        // Starts network recovery before the status is set to offline and MIGRATING.
        ShadContext.getNetworkRecovery().start(context.get().getApplicationContext(), 0);
        if (MapUtils.isNotEmpty(ShadContext.getAllMigrateInfo())) {
            for (MigrateInfo mi : ShadContext.getAllMigrateInfo().values()) {
                ShadContext.getJobManager().setMode(mi.getAppCode(), ModeEnum.OFFLINE);
            }
        }
        ShadContext.getInstance().setNetworkStatus(AppStatusEnum.OFFLINE.getCode(), context.get().getApplicationContext());
        // MIGRATING makes later probe runs return at their status check; pause below also turns
        // them off.
        ShadContext.getInstance().setStatus(MigrateStatusEnum.MIGRATING.getCode());
        ShadRecoverContext srcNew = ShadRecoverContext.getRecoverContext(context.get().getApplicationContext());
        if (srcNew != null) {
            srcNew.setNetworkStatus(AppStatusEnum.OFFLINE.getCode());
            ShadRecoverContext.saveRecoverContext(context.get().getApplicationContext(), srcNew);
        }
        if (ShadContext.isShowIcon()) {
            ShadUIManager.showOffline(context.get().getApplicationContext());
        }

        pause();
        MaxUILogger.d(NetworkAvailable.class.getName(), "shad:: migrate started ");
        LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;",
                ShadContext.getShardingStore(),
                " migrate started "));
        LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_STARTED.getCode(), String.format("%s;%s;",
                ShadContext.getShardingStore(),
                " migrate started "));
    }

    /**
     * Returns the current shared client; a reference kept by a caller is not updated when a
     * failure replaces it.
     */
    public static OkHttpClient getClient() {
        return client;
    }

}
