/*
 * Shared constants for column names, table suffixes, history operation types, currency keys,
 * transaction states and size limits. Because this is an interface, every field is implicitly
 * public static final.
 */
package com.milelio.shad.engine.mdrs.constant;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

/**
 * 通用常量
 */
public interface CommonConstants {


    String SELECT = "select";

    String PAGING = "paging";

    String PARAM = "param";

    String WHERE = "where";

    String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";

    String DOT = ".";

    String UNDERLINE = "_";

    String ID = "id";

    String CREATE_TIME = "create_time";

    String UPDATE_TIME = "update_time";

    String MDS_HISTORY_VERSION = "mds_history_version";

    /**
     * Each camel-case form pairs with the underscore column name declared just before it.
     */
    String MDS_HISTORY_VERSION_CAMEL = "mdsHistoryVersion";

    String MDS_SYNC_STATUS = "mds_sync_status";

    String MDS_SYNC_STATUS_CAMEL = "mdsSyncStatus";

    String _ID = "_id";

    /**
     * 后缀常量
     */
    String HISTORY_SUFFIX = "_history";

    String MIGRATE_SUFFIX = "_migracion";

    /**
     * mdrs.mds库名
     */
    String DB_MDS = "mds";

    /**
     * 模型同步表主要字段
     */
    String STORE_NAME = "store_name";

    String MODEL_NAME = "model_name";

    String MODEL_SYNC_VERSION = "mds_model_sync_version";

    /**
     * 聚合函数
     */
    List<String> AGGREGATE_FUNCTION_LIST = Arrays.asList("sum", "avg", "min", "max");

    /**
     * Lists boxed and library classes only, so a contains check with a primitive class such as
     * int.class returns false. Arrays.asList makes this list fixed-size: add or remove throws
     * UnsupportedOperationException.
     */
    List<Class<?>> COMMON_PROPERTY_TYPE = Arrays.asList(Short.class, Integer.class, Long.class, Double.class,
            Float.class, BigDecimal.class, Boolean.class, String.class, Timestamp.class);

    /**
     * Column name whose stored values are the three capitalised type strings that follow.
     */
    String MDS_HISTORY_TYPE = "mds_history_type";

    String MDS_HISTORY_TYPE_INSERT = "Insert";

    String MDS_HISTORY_TYPE_UPDATE = "Update";

    String MDS_HISTORY_TYPE_DELETE = "Delete";

    /**
     * 货币属性key
     */
    String CURRENCY_KEY = "currency";

    /**
     * This suffix starts with two underscores, while HISTORY_SUFFIX starts with one.
     */
    String CURRENCY_SUFFIX = "__currency";

    /**
     * 货币value
     */
    String CURRENCY_VALUE = "amount";

    /**
     * 事务正常执行
     */
    String TRANSACTION_NORMAL = "normal";

    /**
     * 事务回滚
     */
    String TRANSACTION_ROLLBACK = "rollback";

    /**
     * 列的最大限制
     */
    Integer MAX_COL_LIM = 20000;

    /**
     * VARCHAR最大字符数
     */
    Integer VARCHAR_MAX = 65535;

    /**
     * 迁移表存储名
     */
    String MIGRATION_STORE_NAME = "migration";

    /**
     * 时间戳最大值
     */
    String TIMESTAMP_MAX = "2038-01-19 11:14:07.499";

}
