/*
 * Keeps named counters in the mds_seq table, one row per store name and sequence name pair, and
 * hands out values from them. getInstance creates the table on first use, create adds a row
 * starting at 1, and next and set read the current value through selectSeq before writing the new
 * one with a separate update statement. Reads go through DatabaseHelper cursors; writes use
 * execSQL with bind arguments.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.database.Cursor;
import android.util.Log;

import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.core.meta.dm.SeqDo;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.milelio.shad.engine.mdrs.util.JsonUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SeqManage {
    private static SeqManage instance;

    /**
     * The CREATE TABLE runs before the instance is published, so code that gets the instance here
     * can rely on mds_seq existing; the UNIQUE constraint allows one row per seq_name and
     * store_name pair.
     */
    public static SeqManage getInstance() {
        if (instance == null) {
            synchronized (SeqManage.class) {
                if (instance == null) {
                    DatabaseHelper.getInstance().execSQL(
                            "CREATE TABLE if not exists `mds_seq` (\n" +
                            "            `id`  integer primary key autoincrement,\n" +
                            "            `seq_name` varchar(64) DEFAULT '',\n" +
                            "            `store_name` varchar(64) DEFAULT '',\n" +
                            "            `seq` bigint(20) DEFAULT NULL,\n" +
                            "    UNIQUE(`seq_name`,`store_name`)\n" +
                            "            );"
                    );
                    SeqManage seqManage = new SeqManage();
                    instance = seqManage;
                }
            }
        }
        return instance;
    }

    private static final String SQL_SELECT_ALL = "select * from mds_seq";

    private static final String SQL_SELECT_ONE = "select * from mds_seq where store_name = ? and seq_name = ?";

    private static final String SQL_SELECT_SEQ = "select seq from mds_seq where store_name = ? and seq_name = ?";

    private static final String SQL_INSERT_SEQ = "insert into mds_seq(seq_name, store_name, seq) values(?, ?, ?)";

    private static final String SQL_UPDATE_NAME = "update mds_seq set store_name = ?, seq_name = ? where store_name = ? and seq_name = ?";
    /**
     * Adds the bound amount inside SQL, so the new value is computed from the stored one rather
     * than from a value held in Java.
     */
    private static final String SQL_UPDATE_INCR_SEQ = "update mds_seq set seq = seq + ? where store_name = ? and seq_name = ?";
    private static final String SQL_UPDATE_SET_SEQ = "update mds_seq set seq = ? where store_name = ? and seq_name = ?";

    private static final String SQL_DELETE_SEQ = "delete from mds_seq where store_name = ? and seq_name = ?";


    /**
     * Does nothing when a row for the pair already exists, so a second call keeps the current
     * value; otherwise inserts the counter with seq 1. seqName is bound before storeName to match
     * the column order of SQL_INSERT_SEQ.
     */
    public void create(String storeName, String seqName) {

        Long currentSeq = this.selectSeq(storeName, seqName);
        if (Objects.nonNull(currentSeq)) {
            return;
        }
        DatabaseHelper.getInstance().execSQL(SQL_INSERT_SEQ, new Object[]{seqName, storeName, 1});
        Log.i(SeqManage.class.getName(), MessageFormat.format("create seq, storeName:{0}, seqName:{1}", storeName, seqName));
    }

    /**
     * Renames both keys of one counter and keeps its seq; the new names come first in the array to
     * match the SET clause, which precedes the WHERE clause.
     */
    public void update(String oldStoreName, String oldName, String newStoreName, String newName) {
        DatabaseHelper.getInstance().execSQL(SQL_UPDATE_NAME, new Object[]{newStoreName, newName, oldStoreName, oldName});
    }

    /**
     * Removes the counter for the pair; a pair with no row just deletes nothing.
     */
    public void delete(String storeName, String seqName) {
        DatabaseHelper.getInstance().execSQL(SQL_DELETE_SEQ, new Object[]{storeName, seqName});
    }

    /**
     * next returns the value read before the increment, so the first call after create returns 1.
     * stepLength is not used. The read and the update are separate statements, so the method is
     * synchronized to keep concurrent callers from reading the same value.
     */
    public synchronized Long next(String storeName, String seqName, Integer incrByValue, Integer stepLength) {


        Long currentSeq = this.selectSeq(storeName, seqName);
        if (Objects.isNull(currentSeq)) {
            Log.i(SeqManage.class.getName(), MessageFormat.format("序列表中store_name:{0},seq_name:{1}的数据不存在", storeName, seqName));
            throw new BizException(MdsError.DATA_NOT_EXISTS, null);
        }
        // With seq 5 and incrByValue 2, this call returns 5 and leaves 7 stored for the next
        // caller.
        DatabaseHelper.getInstance().execSQL(SQL_UPDATE_INCR_SEQ, new Object[]{incrByValue, storeName, seqName});

        return currentSeq;

    }

    /**
     * Overwrites the stored value with nextSeq and returns the value it had before; a missing pair
     * is logged and raised as DATA_NOT_EXISTS before anything is written. Unlike next, this method
     * is not synchronized.
     */
    public Long set(String storeName, String seqName, Long nextSeq) {

        Long currentSeq = this.selectSeq(storeName, seqName);
        if (Objects.isNull(currentSeq)) {
            Log.i(SeqManage.class.getName(), MessageFormat.format("序列表中store_name:{0},seq_name:{1}的数据不存在", storeName, seqName));
            throw new BizException(MdsError.DATA_NOT_EXISTS, null);
        }

        DatabaseHelper.getInstance().execSQL(SQL_UPDATE_SET_SEQ, new Object[]{nextSeq, storeName, seqName});
        return currentSeq;
    }

    /**
     * Returns null when no row matches, which create, next and set use to detect a missing
     * counter; if several rows came back the last one read would win, though the UNIQUE constraint
     * keeps it to one.
     */
    private Long selectSeq(String storeName, String seqName) {
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(SQL_SELECT_SEQ, new String[]{storeName, seqName});
        Long res =null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            res=cursor.getLong(0);
            cursor.moveToNext();
        }
        // 关闭 Cursor
        cursor.close();

        return res;
    }

    /**
     * Reads every counter, taking each column as a String and leaving out null or unreadable
     * columns, then lets JsonUtil.fromMap convert the maps into SeqDo objects.
     */
    public List<SeqDo> list() {
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(SQL_SELECT_ALL, new String[]{});
        List<Map<String, Object>> list = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int columnNum = cursor.getColumnCount();
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < columnNum; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        if (cursor.getString(i) != null) {
                            map.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    } catch (Exception exception) {
                        // ignore
                    }
                }
            }
            list.add(map);
            cursor.moveToNext();
        }
        // 关闭 Cursor
        cursor.close();

        return JsonUtil.fromMap(list, SeqDo.class);
    }
}
