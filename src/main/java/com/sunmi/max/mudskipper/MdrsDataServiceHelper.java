/*
 * Moves rows between a local store and a sync job through MdrsDataService. queryDataToSync picks
 * pending live rows and pending deletion history and marks them as syncing before returning them.
 * updateSyncStatus later marks the acknowledged ids as synced and puts any rows still syncing back
 * to pending. saveData applies incoming rows in one transaction: it groups consecutive deletes and
 * consecutive inserts into batches, updates existing rows one by one, and after each applied batch
 * or update records the last history version under the job's table and column-filter identifier.
 * cleanExpiredData deletes local rows older than the newest update time minus a validity window.
 */
package com.sunmi.max.mudskipper;

import com.google.common.collect.Lists;
import com.sunmi.max.mudskipper.dto.Job;
import com.sunmi.max.mudskipper.enums.SyncStatusEnum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class MdrsDataServiceHelper {

    private static final String OP_DELETE = "DELETE";
    private static final String OP_INSERT = "INSERT";
    /**
     * Key that marks a row as a deletion; queryDeletedData sets it, saveData checks for it, and
     * updateSyncStatus looks for it inside id strings and strips a '#' plus this tag.
     */
    private static final String DELETE_TAG = "__DELETE__";

    private static final String MDS_STATUS = "mds_sync_status";
    /**
     * History version column; saveData compares it in updates and stores it as the job's last
     * applied version.
     */
    private static final String MDS_VERSION = "mds_history_version";
    
    private Logger LOGGER = LoggerFactory.getLogger(MdrsDataServiceHelper.class);
    private MdrsDataService mdrsDataService;

    /**
     * Reads the version stored under the identifier derived from the column filter, the same key
     * that updateLastVersion writes.
     */
    public Long queryLastVersion(String storeName, String modelDataEnv, String table, Map<String, Object> columnFilter){
        return mdrsDataService.queryLastVersion(storeName, modelDataEnv, table, getIdentifier(columnFilter));
    }

    public boolean saveData(Job job, List<Map<String, Object>> dataList) {
        // A null or empty list counts as nothing to save and returns true without opening a
        // transaction.
        if(CollectionUtils.isEmpty(dataList)){
            return true;
        }

        String storeName = job.getStoreName();
        String modelDataEnv = job.getModelDataEnv();
        String table = job.getTableName();

        // Everything below runs inside this transaction; any exception rolls it back and is
        // rethrown wrapped, so a normal return is always true.
        String transaction = mdrsDataService.startTransaction(job.getStoreName(), job.getModelDataEnv());

        try {
            // Each incoming id must parse as a long; one query then finds which of them already
            // exist locally, which decides insert versus update.
            List<Object> params = dataList.stream().map(m -> (Object) Long.parseLong(String.valueOf(m.get("id")))).collect(Collectors.toList());
            String querySql = "select id from " + table + " where id in (" + placeholders(params.size()) + ")";
            Set<Long> localIds = mdrsDataService.select(storeName, modelDataEnv, querySql, params.toArray())
                    .stream().map(m -> Long.parseLong(String.valueOf(m.get("id")))).collect(Collectors.toSet());

            List<Map<String, Object>> batchData = null;
            String lastOp = null;
            for (Map<String, Object> data : dataList) {
                // Applied rows are written as synced so queryNormalData, which selects pending
                // rows, does not pick them up again.
                data.put(MDS_STATUS, SyncStatusEnum.SYNCED.getCode());
                Long id = Long.parseLong(String.valueOf(data.get("id")));
                // Deletion is tested first, so a deleted id that also exists locally goes into a
                // delete batch, not an update.
                if (Objects.equals(data.get("__DELETE__"), true)) {
                    if (OP_DELETE.equals(lastOp)) {
                        batchData.add(data);
                    } else {
                        saveBatchData(job, lastOp, batchData);
                        batchData = new ArrayList<>();
                        batchData.add(data);
                        lastOp = OP_DELETE;
                    }
                } else if (localIds.contains(id)) {
                    // The open batch is flushed first so this update lands after the earlier rows
                    // in input order.
                    saveBatchData(job, lastOp, batchData);

                    Long lastVersion = Long.parseLong(String.valueOf(data.get(MDS_VERSION)));
                    // Matches only when the local row is not pending and its stored version is
                    // older or missing; otherwise it changes nothing. The last version is recorded
                    // in either case.
                    mdrsDataService.update(storeName, modelDataEnv, table, data
                            , "id=? and mds_sync_status<>'" + SyncStatusEnum.PENDING.getCode() + "'"
                            + " and (mds_history_version < ? or mds_history_version is null ) ", Lists.newArrayList(id, lastVersion).toArray());
                    updateLastVersion(job, lastVersion);

                    // Updates are never batched, so the next delete or insert starts a fresh
                    // batch.
                    lastOp = null;
                    batchData = null;
                } else {
                    if (OP_INSERT.equals(lastOp)) {
                        batchData.add(data);
                    } else {
                        saveBatchData(job, lastOp, batchData);
                        batchData = new ArrayList<>();
                        batchData.add(data);
                        lastOp = OP_INSERT;
                    }
                }
            }
            // Flushes the final open batch before commit; this does nothing if the list ended with
            // an update.
            saveBatchData(job, lastOp, batchData);
            mdrsDataService.commitTransaction(job.getStoreName(), job.getModelDataEnv(), transaction);
            return true;
        } catch (Exception e) {
            mdrsDataService.rollbackTransaction(job.getStoreName(), job.getModelDataEnv(), transaction);
            throw new RuntimeException("save data error", e);
        }
    }

    /**
     * Writes the version and then reads it back, throwing if the stored value differs, which
     * inside saveData rolls back the whole transaction.
     */
    private void updateLastVersion(Job job, Long lastVersion) {
        String identifier = getIdentifier(job.getColumnFilter());
        mdrsDataService.updateLastVersion(job.getStoreName(), job.getModelDataEnv(), job.getTableName(), identifier, lastVersion);

        Long current = mdrsDataService.queryLastVersion(job.getStoreName(), job.getModelDataEnv(), job.getTableName(), identifier);
        if (!Objects.equals(lastVersion, current)) {
            String msg = "failed to update the latest version to " + lastVersion + " for " + job.getTableName() + " actual value:" + current;
            throw new RuntimeException(msg);
        }

        LOGGER.info("success to update the latest version to " + lastVersion + " for " + job.getTableName());

    }

    /**
     * Builds "?,?,?" for count 3; count 0 gives an empty string.
     */
    private static String placeholders(int count) {
        return String.join(",", Collections.nCopies(count, "?"));
    }

    /**
     * Keys are lower-cased and sorted and their values joined by '#': {Shop=7, area=2} gives
     * "2#7". A null or empty filter gives an empty string, and two keys differing only by case
     * make toMap throw IllegalStateException.
     */
    private static String getIdentifier(Map<String, Object> columnFilter) {
        String identifier = "";
        if (MapUtils.isNotEmpty(columnFilter)) {
            Map<String, Object> kv = columnFilter.entrySet().stream().collect(Collectors.toMap(k -> k.getKey().toLowerCase(), Map.Entry::getValue));
            identifier = kv.keySet().stream().sorted().map(k -> String.valueOf(kv.get(k))).collect(Collectors.joining("#"));
        }
        return identifier;
    }

    private void saveBatchData(Job job, String op, List<Map<String, Object>> datas) {
        // Null or empty batches are skipped, so callers flush without checking.
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }

        // The version of the batch's last row is the one recorded, so the recorded version follows
        // input order.
        Long lastVersion = Long.parseLong(String.valueOf(datas.get(datas.size() - 1).get(MDS_VERSION)));
        if (OP_DELETE.equals(op)) {
            mdrsDataService.deleteByIds(job.getStoreName(), job.getModelDataEnv(), job.getTableName()
                    , datas.stream().map(m -> m.get("id")).collect(Collectors.toList()));
        } else if (OP_INSERT.equals(op)) {
            mdrsDataService.insertBatch(job.getStoreName(), job.getModelDataEnv(), job.getTableName(), datas);
        }
        updateLastVersion(job, lastVersion);
    }

    /**
     * Pending live rows come first; deleted rows from history are added only when fewer than limit
     * live rows were found, and that query also uses the full limit, so limit 10 with 7 live rows
     * can return up to 17.
     */
    public List<Map<String, Object>> queryDataToSync(String storeName, String modelDataEnv, String table, Map<String, Object> columnFilter, int limit) {
        List<Map<String, Object>> datas = queryNormalData(storeName,modelDataEnv,table, columnFilter, limit);

        Map<String, Object> update = new HashMap<>();
        update.put("mds_sync_status", SyncStatusEnum.SYNCING.getCode());
        if(CollectionUtils.isNotEmpty(datas)) {
            List<Object> ids = datas.stream().map(data -> data.get("id")).collect(Collectors.toList());
            List<Object> args = new ArrayList<>(ids);
            args.add(SyncStatusEnum.PENDING.getCode());
            // The status change also requires the row to still be pending, so rows whose status
            // moved meanwhile are left as they are.
            mdrsDataService.update(storeName, modelDataEnv, table, update, "id in (" + placeholders(ids.size()) + ") and mds_sync_status =?", args.toArray());
        }
        if (datas.size() < limit) {
            List<Map<String, Object>> delDatas = queryDeletedData(storeName, modelDataEnv, table, columnFilter, limit);
            datas.addAll(delDatas);
            if(CollectionUtils.isNotEmpty(delDatas)) {
                List<Object> delIds = delDatas.stream().map(data -> data.get("id")).collect(Collectors.toList());
                List<Object> delArgs = new ArrayList<>(delIds);
                delArgs.add(SyncStatusEnum.PENDING.getCode());
                // History records are matched by origin id, which queryDeletedData exposes as the
                // row's id.
                mdrsDataService.updateHistory(storeName, modelDataEnv, table, update, "mds_history_origin in (" + placeholders(delIds.size()) + ") and mds_sync_status =?", delArgs.toArray());
            }
        }
        return datas;
    }

    /**
     * Each history record becomes a deletion row: its origin becomes id, its own id becomes the
     * version, and its creation time becomes delete_time. The shard column is matched against the
     * same identifier used for versions.
     */
    private List<Map<String, Object>> queryDeletedData(String storeName, String modelDataEnv, String table, Map<String, Object> columnFilter, int limit) {
        StringBuffer sql = new StringBuffer("select * from ").append(table).append(" where mds_sync_status=?");
        List<Object> params = new ArrayList<>();
        params.add(SyncStatusEnum.PENDING.getCode());
        if (MapUtils.isNotEmpty(columnFilter)) {
            sql.append(" and mds_history_sharding_val=? ");
            params.add(getIdentifier(columnFilter));
        }
        sql.append(" limit ").append(limit);
        return mdrsDataService.selectHistory(storeName, modelDataEnv, sql.toString(), params.toArray())
                .stream().map(m -> {
                    Map<String, Object> data = new HashMap<>(4);
                    data.put("id", m.get("mds_history_origin"));
                    data.put(DELETE_TAG, true);
                    data.put(MDS_VERSION, m.get("id"));
                    data.put("delete_time",m.get("mds_history_create_time"));
                    return data;
                }).collect(Collectors.toList());
    }

    /**
     * Each filter key is used directly as a column name with an equality parameter.
     */
    private List<Map<String, Object>> queryNormalData(String storeName, String modelDataEnv, String table, Map<String, Object> columnFilter, int limit) {
        StringBuffer sql = new StringBuffer("select * from ").append(table).append(" where mds_sync_status=?");
        List<Object> params = new ArrayList<>();
        params.add(SyncStatusEnum.PENDING.getCode());
        if (MapUtils.isNotEmpty(columnFilter)) {
            for (Map.Entry<String, Object> filter : columnFilter.entrySet()) {
                sql.append(" and ");
                sql.append(filter.getKey()).append("=?");
                params.add(filter.getValue());
            }
        }
        sql.append(" limit ").append(limit);
        return mdrsDataService.select(storeName, modelDataEnv, sql.toString(), params.toArray());
    }

    /**
     * Ids containing the delete tag refer to history records, the rest to live rows: "12" marks
     * live row 12 synced and "12#__DELETE__" marks the history record with origin 12 synced.
     * Afterwards every row still syncing in the table and its history returns to pending, even
     * when no ids of that kind were given.
     */
    public void updateSyncStatus(String storeName, String modelDataEnv, Map<String, List<String>> table2ids) {
        if (MapUtils.isEmpty(table2ids)) {
            return;
        }

        for (Map.Entry<String, List<String>> entry : table2ids.entrySet()) {
            List<String> normals = entry.getValue().stream().filter(id -> !id.contains(DELETE_TAG)).collect(Collectors.toList());

            Map<String, Object> params = new HashMap<>();
            params.put(MDS_STATUS, SyncStatusEnum.SYNCED.getCode());
            if(CollectionUtils.isNotEmpty(normals)){
                // Each id must parse as a long after trimming, or NumberFormatException ends the
                // call.
                List<Object> args = normals.stream().map(id -> (Object) Long.parseLong(id.trim())).collect(Collectors.toList());
                args.add(SyncStatusEnum.SYNCING.getCode());
                mdrsDataService.update(storeName, modelDataEnv, entry.getKey(), params, "id in (" + placeholders(normals.size()) + ") and mds_sync_status=?", args.toArray());
            }
            params = new HashMap<>();
            params.put(MDS_STATUS, SyncStatusEnum.PENDING.getCode());
            mdrsDataService.update(storeName, modelDataEnv, entry.getKey(), params, "mds_sync_status =?", SyncStatusEnum.SYNCING.getCode());

            List<String> delete = entry.getValue().stream().filter(id -> id.contains(DELETE_TAG)).map(id->id.replaceAll("#"+DELETE_TAG, "")).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(delete)){
                params = new HashMap<>();
                params.put(MDS_STATUS, SyncStatusEnum.SYNCED.getCode());
                List<Object> args = delete.stream().map(id -> (Object) Long.parseLong(id.trim())).collect(Collectors.toList());
                args.add(SyncStatusEnum.SYNCING.getCode());
                mdrsDataService.updateHistory(storeName, modelDataEnv, entry.getKey(), params, "mds_history_origin in (" + placeholders(delete.size()) + ") and mds_sync_status=?", args.toArray());
            }
            params = new HashMap<>();
            params.put(MDS_STATUS, SyncStatusEnum.PENDING.getCode());
            mdrsDataService.updateHistory(storeName, modelDataEnv, entry.getKey(), params, "mds_sync_status =?", SyncStatusEnum.SYNCING.getCode());
        }
    }

    /**
     * Age is measured from the newest update_time in the table, not the clock: a max of 10,000,000
     * ms with validityHours 1 passes 6,400,000 as the cutoff. Zero or negative validity uses the
     * max itself.
     */
    public void cleanExpiredData(String storeName, String modelDataEnv, String table, int validityHours) {
        String sql = "select max(update_time) as max_time from " + table;
        List<Map<String, Object>> result = mdrsDataService.select(storeName, modelDataEnv, sql);
        if (CollectionUtils.isEmpty(result)) {
            LOGGER.info("clear job: no data for " + table);
            return;
        }
        Object maxTimeObj = result.get(0).get("max_time");
        if (maxTimeObj == null) {
            LOGGER.info("clear job: no data for " + table);
            return;
        }
        // Non-numeric values such as date types are turned into numbers through a reflective
        // getTime call; a value without that method fails with the table details in the message.
        if (!(maxTimeObj instanceof Number)) {
            try {
                Method getTime = maxTimeObj.getClass().getMethod("getTime");
                maxTimeObj = getTime.invoke(maxTimeObj);
            } catch (Exception e) {
                throw new RuntimeException("storeName=" + storeName + " modelDataEnv=" + modelDataEnv + " tableName=" + table + " maxTimeObj=" + maxTimeObj, e);
            }
        }

        long maxTime = ((Number) maxTimeObj).longValue();
        if (validityHours > 0) {
            maxTime = maxTime - validityHours * 3600000L;
        }

        LOGGER.info("clear job: cleaning data before " + maxTime + " for " + table);
        int deleted = mdrsDataService.deleteLocalData(storeName, modelDataEnv, table, maxTime);
        LOGGER.info("clear job: cleaned " + deleted + " records before " + maxTime + " for " + table);
    }


}
