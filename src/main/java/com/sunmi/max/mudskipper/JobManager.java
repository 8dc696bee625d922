/*
 * Coordinates periodic data sync between a local store and a cloud service for any number of apps.
 * init wires one MdrsDataService into a shared helper and into a DataSyncServiceImpl, hands both
 * to the upward and downward executors, records the work environment in MudskipperContext and
 * starts timers on a two-thread scheduler. Callers then register jobs and set a mode for each
 * appId. On every tick the timers read those maps and pick upward, downward or both directions
 * according to the mode. Nothing runs until init is called, either directly or through a
 * constructor that takes a service.
 */
package com.sunmi.max.mudskipper;

import com.sunmi.max.mudskipper.dto.Job;
import com.sunmi.max.mudskipper.enums.ModeEnum;
import com.sunmi.max.mudskipper.enums.WorkEnvEnum;
import com.sunmi.max.mudskipper.integration.ApmLogDelegate;
import com.sunmi.max.mudskipper.integration.DataSyncServiceImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步数据管理
 *
 */
public class JobManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(JobManager.class);

    /**
     * Thread-safe maps are written by the register and set methods and read from the scheduler
     * threads.
     */
    private final Map<String, List<Job>> jobMap = new ConcurrentHashMap<>();
    /**
     * The sync and clean timers iterate this map's keys, not jobMap's, so an app with jobs but no
     * mode is never synced or cleaned.
     */
    private final Map<String, ModeEnum> modeMap = new ConcurrentHashMap<>();
    /**
     * Callbacks may be null here, because a synchronized HashMap accepts null values; the downward
     * executor checks for null before running one.
     */
    private final Map<String, Runnable> upwardSyncCompleteCallbackMap = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Runnable> downwardSyncCompleteCallbackMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * The two threads serve the one-second sync task plus, for each init call, at most one other
     * timer: the hourly clean on TERMINAL or the sys-data sync on EDGE.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
    private final UpwardJobExecutor upwardJobExecutor = new UpwardJobExecutor();
    private final DownwardJobExecutor downwardJobExecutor = new DownwardJobExecutor();
    private final PlatformDataSyncJobExecutor platformDataSyncJobExecutor = new PlatformDataSyncJobExecutor();
    private final MdrsDataServiceHelper mdrsDataServiceHelper = new MdrsDataServiceHelper();


    /**
     * Starts no timers; init must be called before any sync or clean can happen.
     */
    public JobManager() {
    }

    public JobManager(MdrsDataService mdrsDataService) {
        init(mdrsDataService);
    }

    public JobManager(MdrsDataService mdrsDataService, WorkEnvEnum workEnvEnum) {
        init(mdrsDataService, workEnvEnum);
    }

    /**
     * 默认为终端侧
     *
     * @param service MdrsDataService 实现
     * @see JobManager#init(MdrsDataService, WorkEnvEnum)
     */
    public void init(MdrsDataService service) {
        init(service, WorkEnvEnum.TERMINAL);
    }

    /**
     * 初始化
     *
     * @param service MdrsDataService 实现
     * @param workEnv WorkEnvEnum 工作环境
     */
    public void init(MdrsDataService service, WorkEnvEnum workEnv) {
        // This is a static field, so the most recent init call sets the work environment for the
        // whole process.
        MudskipperContext.workEnv = workEnv;
        //注册MdrsDataService实现
        mdrsDataServiceHelper.setMdrsDataService(service);
        upwardJobExecutor.setMdrsDataServiceHelper(mdrsDataServiceHelper);

        // One DataSyncServiceImpl built over the same service is shared by both executors.
        DataSyncServiceImpl dataSyncService = new DataSyncServiceImpl(service);
        upwardJobExecutor.setDataSyncService(dataSyncService);

        downwardJobExecutor.setMdrsDataServiceHelper(mdrsDataServiceHelper);
        downwardJobExecutor.setDataSyncService(dataSyncService);

        // These flags and the timestamp belong only to the timers started by this init call. Each
        // flag stops a tick from starting work while the previous run of the same job is still
        // marked running.
        AtomicBoolean compensationDataSyncRunning = new AtomicBoolean(false);
        AtomicBoolean dataCleanJobRunning = new AtomicBoolean(false);
        AtomicLong dataSyncJobNextExecuteTime = new AtomicLong(0L);
        AtomicBoolean allSynced = new AtomicBoolean(false);

        AtomicBoolean sysDataSyncJobRunning = new AtomicBoolean(false);

        //启动模型数据的补偿、同步、清理定时器
        startDataSyncCron(compensationDataSyncRunning, dataSyncJobNextExecuteTime, allSynced);
        if (workEnv == WorkEnvEnum.TERMINAL) {
            startDataCleanCron(dataCleanJobRunning);
        }

        //启动系统数据种子数据定时器
        if (workEnv == WorkEnvEnum.EDGE) {
            startSysDataSyncCron(sysDataSyncJobRunning);
        }
    }

    /**
     * 数据清理（每60分钟）
     */
    private void startDataCleanCron(AtomicBoolean dataCleanJobRunning) {
        // The first run comes 5 minutes after init, then one every 60 minutes. The flag is cleared
        // in finally so that a failed pass does not block later ones.
        executor.scheduleAtFixedRate(() -> {
            LOGGER.info("clear job: starting");
            if (dataCleanJobRunning.get()) {
                LOGGER.info("clear job: job running, skip");
                return;
            }
            if (MapUtils.isEmpty(jobMap)) {
                LOGGER.info("clear job: no job, skip");
                return;
            }

            try {
                dataCleanJobRunning.set(true);
                for (String appId : modeMap.keySet()) {
                    cleanData(appId);
                }
            } catch (Exception e) {
                LOGGER.error("clear job: failed", e);
            } finally {
                dataCleanJobRunning.set(false);
            }
        }, 5, 60, TimeUnit.MINUTES);

    }

    /**
     * 数据补偿上传、下载任务
     */
    private void startDataSyncCron(AtomicBoolean compensationDataSyncRunning, AtomicLong scheduleNextExecuteTime, AtomicBoolean allSynced) {

        // Ticks every second from time zero; the checks below decide whether a given tick actually
        // syncs.
        executor.scheduleAtFixedRate(() -> {
            if (MapUtils.isEmpty(jobMap) || compensationDataSyncRunning.get()) {
                return;
            }
            //上一次运行结束处在未来，表示时间被修改过，重置
            if (System.currentTimeMillis() - scheduleNextExecuteTime.get() < 0) {
                scheduleNextExecuteTime.set(0);
            }
            //没有待拉取的数据时，距上次运行20秒内不执行
            if (!allSynced.get() && System.currentTimeMillis() - scheduleNextExecuteTime.get() <= 20000) {
                return;
            }

            try {
                compensationDataSyncRunning.set(true);
                boolean synced = false;
                // Once syncData returns true for one app, later apps are not called in this pass.
                // That true is stored in allSynced, so the next one-second tick runs without the
                // 20-second wait.
                for (String appId : modeMap.keySet()) {
                    //某个应用还有待同步数据时，跳过其余应用，下次立即执行
                    if (!synced) {
                        synced = syncData(appId);
                    }
                }
                allSynced.set(synced);
            } catch (Throwable e) {
                // Catching Throwable keeps the periodic task alive, because an exception escaping
                // a scheduleAtFixedRate task cancels all its later runs.
                LOGGER.error("sync job failed", e);
                ApmLogDelegate.realTime().printErrStackTrace(ApmLogDelegate.tag(), e, "sync job failed");
                allSynced.set(false);
            } finally {
                // Recording the end time, not the start time, makes the 20-second gap count from
                // when this pass finished.
                scheduleNextExecuteTime.set(System.currentTimeMillis());
                compensationDataSyncRunning.set(false);
            }

        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * 边缘侧使用，同步主数据
     */
    private void startSysDataSyncCron(AtomicBoolean sysDataSyncJobRunning) {
        // Runs at once and then every 300 seconds; the flag is reset in finally even if
        // executeCron throws.
        executor.scheduleAtFixedRate(() -> {
            if (sysDataSyncJobRunning.get()) {
                return;
            }
            try {
                sysDataSyncJobRunning.set(true);
                platformDataSyncJobExecutor.executeCron();
            } finally {
                sysDataSyncJobRunning.set(false);
            }
        }, 0, 300, TimeUnit.SECONDS);
    }

    /**
     * 上传、下载本地数据，返回是否还有待同步的数据
     *
     * @return boolean
     */
    private boolean syncData(String appId) {
        try {
            //判断是否需要同步
            ModeEnum mode = modeMap.get(appId);
            List<Job> list = jobMap.get(appId);
            if (CollectionUtils.isEmpty(list)) {
                //没有任何任务，返回无待同步数据
                return false;
            }
            boolean alreadySynced;
            // ONLINE only pulls from the cloud and RECOVERY only pushes local data; a null or any
            // other mode syncs nothing and reports no pending data.
            if (mode == ModeEnum.ONLINE) {
                LOGGER.info("downward data syncing starting for " + appId);
                // The downward executor returns true when some store returned 1000 or more
                // records, meaning more data remains to pull.
                alreadySynced = downwardJobExecutor.execute(list, downwardSyncCompleteCallbackMap.get(appId));
            } else if (mode == ModeEnum.RECOVERY) {
                LOGGER.info("upward data syncing starting for " + appId);
                alreadySynced = upwardJobExecutor.execute(list, upwardSyncCompleteCallbackMap.get(appId));
            } else if (mode == ModeEnum.TWO_WAY) {
                //双向同步，先上传，后下载
                LOGGER.info("upward data syncing starting for " + appId);
                alreadySynced = upwardJobExecutor.execute(list, upwardSyncCompleteCallbackMap.get(appId));
                // TWO_WAY pushes first. If the upward pass reports more pending, the download is
                // left for a later tick.
                if (alreadySynced) {
                    return alreadySynced;
                }
                LOGGER.info("downward data syncing starting for " + appId);
                alreadySynced = downwardJobExecutor.execute(list, downwardSyncCompleteCallbackMap.get(appId));
            } else {
                alreadySynced = false;
            }
            return alreadySynced;
        } catch (Throwable e) {
            // A failure for one app is logged and reported as no pending data, so the loop goes on
            // to the next app and this failure alone does not set allSynced.
            LOGGER.error("sync job failed for appid:" + appId, e);
            ApmLogDelegate.realTime().printErrStackTrace(ApmLogDelegate.tag(), e, "sync job failed for appid:" + appId);
            return false;
        }

    }

    private void cleanData(String appId) {
        List<Job> list = jobMap.get(appId);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (Job job : list) {
            // Jobs with a negative downwardDataRange are skipped. Range 0 is cleaned here even
            // though the downward executor skips it, with 31 * 24 = 744 passed as the last
            // argument.
            if (job.getDownwardDataRange() >= 0) {
                mdrsDataServiceHelper.cleanExpiredData(job.getStoreName(), job.getModelDataEnv(), job.getTableName(),
                        31 * 24);
            }
        }
    }

    /**
     * 注册任务
     */
    public void registerJobs(String appId, List<Job> jobs, Runnable upwardSyncCompleteCallback, Runnable downwardSyncCompleteCallback) {
        // Replaces any earlier job list for the app. jobs must not be null, because
        // ConcurrentHashMap rejects null values. The log line serialises every app's jobs, not
        // just this one's.
        jobMap.put(appId, jobs);
        LOGGER.info("all job registered:" + CommonUtil.toJsonString(jobMap));

        upwardSyncCompleteCallbackMap.put(appId, upwardSyncCompleteCallback);
        downwardSyncCompleteCallbackMap.put(appId, downwardSyncCompleteCallback);
    }


    /**
     * 同步平台所有数据
     */
    public void syncPlatformData(String appId, String hostScheme, String endpoint, String tenant, String secret) {
        // hostScheme and endpoint are joined exactly as given, with no separator added, and appId
        // fills two argument positions.
        platformDataSyncJobExecutor.execute(hostScheme + endpoint, tenant, appId, appId, secret);
    }

    public void setMode(String appId, ModeEnum workMode) {
        // The new mode takes effect on the next sync tick; a null workMode throws, because
        // ConcurrentHashMap rejects null values.
        modeMap.put(appId, workMode);
    }

    /**
     * 是否补偿上传已完成
     *
     * @return boolean
     */
    public boolean isUpwardDataSyncComplete(String appId) {
        // An app with no jobs counts as complete. Each job's table is queried with a final
        // argument of 1, and the first non-empty result returns false, so the remaining tables are
        // not checked.
        List<Job> list = jobMap.get(appId);
        if (CollectionUtils.isEmpty(list)) {
            return true;
        }

        List<Map<String, Object>> queryDataToSync;
        for (Job job : list) {
            queryDataToSync = mdrsDataServiceHelper.queryDataToSync(job.getStoreName(), job.getModelDataEnv(), job.getTableName(),
                    job.getColumnFilter(), 1);
            if (CollectionUtils.isNotEmpty(queryDataToSync)) {
                return false;
            }
        }

        return true;
    }
}
