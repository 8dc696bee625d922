/*
 * Hands out numeric ids in two ways. The first is per-table counters from SeqManage, created on
 * demand when missing. The second is snowflake-style ids from SnowflakeIdWorker, configured with
 * this singleton's worker and datacenter ids.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.util.Log;

import com.milelio.shad.engine.mdrs.exception.BizException;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class IdManage {
    private static IdManage instance;


    /**
     * Defaults to datacenter 1 and worker 0 until init or the setters change them; nextSlowLakeId
     * reads the current pair on each call.
     */
    private int datacenterId = 1;
    //机器码
    private int workerId = 0;

    public static IdManage getInstance() {
        if (instance == null) {
            synchronized (IdManage.class) {
                if (instance == null) {
                    instance = new IdManage();
                }
            }
        }
        return instance;
    }

    public void init(int workerId, int datacenterId) {
        this.workerId = workerId;
        this.datacenterId = datacenterId;
    }

    public void setWorkerId(int workerId) {
        this.workerId = workerId;
    }

    public void setDatacenterId(int datacenterId) {
        this.datacenterId = datacenterId;
    }

    public Long nextSequence(String storeName, String tableName, int incre) {
        // A null or empty store name falls back to "migration".
        if (StringUtils.isEmpty(storeName)) {
            storeName = "migration";
        }
        SeqManage seqManage = SeqManage.getInstance();
        long bizValue;
        try {
            bizValue = seqManage.next(storeName, tableName, incre, 0);
        } catch (BizException e) {
            Log.w(IdManage.class.getName(), MessageFormat.format("sequence not exist, storeName:{0}, bizName:{1}", storeName, tableName));
            SeqManage.getInstance().create(storeName, tableName);
            bizValue = seqManage.next(storeName, tableName, incre, 0);
        }

        return bizValue;
    }

    public Long nextSlowLakeId(String storeName, String bizName) {
        SnowflakeIdWorker snowflakeIdWorker = SnowflakeIdWorker.getInstance(workerId, datacenterId);
        long bizValue = snowflakeIdWorker.nextId(storeName, bizName, null, 0);
        return bizValue;
    }

}
