/*
 * Builds 64-bit ids from a seconds timestamp, a terminal id, a worker id and a per-second
 * sequence, with separate sequence state for each store name, worker id and entity name. nextId is
 * synchronized and keeps, per key, a map from second to the last sequence used in that second.
 * When a second runs out of sequence values it retries with the previous second, up to
 * seqRetrySeconds steps back, and entries older than that window are dropped. Ids are only made
 * once setShadStartTime holds a nonzero value, and only for timestamps after it.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.util.Log;

import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.mdrs.exception.BizException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ids are laid out high to low as time since twepoch from bit 33, terminal id in 3 bits from bit
 * 30, worker id in 23 bits from bit 7, and sequence in the low 7 bits. For example, time offset
 * 1000, terminal 2, worker 5 and sequence 3 give 1000<<33 | 2<<30 | 5<<7 | 3 = 8592082076291.
 */
public class SnowflakeIdWorker {

    // ==============================Fields===========================================
    /**
     * 开始时间截 (2023-01-01 00:00:00)
     */
    private final long twepoch = 1672502400L;

    /**
     * 机器id所占的位数
     */
    private final long workerIdBits = 23L;

    /**
     * 数据标识终端id所占的位数
     */
    private final long terminalIdBits = 3L;

    /**
     * 支持的最大机器id，结果是8388607 (这个移位算法可以很快的计算出几位二进制数所能表示的最大十进制数)
     */
    private final long maxWorkerId = -1L ^ (-1L << workerIdBits);

    /**
     * 支持的最大数据标识备id，结果是7
     */
    private final long maxExtremityId = -1L ^ (-1L << terminalIdBits);

    /**
     * 序列在id中占的位数
     */
    private final long sequenceBits = 7L;

    /**
     * 机器ID向左移7位
     */
    private final long workerIdShift = sequenceBits;

    /**
     * 数据标识终端id向左移30位
     */
    private final long extremityIdShift = sequenceBits + workerIdBits;

    /**
     * 时间截向左移33位
     */
    private final long timestampLeftShift = sequenceBits + workerIdBits + terminalIdBits;

    /**
     * 生成序列的掩码，这里为127
     */
    private final long sequenceMask = -1L ^ (-1L << sequenceBits);

    /**
     * 工作机器ID(0~8388607)
     */
    private long workerId;

    /**
     * 数据标识终端id(0~7)
     */
    private long extremityId;

    /**
     * 记录每个分区的最新时间戳，以及对应的序列值, key为storeName_workerId_entityName
     */
    private ConcurrentHashMap<String, Map<Long, IdWorkerInfo>> sequenceMap = new ConcurrentHashMap<>();

    /**
     * shad启动时间戳
     */
    private long shadStartTime = 0;


    /**
     * 序列溢出时的最大重试次数, 同时也是保留时间戳状态的秒数
     */
    private int seqRetrySeconds = 10;

    /**
     * Shared instance returned by both getInstance overloads.
     */
    private static SnowflakeIdWorker instance;

    /**
     * Creates the instance with the no-argument constructor on first use, which leaves worker id
     * and terminal id at 0 until the other overload or the setters change them.
     */
    public static SnowflakeIdWorker getInstance() {
        if (instance == null) {
            synchronized (SnowflakeIdWorker.class) {
                if (instance == null) {
                    instance = new SnowflakeIdWorker();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the instance with range-checked ids if none exists; otherwise replaces the ids on
     * the existing instance through the setters, which do not run the constructor's range checks.
     */
    public static SnowflakeIdWorker getInstance(long workerId, long terminalId) {
        if (instance == null) {
            synchronized (SnowflakeIdWorker.class) {
                if (instance == null) {
                    instance = new SnowflakeIdWorker(workerId, terminalId);
                } else {
                    instance.setWorkerId(workerId);
                    instance.setExtremityId(terminalId);
                }
            }
        } else {
            instance.setWorkerId(workerId);
            instance.setExtremityId(terminalId);
        }
        return instance;
    }

    /**
     * Leaves workerId, extremityId and shadStartTime at 0, so nextId refuses to run until
     * setShadStartTime is called.
     */
    public SnowflakeIdWorker() {
    }

    // ==============================Constructors=====================================

    /**
     * 构造函数
     *
     * @param workerId     工作ID (0~8388607)
     * @param extremityId 数据标识终端id (0~7)
     */
    public SnowflakeIdWorker(long workerId, long extremityId) {
        // Accepts 0 to maxWorkerId (8388607) for the worker id and 0 to maxExtremityId (7) for the
        // terminal id; anything else throws IllegalArgumentException.
        if (workerId > maxWorkerId || workerId < 0) {
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
        }
        if (extremityId > maxExtremityId || extremityId < 0) {
            throw new IllegalArgumentException(String.format("datacenter Id can't be greater than %d or less than 0", maxExtremityId));
        }
        this.workerId = workerId;
        this.extremityId = extremityId;
    }

    // ==============================Methods==========================================

    /**
     * 获得下一个ID (该方法是线程安全的)
     *
     * @param storeName   storeName
     * @param timestamp   合适的时间戳,不传则取当前时间
     * @param retryTimes  重试次数
     * @return nextID
     */
    public synchronized Long nextId(String storeName, String entityName, Long timestamp, int retryTimes) {
        // Because the key holds store, worker id and entity, two entities in the same store each
        // get their own 128 sequence values per second.
        String cacheKey = storeName + "_" + workerId + "_" + entityName;
        //获取当前秒数
        if (timestamp == null) {
            timestamp = timeGen();
        }
        Map<Long, IdWorkerInfo> timestampSequenceMap = sequenceMap.get(cacheKey);
        if (timestampSequenceMap == null) {
            timestampSequenceMap = new HashMap<>();
        }
        // State is looked up for the exact second requested; a second with no entry starts at
        // lastTimestamp -1 and sequence 0, so its first id takes sequence 0.
        IdWorkerInfo idWorkerInfo = timestampSequenceMap.get(timestamp);
        if (idWorkerInfo == null) {
            idWorkerInfo = new IdWorkerInfo();
        }
        long lastShardTimestamp = idWorkerInfo.getLastTimestamp();
        long lastShardSequence = idWorkerInfo.getSequence();

        long newestTimestamp = lastShardTimestamp;
        for (Long key : timestampSequenceMap.keySet()) {
            newestTimestamp = Math.max(newestTimestamp, key);
        }
        //如果当前时间小于上一次ID生成的时间戳，说明系统时钟回退过这个时候应当抛出异常
        if (timestamp < lastShardTimestamp || timestamp < newestTimestamp - seqRetrySeconds) {
            throw new RuntimeException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds", newestTimestamp - timestamp));
        }

        // shadStartTime must be nonzero and the timestamp strictly after it; both checks come
        // after the clock check and throw BizException.
        if (getShadStartTime() == 0) {
            throw new BizException("id generate failed, the shad start time is zero, shad dose not init successes");
        }

        if (timestamp <= getShadStartTime()) {
            throw new BizException("id generate failed, because the time is before shad start time");
        }

        long sequence;
        //如果是同一时间生成的，则进行秒内序列
        if (lastShardTimestamp == timestamp) {
            // Within one second the sequence counts 0 to 127; the 129th call computes (127 + 1) &
            // 127 = 0, which marks the second as used up.
            sequence = (lastShardSequence + 1) & sequenceMask;
            //秒内序列溢出
            if (sequence == 0) {
                // After seqRetrySeconds nested retries the call gives up, logging the key's state
                // and throwing BizException.
                if (retryTimes == seqRetrySeconds) {
                    // 连续10次都未获得正确的id, 则抛出异常
                    Log.w(SnowflakeIdWorker.class.getName(), "execute nextId sequenceMap: " + JsonUtil.toJsonWithoutException(sequenceMap.get(cacheKey)));
                    throw new BizException(String.format("id generate failed, because it has retried %s times", retryTimes));
                }
                // 重试, 使用前一秒的时间戳
                Long nextId = null;
                while (nextId == null && retryTimes < seqRetrySeconds) {
                    // Retries one second earlier with the count raised by one, so a full second
                    // falls back to earlier seconds at most seqRetrySeconds deep; each level runs
                    // the same checks, including the clock window.
                    nextId = nextId(storeName, entityName, timestamp - 1, retryTimes + 1);
                }
                if (nextId != null) {
                    // 生成成功, 则能返回
                    return nextId;
                }
                // 生成失败, 则直接返回null
                return null;
            }
        } else {
            //时间戳改变，秒内序列重置
            sequence = 0L;
        }

        //上次生成ID的时间戳
        idWorkerInfo.setLastTimestamp(timestamp);
        // The state is written only after every check has passed, so a call that throws or retries
        // leaves this second's stored sequence unchanged.
        idWorkerInfo.setSequence(sequence);

        // 更新序列和时间戳的状态
        timestampSequenceMap.put(timestamp, idWorkerInfo);
        // 清理前面不必要的时间戳状态
        Iterator<Long> iterator = timestampSequenceMap.keySet().iterator();
        // Drops seconds older than the window relative to the timestamp just used: with timestamp
        // 1000, keys below 990 are removed.
        while (iterator.hasNext()) {
            Long preTimestamp = iterator.next();
            if (preTimestamp < timestamp - seqRetrySeconds) {
                iterator.remove();
            }
        }
        // The inner HashMap is stored back under the same key; inner maps are only read and
        // changed inside this synchronized method.
        sequenceMap.put(cacheKey, timestampSequenceMap);

        //移位并通过或运算拼到一起组成64位的ID: 时间戳左移33位, 终端id左移30位, 机器id左移7位, 低7位为序列
        return Math.abs(((timestamp - twepoch) << timestampLeftShift)
                | (extremityId << extremityIdShift)
                | (workerId << workerIdShift)
                | sequence);
    }

    /**
     * 返回以秒为单位的当前时间
     *
     * @return 当前时间(秒)
     */
    protected long timeGen() {
        // Seconds rather than milliseconds, so timestamps passed to nextId must use the same unit.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Per-second state for one key; lastTimestamp stays -1 until the entry is first used, which
     * makes nextId treat it as a fresh second.
     */
    public class IdWorkerInfo {

        private long lastTimestamp = -1L;
        private long sequence = 0L;

        public long getLastTimestamp() {
            return lastTimestamp;
        }

        public void setLastTimestamp(long lastTimestamp) {
            this.lastTimestamp = lastTimestamp;
        }

        public long getSequence() {
            return sequence;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }
    }

    public long getShadStartTime() {
        return shadStartTime;
    }

    /**
     * Must be set to a nonzero value, in the same unit as the timestamps, before nextId can
     * produce ids; nextId only accepts timestamps greater than it.
     */
    public void setShadStartTime(long shadStartTime) {
        this.shadStartTime = shadStartTime;
    }

    public void setWorkerId(long workerId) {
        this.workerId = workerId;
    }

    public void setExtremityId(long terminalId) {
        this.extremityId = terminalId;
    }
}
