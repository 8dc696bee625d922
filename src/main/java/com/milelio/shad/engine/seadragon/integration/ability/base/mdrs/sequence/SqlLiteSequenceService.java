/*
 * Hands out sequence numbers by reserving blocks of 100 from SeqManage and serving them from a
 * static in-memory cache keyed by tenant, store, sequence name and env. nextSeq does the core
 * work: it returns the next cached value and calls SeqManage again only when a block is used up.
 * bizNextSeq and uniqueByDay build sequence names that include the current date from yyMMddDate.
 * If nextSeq throws BizException, they create the sequence and retry once, then fold values above
 * 999999 back into six digits. bizNextSeq also puts the date and a random digit string in front of
 * the value.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.sequence;

import android.util.Log;

import cn.hutool.core.lang.Pair;

import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.manage.SeqManage;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class SqlLiteSequenceService {

    /**
     * Values above this are reduced modulo it, so a returned value never exceeds 999999 and fits
     * six digits.
     */
    private final int MAX_OFFSET = 999999;
    private static SqlLiteSequenceService instance;
    /**
     * Block size reserved per SeqManage call, passed as both of its last two arguments.
     */
    private static final int STEP_LENGTH = 100;
    /**
     * key：tntCode_storeName_seqName_env, value: left is 下一个序列值，right is 区间上限
     */
    private static final Map<String, Pair<Long, Long>> seqNextMap = new ConcurrentHashMap<>();


    /**
     * Returns the lazily created shared instance; the constructor is not private, so other
     * instances can still exist.
     */
    public static SqlLiteSequenceService getInstance() {
        if (instance == null) {
            synchronized(SqlLiteSequenceService.class) {
                if (instance == null) {
                    instance = new SqlLiteSequenceService();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the instance while the cache map is static. env only affects the cache key:
     * SeqManage receives tntCode_storeName and seqName. Each block covers [fetched, fetched+100);
     * if SeqManage returns 200, calls return 200, 201, … 299 before the next fetch.
     */
    public synchronized Long nextSeq(String tntCode, String storeName, String seqName, String env) {
        long resultSeq;
        String seqKey = tntCode + "_" + storeName + "_" + seqName + "_" + env;
        // 已经保存了区间
        if (seqNextMap.containsKey(seqKey)) {
            Pair<Long, Long> pair = seqNextMap.get(seqKey);
            resultSeq = pair.getKey();
            // The pair's key is the value to hand out now. When it reaches upper-1 (299 for upper
            // 300), that value is returned and a new block is fetched. The new pair starts at the
            // fetched value itself, since that value has not been returned yet.
            if (resultSeq == pair.getValue() - 1) {
                // 区间用完，从数据库获取新的区间
                long totalCurrValue = SeqManage.getInstance().next(tntCode + "_" + storeName, seqName, STEP_LENGTH, STEP_LENGTH);

                long minValue = totalCurrValue;
                long maxValue = totalCurrValue + STEP_LENGTH;
                Pair<Long, Long> newPair = new Pair<>(minValue, maxValue);
                seqNextMap.put(seqKey, newPair);
            } else {
                Pair<Long, Long> newPair = new Pair<>(resultSeq + 1, pair.getValue());
                seqNextMap.put(seqKey, newPair);
            }
        } else {
            // 第一次获取序列值，初始化 seqNextMap 内部数据
            long totalCurrValue = SeqManage.getInstance().next(tntCode + "_" + storeName, seqName, STEP_LENGTH, STEP_LENGTH);
            // On first use the fetched value is returned at once, so the cached pair starts one
            // above it.
            long maxValue = totalCurrValue + STEP_LENGTH;
            resultSeq = totalCurrValue;
            Pair<Long, Long> newPair = new Pair<>(resultSeq + 1, maxValue);
            seqNextMap.put(seqKey, newPair);
        }
        return resultSeq;
    }

    /**
     * 业务流水号
     * @param tntCode
     * @param storeName
     * @param limitLength 长度限制（12 ~ 20），随机码长度为 limitLength - bizLength
     * @param bizLength 1 ~ 6，超出范围时为 6
     * @param env
     * @return 前缀 yyMMdd + 随机码 + 序列号
     */
    public String bizNextSeq(String tntCode, String storeName, Integer limitLength, Integer bizLength, String env) {
        // Clamps to 12..20, e.g. 8 becomes 12 and 25 becomes 20; a null argument fails on
        // unboxing.
        limitLength = limitLength < 12 ? 12 : limitLength;
        limitLength = limitLength > 20 ? 20 : limitLength;

        // Anything outside 1..6, such as 0 or 7, becomes 6, so the random part is 6 to 19 digits
        // long.
        bizLength = bizLength > 6 || bizLength < 1 ? 6 : bizLength;
        // 流水号固定生成长度为 6 位
        String randomStr;

        // 注意：随机码不需要判断最大长度值
        randomStr = randomStr(limitLength - bizLength);

        String prefix = yyMMddDate();
        Long nextSeq = null;
        // Because the sequence name carries the date, each day uses its own sequence and cache
        // entry.
        try {
            // seqname：利用前缀做唯一键，不满足则自动创建
            nextSeq = nextSeq(tntCode, storeName, "bizSeq_" + prefix, env);
        } catch (BizException e) {
            Log.w(SqlLiteSequenceService.class.getName(), MessageFormat.format("bizNextSeq not exist, tntCode:{0}, storeName:{1}", tntCode, storeName));
            // After creating the sequence, the call is retried once; a second BizException
            // propagates to the caller.
            SeqManage.getInstance().create(tntCode + "_" + storeName, "bizSeq_" + prefix);
            nextSeq = nextSeq(tntCode, storeName, "bizSeq_" + prefix, env);
        }

        // E.g. 1234567 becomes 1234567 % 999999 = 234568, while 999999 itself is kept.
        if (nextSeq > MAX_OFFSET) {
            nextSeq = nextSeq % MAX_OFFSET;
        }
        // 必须补足 6 位，不满足前补0
        String seqStr = StringUtils.leftPad(String.valueOf(nextSeq), 6, '0');
        // The sequence part is always six digits, so length is 6 + (limitLength - bizLength) + 6,
        // e.g. limit 16 and biz 4 give 24 characters.
        return StringUtils.join(new String[] {prefix, randomStr, seqStr});
    }

    /**
     * 随机数生成
     * @param length 位数
     * @return 由 0 ~ 9 组成的字符串
     */
    private String randomStr(int length) {
        StringBuilder sb  = new StringBuilder();
        // Each character is one SecureRandom.nextInt(10) draw.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Same daily-sequence and create-then-retry flow as bizNextSeq, with the name bizName_yyMMdd,
     * but it returns the folded number without padding or prefix.
     */
    public Long uniqueByDay(String tntCode, String storeName, String bizName, String env) {

        String seqName = bizName + "_" + yyMMddDate();
        Long nextSeq = null;
        try {
            // seqname：利用前缀做唯一键，不满足则自动创建
            nextSeq = nextSeq(tntCode, storeName, seqName, env);
        } catch (BizException e) {
            Log.w(SqlLiteSequenceService.class.getName(), MessageFormat.format("bizNextSeq not exist, tntCode:{0}, storeName:{1}, bizName:{2}", tntCode, storeName, bizName));
            SeqManage.getInstance().create(tntCode + "_" + storeName, seqName);
            nextSeq = nextSeq(tntCode, storeName, seqName, env);
        }

        if (nextSeq > MAX_OFFSET) {
            nextSeq = nextSeq % MAX_OFFSET;
        }
        return nextSeq;
    }

    /**
     * Uses the device's default time zone. A new formatter per call means no SimpleDateFormat
     * instance is shared between threads.
     */
    public static String yyMMddDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

}
