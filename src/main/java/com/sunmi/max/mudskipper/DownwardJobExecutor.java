/*
 * Pulls changed rows from the cloud into the local store, sending one request per store name. For
 * each store it reads the last saved server version of each table through mdrsDataServiceHelper,
 * queries dataSyncService with those conditions, and saves each returned table's rows together
 * with the job registered for that table. Both dependencies are set through the setters Lombok
 * generates, and both must be present before execute runs. The boolean result tells the caller
 * whether any store hit the 1000-row cap and so still has data to pull.
 */
package com.sunmi.max.mudskipper;

import com.sunmi.max.mudskipper.dto.Job;
import com.sunmi.max.mudskipper.integration.DataSyncService;
import com.sunmi.max.mudskipper.integration.dto.DownwardDataQueryConditionDTO;
import com.sunmi.max.mudskipper.integration.dto.DownwardDataQueryReq;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 云端数据同步到本地
 */
@Data
public class DownwardJobExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DownwardJobExecutor.class);
    private DataSyncService dataSyncService;
    private MdrsDataServiceHelper mdrsDataServiceHelper;

    /**
     * Runs the callback when there are no jobs, or when every store came back under the cap;
     * otherwise it skips the callback so the caller can run again. Example: stores returning 600
     * and 999 rows give false and run the callback; a store returning 1000 rows gives true and no
     * callback.
     */
    public boolean execute(List<Job> jobs, Runnable syncCompleteCallback) {
        //是否达到单次拉取上限，即还有数据待拉取
        AtomicBoolean oversized = new AtomicBoolean(false);

        if (CollectionUtils.isEmpty(jobs)) {
            LOGGER.info("no job registered");
            if (syncCompleteCallback != null) {
                syncCompleteCallback.run();
            }
            return oversized.get();
        }

        // groupingBy throws on a null store name, and the order in which stores are processed is
        // not fixed.
        Map<String, List<Job>> jobPerStore = jobs.stream().collect(Collectors.groupingBy(Job::getStoreName));
        for (Map.Entry<String, List<Job>> entry : jobPerStore.entrySet()) {
            // Each store's request holds only that store's tables.
            LinkedHashMap<String, DownwardDataQueryConditionDTO> tableQueryCondition = new LinkedHashMap<>();
            String storeName = entry.getKey();
            List<Job> jobList = entry.getValue();
            String modelDataEnv = null;
            String host = null;
            // toMap throws IllegalStateException if two jobs in one store share a table name, so
            // table names must be unique within a store.
            Map<String, Job> jobMap = jobList.stream().collect(Collectors.toMap(Job::getTableName, j -> j));

            for (Job job : jobList) {
                // host and env are overwritten on every job, so the last job in the store's list
                // decides where the request goes.
                host = job.getGatewayHost();
                modelDataEnv = job.getModelDataEnv();

                // A table with range 0 gets no condition and is left out of the request. If every
                // table is 0, the request still goes out with an empty condition map.
                if (job.getDownwardDataRange() != 0) {
                    //获取最后一次的服务端版本号
                    Long baseVersion = mdrsDataServiceHelper.queryLastVersion(storeName, job.getModelDataEnv(), job.getTableName(),
                            job.getColumnFilter());

                    DownwardDataQueryConditionDTO condition = new DownwardDataQueryConditionDTO();
                    condition.setBaseVersion(baseVersion);
                    condition.setColumnFilter(job.getColumnFilter());
                    condition.setDownwardDataRange(job.getDownwardDataRange());
                    condition.setMaxLimit(job.getMaxLimit());
                    tableQueryCondition.put(job.getTableName(), condition);
                }
            }

            DownwardDataQueryReq req = new DownwardDataQueryReq();
            req.setStoreName(storeName);
            // The threshold checked below uses the same 1000: a store whose reply totals at least
            // this many rows across its tables is treated as having more pending.
            req.setLimit(1000);
            req.setTableQueryCondition(tableQueryCondition);

            LOGGER.info("query data to sync with host=" + host + ",modelDataEnv=" + modelDataEnv + ",params=" + CommonUtil.toJsonString(req));
            long queryStart = System.currentTimeMillis();
            //请求数据
            Map<String, List<Map<String, Object>>> tableSyncResultMap = dataSyncService.queryDownwardData(host, modelDataEnv, req);
            LOGGER.info("query data with " + (System.currentTimeMillis() - queryStart) + "ms");

            // A null or empty reply for one store moves on to the next store without changing
            // oversized.
            if (MapUtils.isEmpty(tableSyncResultMap)) {
                LOGGER.info("no data to sync");
                continue;
            }

            int totalRecords = tableSyncResultMap.values().stream().map(List::size).mapToInt(v -> v).sum();
            LOGGER.info(totalRecords + " records found to be synced");
            if (totalRecords >= 1000) {
                oversized.set(true);
            }
            //入库
            tableSyncResultMap.forEach((tableName, list) -> {
                if (CollectionUtils.isEmpty(list)) {
                    return;
                }

                LOGGER.info("syncing " + list.size() + " records  for [" + tableName + "]");
                long syncStart = System.currentTimeMillis();
                // jobMap.get looks up the job registered for the returned table name within this
                // store only.
                mdrsDataServiceHelper.saveData(jobMap.get(tableName), list);
                LOGGER.info("synced " + list.size() + " records  for [" + tableName + "] with " + (System.currentTimeMillis() - syncStart) + "ms");
            });
        }
        //如果已经把所有最新的修改集拉取完毕，调用成功回调
        if (!oversized.get() && syncCompleteCallback != null) {
            syncCompleteCallback.run();
        }

        return oversized.get();
    }

}
