/*
 * Pulls rows waiting to be synced from local stores and uploads them in rounds of at most 1000,
 * then records which rows the remote side accepted. execute asks mdrsDataServiceHelper for each
 * job's rows until the cap is reached, groups them by store and table, and passes them to upload.
 * upload sends one request per store through dataSyncService and reports the returned ids back
 * with updateSyncStatus. The boolean from execute tells the caller whether another round is
 * needed, and the retry callback runs only when it is not.
 */
package com.sunmi.max.mudskipper;

import com.sunmi.max.mudskipper.dto.Job;
import com.sunmi.max.mudskipper.integration.DataSyncService;
import com.sunmi.max.mudskipper.integration.dto.UpwardDataSaveReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class UpwardJobExecutor {

    private DataSyncService dataSyncService;
    private MdrsDataServiceHelper mdrsDataServiceHelper;

    private static final Logger LOGGER = LoggerFactory.getLogger(UpwardJobExecutor.class);

    /**
     * Returns false at once for a null or empty job list, without calling retry. Otherwise it
     * returns true when the 1000-row cap was filled or when some store got back fewer ids than
     * rows sent, and false when everything fetched was accepted; only in that false case does
     * retry run.
     */
    public boolean execute(List<Job> jobList, Runnable retry) {
        if (CollectionUtils.isEmpty(jobList)) {
            return false;
        }

        Map<String, Map<String, List<Map<String, Object>>>> dataMap = new HashMap<>();
        int totalSize = 0;
        for (Job job : jobList) {
            // Each query is limited to the room left under the cap: if the first job returns 600
            // rows, the second is asked for at most 400, and once the total reaches 1000 the
            // remaining jobs are not queried.
            if (totalSize >= 1000) {
                break;
            }
            List<Map<String, Object>> dataList = mdrsDataServiceHelper.queryDataToSync(job.getStoreName(),
                    job.getModelDataEnv(), job.getTableName(),
                    job.getColumnFilter(), 1000 - totalSize);
            if (CollectionUtils.isNotEmpty(dataList)) {
                // Rows are keyed by store name and then by table name.
                dataMap.computeIfAbsent(job.getStoreName(), k -> new HashMap<>()).put(job.getTableName(), dataList);
                totalSize += dataList.size();
            }
        }
        boolean limitReached = false;
        if (totalSize == 1000) {
            limitReached = true;
        }

        // true when the batch was full or an upload was incomplete
        boolean hasMore = true;
        if (MapUtils.isEmpty(dataMap)) {
            LOGGER.info("no data to upward");
            hasMore = limitReached;
        } else if (upload(jobList, dataMap)) {
            // A fully accepted upload leaves the outcome to limitReached alone; a partial one
            // keeps hasMore true.
            hasMore = limitReached;
        }

        if (!hasMore && retry != null) {
            retry.run();
        }

        return hasMore;
    }

    /**
     * Returns true only when each store that had data got back at least as many ids as rows sent.
     * Jobs are regrouped by store name, and the gateway host and model data env come from the last
     * job in each group. An exception from one store's upload is rethrown after its status is
     * written, so later stores are not processed.
     */
    private boolean upload(List<Job> jobList, Map<String, Map<String, List<Map<String, Object>>>> dataMap) {
        boolean stopFurtherExecution = true;
        Map<String, List<Job>> jobMap = jobList.stream().collect(Collectors.groupingBy(Job::getStoreName));
        for (Map.Entry<String, List<Job>> entry : jobMap.entrySet()) {
            String storeName = entry.getKey();
            List<Job> jobs = entry.getValue();
            String host = null;
            String modelDataEnv = null;
            Map<String, List<Map<String, Object>>> data = new HashMap<>();
            for (Job job : jobs) {
                host = job.getGatewayHost();
                modelDataEnv = job.getModelDataEnv();
                // getOrDefault covers stores that returned no rows, so their jobs add nothing
                // instead of failing.
                List<Map<String, Object>> mapList = dataMap.getOrDefault(storeName, new HashMap<>()).get(job.getTableName());
                if (CollectionUtils.isNotEmpty(mapList)) {
                    data.put(job.getTableName(), mapList);
                }
            }

            if (MapUtils.isEmpty(data)) {
                LOGGER.info("no data to upward for " + storeName);
                continue;
            }

            // Every sent table starts with an empty id list, so a table the reply omits is still
            // passed to updateSyncStatus.
            Map<String, List<String>> syncStatus = data.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, tableEntry -> new ArrayList<>()));
            int successSize = 0;
            int requestSize = 0;
            long start;
            try {
                UpwardDataSaveReq req = new UpwardDataSaveReq();
                req.setStoreName(storeName);
                req.setDataMap(data);

                LOGGER.info("upward data with host=" + host + ",modelDataEnv=" + modelDataEnv + " "
                        + data.entrySet().stream()
                        .map(tableEntry -> "[" + tableEntry.getKey() + "]:" + tableEntry.getValue().size())
                        .collect(Collectors.joining(" ")));
                start = System.currentTimeMillis();
                Map<String, List<String>> idsMap = dataSyncService.saveUpwardData(host, modelDataEnv, req);

                requestSize = data.values().stream().mapToInt(List::size).sum();
                LOGGER.info("upward " + requestSize + " records  for [" + storeName + "] with " + (System.currentTimeMillis() - start) + "ms");

                if (MapUtils.isNotEmpty(idsMap)) {
                    // Only non-empty id lists from the reply replace the defaults; reply keys that
                    // are not among the sent tables are added as well.
                    idsMap.entrySet().stream().filter(tableEntry -> CollectionUtils.isNotEmpty(tableEntry.getValue())).forEach((tableEntry) -> syncStatus.put(tableEntry.getKey(), tableEntry.getValue()));
                }
                successSize = syncStatus.values().stream().mapToInt(List::size).sum();
            } catch (Throwable e) {
                start = System.currentTimeMillis();
                // On failure the status gathered so far, possibly only the empty lists, is still
                // written before the exception is rethrown.
                mdrsDataServiceHelper.updateSyncStatus(storeName, modelDataEnv, syncStatus);
                LOGGER.info("upward sync status for " + syncStatus.values().stream().mapToInt(List::size).sum() + " records  for [" + storeName + "] with " + (System.currentTimeMillis() - start) + "ms");
                throw e;
            }
            // Example: 300 rows sent and 280 ids returned gives 280 < 300, so upload reports false
            // and execute keeps hasMore true.
            if (successSize < requestSize) {
                stopFurtherExecution = false;
            }

            start = System.currentTimeMillis();
            mdrsDataServiceHelper.updateSyncStatus(storeName, modelDataEnv, syncStatus);
            LOGGER.info("upward sync status for " + syncStatus.values().stream().mapToInt(List::size).sum() + " records  for [" + storeName + "] with " + (System.currentTimeMillis() - start) + "ms");
        }

        return stopFurtherExecution;
    }
}
