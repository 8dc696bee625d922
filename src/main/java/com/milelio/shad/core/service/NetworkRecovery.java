/*
 * Polls a health-check endpoint while the app is offline and decides when to leave offline mode.
 * start() launches the one shared AsyncTask, whose doInBackground schedules a repeating tick on
 * its own one-thread executor. After that, start() and pause() steer the tick only through static
 * flags and counters. Each tick counts offline time and posts an empty JSON body. After three HTTP
 * 200 replies with no failure between them, it switches every migrated app to recovery mode and
 * pauses; once countLimit ticks pass while still failing, it shows the suspend tips instead.
 */
package com.milelio.shad.core.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.constant.AppStatusEnum;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.model.MigrateInfo;
import com.milelio.shad.model.ShadRecoverContext;
import com.milelio.shad.ui.ShadUIManager;
import com.sunmi.max.mudskipper.enums.ModeEnum;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class NetworkRecovery extends AsyncTask<Void, Void, Void> {
    private static volatile NetworkRecovery instance;

    /**
     * Gates every tick: while false the scheduled job returns at once, so pause() stops checking
     * without cancelling the schedule.
     */
    private static boolean available = false;

    /**
     * Tick budget before forbidden mode is (maxOfflineMinutes - 1, at least 1) * 20. At a 3-second
     * period, 20 ticks are about one minute, so a limit of 5 minutes gives 4 * 20 = 80 ticks,
     * roughly 240 seconds. It is read once, when the class loads.
     */
    private static final int countLimit = (ShadContext.getMigrateUIConfig().getMaxOfflineMinutes() > 1 ? ShadContext.getMigrateUIConfig().getMaxOfflineMinutes() - 1 : 1) * 20;
    private static final int DELAY = 60 * 1000;
    private static final int PERIOD = 3 * 1000;
    /**
     * Offline tick count, capped at countLimit; start() seeds it from the caller and pause()
     * clears it.
     */
    private static int initDuration = 0;
    // checks skipped after a repeated start
    private static final int resetDelayLimit = 20;
    private static final int COUNT_DOWN = 20;
    /**
     * Counts skipped ticks; checks run only once it has reached resetDelayLimit.
     */
    private static int resetDelayCount = 0;
    private static boolean running = false;

    private static final int TIMEOUT = 1000;

    private WeakReference<Context> context;

    /**
     * HTTP 200 replies since the last failure or pause; three trigger recovery.
     */
    private static int AVAILABLE_COUNT = 0;
    private static final int AVAILABLE_COUNT_LIMIT = 3;

    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> scheduledFuture;

    public static NetworkRecovery getInstance() {
        if (instance == null) {
            synchronized (NetworkRecovery.class) {
                if (instance == null) {
                    instance = new NetworkRecovery();
                }
            }
        }
        return instance;
    }


    /**
     * Every call clears resetDelayCount, so a call made while already running makes the next 20
     * ticks be skipped. Only the first call launches the task, and it sets the counter straight to
     * the limit so checks begin right after DELAY. The context is kept as the application context
     * behind a weak reference.
     */
    public void start(Context context, int initDurationTime) {
        resetDelayCount = 0;
        if (!running) {
            this.context = new WeakReference<>(context.getApplicationContext());
            NetworkRecovery.this.executeOnExecutor(SERIAL_EXECUTOR);
            running = true;
            resetDelayCount = resetDelayLimit;
        }
        initDuration = initDurationTime;
        available = true;
    }

    /**
     * Stops further checks and clears both counters, so a later start() counts offline time and
     * successes from its given values.
     */
    public void pause() {
        available = false;
        initDuration = 0;
        AVAILABLE_COUNT = 0;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With fixed delay, the first tick runs after 60 s and each later one 3 s after the
        // previous tick ends, so a slow request stretches the interval. doInBackground returns
        // right after scheduling while the job keeps running on executor.
        scheduledFuture = executor.scheduleWithFixedDelay(() -> {
            if (!available) {
                return;
            }

            if (resetDelayCount < resetDelayLimit) {
                resetDelayCount++;
                return;
            }

            HttpURLConnection connection = null;
            int i;
            try {
                // Once the AsyncTask is cancelled, ticks still fire but do nothing.
                if (!isCancelled()) {
                    if (initDuration < countLimit) {
                        initDuration++;
                    }
                    // kept locally because pause() resets initDuration
                    int duration = initDuration;

                    // When the shared status already reads online, the request is skipped and
                    // AVAILABLE_COUNT is left unchanged.
                    if (StringUtils.equals(ShadContext.getNetworkStatus(), AppStatusEnum.ONLINE.getCode())) {
                        MaxUILogger.d(NetworkRecovery.class.getName(), "shad::Shad network detect " +
                                " :: shad is online");
                        return;
                    }

                    URL url = new URL(NetworkManage.getInstance().getHealthCheckUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("User-Agent", "insomnia/8.5.1");
                    connection.setRequestProperty("shad-sn", ShadContext.getSn());
                    connection.setRequestProperty("shad-store", ShadContext.getShardingStore());
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);

                    // Any failure while writing or reading the status sets i to 0, so it counts as
                    // unavailable rather than reaching the outer IOException handler.
                    try (OutputStream os = connection.getOutputStream()) {
                        byte[] input = "{}".getBytes(StandardCharsets.UTF_8);
                        os.write(input, 0, input.length);
                        i = connection.getResponseCode();
                    } catch (Exception e) {
                        i = 0;
                    }

                    if (i == HttpURLConnection.HTTP_OK) {
                        MaxUILogger.d(NetworkRecovery.class.getName(), "shad::Shad network detect " +
                                "report :: available" + AVAILABLE_COUNT);
                        AVAILABLE_COUNT++;
                        // With a limit of 3, recovery fires on the third success in a row; any
                        // failed tick in between resets the count to 0.
                        if (AVAILABLE_COUNT >= AVAILABLE_COUNT_LIMIT) {
                            if (MapUtils.isNotEmpty(ShadContext.getAllMigrateInfo())) {
                                for (MigrateInfo migrateInfo : ShadContext.getAllMigrateInfo().values()) {
                                    ShadContext.getJobManager().setMode(migrateInfo.getAppCode(), ModeEnum.RECOVERY);
                                }
                            }

                            if (ShadContext.isShowIcon()) {
                                ShadUIManager.showMessage(this.context.get().getApplicationContext(),
                                        ShadContext.getMigrateUIConfig().getRecoveryMsg());
                            }
                            // Pausing before logging stops further ticks from repeating the
                            // recovery steps; the logged time uses the local duration copy.
                            pause();
                            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;"
                                    , ShadContext.getShardingStore(), " migrate finished, go to online mode."));
                            // duration * 3 turns ticks into approximate seconds, for example 40
                            // ticks report 120.
                            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_FINISHED.getCode(), String.format("%s;%s;"
                                    , ShadContext.getShardingStore(), String.valueOf(duration * 3)));
                        }
                    } else {
                        MaxUILogger.d(NetworkRecovery.class.getName(), "shad::Shad network detect " +
                                "report :: not available " + initDuration);
                        // Because initDuration stops growing at countLimit, this branch runs again
                        // on each later failing tick while checks stay enabled.
                        if (initDuration >= countLimit) {
                            MaxUILogger.d(NetworkRecovery.class.getName(), "shad::forbidden mode " + initDuration);
                            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), String.format("%s;%s;"
                                    , ShadContext.getShardingStore(), " migrate finished, go to forbidden mode."));
                            LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_FINISHED.getCode(), String.format("%s;%s;"
                                    , ShadContext.getShardingStore(), String.valueOf(initDuration * 3)));
                            ShadUIManager.showSuspendTips(this.context.get().getApplicationContext());
                        } else if (initDuration % COUNT_DOWN == 0) {
                            ShadRecoverContext recoverContext = ShadRecoverContext.getRecoverContext(context.get().getApplicationContext());
                            if (recoverContext != null) {
                                recoverContext.setOfflineDuration(initDuration);
                                ShadRecoverContext.saveRecoverContext(context.get().getApplicationContext(), recoverContext);
                            }
                        }
                        AVAILABLE_COUNT = 0;
                    }
                }
            } catch (IOException e) {
                // Reached from URL parsing or opening the connection; the connection, if made, is
                // still closed in finally.
                Log.e(NetworkRecovery.class.getName(), "shad::network recover error", e);
                LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;"
                        , ShadContext.getShardingStore(), "NetworkRecovery failed"), e);
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, DELAY, PERIOD, TimeUnit.MILLISECONDS);

        return null;
    }

    /**
     * Cancels the repeating job, then the AsyncTask, and clears running so a later start() would
     * launch the task again.
     */
    private void cancelTask() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        running = false;
        if (!isCancelled()) {
            cancel(true);
        }
    }
}
