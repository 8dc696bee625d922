/*
 * Keeps three usage counters per cached query in the cache database (requests, checksum-matched
 * hits and total responses) and sends a real-time log line at fixed intervals. Each record call
 * reads the counter row for the service id, environment and three query keys, then writes back the
 * counts with one or two of them raised. A record call does nothing when that row does not exist,
 * so insertData must have created it first.
 */
package com.sunmi.android.elephant.netcache.strategy;

import com.milelio.core.apm.LogRecorder;
import com.sunmi.android.elephant.netcache.CacheDBHelper;
import com.sunmi.android.elephant.netcache.model.NetCacheModel;
import com.sunmi.android.elephant.netcache.model.NetDataModel;

public class CacheReporter {

    /**
     * A log is sent each time the total response count reaches a multiple of 500.
     */
    private static final int AMOUNT_NUM = 500;
    /**
     * A log is sent each time the request count, or the hit count on a checksum match, reaches a
     * multiple of 100.
     */
    private static final int BEAT_NUM = 100;
    private static final String MAX_CACHE_COUNT = "MAX_CACHE_COUNT";


    /**
     * 请求埋点
     */
    public static void requestRecord(String serviceId, String envTag, NetCacheModel netCacheModel) {
        NetDataModel model = CacheDBHelper.getInstance().queryData(serviceId, envTag, netCacheModel.getQueryStr(), netCacheModel.getQueryHeader(), netCacheModel.getQueryBody());
        if (model == null) return;
        // Only the request count moves; beat and total are written back as read. Example: a stored
        // request count of 99 becomes 100, 100 % 100 == 0, so one log line is sent.
        int request = model.getRequest() + 1;
        CacheDBHelper.getInstance().updateData(serviceId, envTag, netCacheModel.getQueryStr(), netCacheModel.getQueryHeader(), netCacheModel.getQueryBody(), request, model.getBeat(), model.getTotal());
        if (request % BEAT_NUM == 0) {
            // model still holds the counts read before the update, so the logged row shows the old
            // numbers.
            LogRecorder.realTimeLogWithInfo(MAX_CACHE_COUNT, "requestRecord: " + netCacheModel.toString() + " " + model.toString() + " taskSize=" + CycleThread.getTaskSize());
        }
    }

    /**
     * 响应埋点
     */
    public static void responseRecord(String serviceId, String envTag, NetCacheModel netCacheModel, boolean etag) {
        NetDataModel model = CacheDBHelper.getInstance().queryData(serviceId, envTag, netCacheModel.getQueryStr(), netCacheModel.getQueryHeader(), netCacheModel.getQueryBody());
        if (model == null) return;
        int beat = model.getBeat();
        int total = model.getTotal();
        // A true etag raises both beat and total; otherwise only total is raised.
        if (etag) {
            CacheDBHelper.getInstance().updateData(serviceId, envTag, netCacheModel.getQueryStr(), netCacheModel.getQueryHeader(), netCacheModel.getQueryBody(), model.getRequest(), ++beat, ++total);
        } else {
            CacheDBHelper.getInstance().updateData(serviceId, envTag, netCacheModel.getQueryStr(), netCacheModel.getQueryHeader(), netCacheModel.getQueryBody(), model.getRequest(), beat, ++total);
        }
        // The prefix increments above already changed beat and total, so the tests use the new
        // values. Example: beat 99 with etag true becomes 100 and logs; total 499 becomes 500 and
        // logs whatever etag is.
        if ((etag && beat % BEAT_NUM == 0) || total % AMOUNT_NUM == 0) {
            LogRecorder.realTimeLogWithInfo(MAX_CACHE_COUNT, "responseRecord: " + netCacheModel.toString() + " " + model.toString() + " taskSize=" + CycleThread.getTaskSize());
        }
    }

    /**
     * 写入新的数据
     */
    public static void insertData(String serviceId, String envTag, String query, String queryHeaderStr, String queryBodyStr) {
        CacheDBHelper.getInstance().insertData(serviceId, envTag, query, queryHeaderStr, queryBodyStr);
    }
}
