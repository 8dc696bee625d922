/*
 * Holds fixed metadata strings: the currency key and value names with their dotted and suffixed
 * forms, a factory for a currency Field, and the CREATE TABLE statements for the mds_* metadata
 * tables. The static initializer collects eight of those statements into DDL_LIST in a set order,
 * so a caller can run them one after another to create the tables. Each statement uses "if not
 * exists", so running the list again leaves tables that already exist as they are. MODEL_DDL and
 * MODEL_RELATION_DDL are declared here but are not put into the list.
 */
package com.milelio.shad.engine.mdrs.core.meta.sql;

import com.milelio.shad.engine.mdrs.core.meta.dm.Constraint;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class MetaDataConstants {
    /**
     * The bare key and value names. The two dotted constants below are the same words with a
     * leading dot, so CURRENCY_DOT_KEY equals "." + CURRENCY_KEY.
     */
    public static final String CURRENCY_KEY = "currency";
    public static final String CURRENCY_VALUE = "amount";
    public static final String CURRENCY_DOT_KEY = ".currency";
    public static final String CURRENCY_DOT_VALUE = ".amount";
    /**
     * Appended to a name, it gives a derived name: "price" + CURRENCY_SUFFIX is "price__currency".
     */
    public static final String CURRENCY_SUFFIX = "__currency";

    /**
     * Builds a fresh Field and Constraint on each call, so a caller can change the returned
     * objects without touching another caller's copy. The type is stored as the enum constant's
     * name text, "DM_STRING", not as the enum itself.
     */
    public static Field getCurrencyField(String defaultValue) {
        Field currencyField = new Field();
        currencyField.setType(FieldTypeEnum.DM_STRING.name());
        Constraint constraint = new Constraint();
        constraint.setDefaultValue(defaultValue);
        // Not marked non-null, so the currency value may be missing.
        constraint.setNonNull(false);
        // Caps the currency text at 32 characters.
        constraint.setMaxLength(32);
        currencyField.setConstraint(constraint);
        return currencyField;
    }

    /**
     * Table of stores, unique on the short_code and env pair, so the same store can exist once per
     * env. create_time and update_time both default to the moment of insert.
     */
    public static final String STORE_DDL =
            "CREATE TABLE if not exists `mds_store`(\n" +
                    "    `id`                  integer primary key autoincrement,\n" +
                    "    `create_time`         timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                    "    `update_time`         timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                    "    `mds_history_version` bigint             DEFAULT NULL,\n" +
                    "    `name`                varchar(64)        DEFAULT '',\n" +
                    "    `name_zh`             varchar(64)        DEFAULT '',\n" +
                    "    `short_code`          varchar(64)        DEFAULT '',\n" +
                    "    `description`         varchar(128)       DEFAULT '',\n" +
                    "    `env`                 varchar(64)        DEFAULT '',\n" +
                    "    `engine`              varchar(64)        DEFAULT '',\n" +
                    "    `build_code`          varchar(64)        DEFAULT '',\n" +
                    "    `creator`             varchar(64)        DEFAULT '',\n" +
                    "    `creator_name`        varchar(64)        DEFAULT '',\n" +
                    "    `last_modifier`       varchar(64)        DEFAULT '',\n" +
                    "    `last_modifier_name`  varchar(64)        DEFAULT '',\n" +
                    "    UNIQUE (`short_code`, `env`),\n" +
                    "    UNIQUE (`short_code`, `env`)\n" +
                    ");";

    /**
     * Per-store pool and memory sizing, unique on store_name plus env. The integer columns default
     * to 0 except max_js_context_mem_size, which defaults to 128. These defaults are written as
     * quoted text, and the database converts them.
     */
    public static final String STORE_CONFIG_DDL = "CREATE TABLE if not exists `mds_store_config`(\n" +
            "    `id`                                integer primary key autoincrement,\n" +
            "    `store_name`                        varchar(255)       DEFAULT '',\n" +
            "    `env`                               varchar(64)        DEFAULT '',\n" +
            "    `initial_js_context_pool_size`      int                DEFAULT '0',\n" +
            "    `initial_task_js_context_pool_size` int                DEFAULT '0',\n" +
            "    `max_js_context_pool_size`          int                DEFAULT '0',\n" +
            "    `initial_common_pool_size`          int                DEFAULT '0',\n" +
            "    `initial_high_latency_pool_size`    int                DEFAULT '0',\n" +
            "    `max_js_context_mem_size`           int                DEFAULT '128',\n" +
            "    `mds_history_version`               int                DEFAULT '0',\n" +
            "    `creator`                           varchar(128)       DEFAULT '',\n" +
            "    `creator_name`                      varchar(128)       DEFAULT '',\n" +
            "    `last_modifier`                     varchar(128)       DEFAULT '',\n" +
            "    `last_modifier_name`                varchar(128)       DEFAULT '',\n" +
            "    `create_time`                       timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    `update_time`                       timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    UNIQUE (`store_name`, `env`)\n" +
            ");";


    /**
     * One row per record name and env, holding the build code, a deploy package value of up to
     * 1024 characters, and the namespace.
     */
    public static final String STORE_RECORD_DDL = "CREATE TABLE if not exists `mds_store_record`(\n" +
            "    `id`                  integer primary key autoincrement,\n" +
            "    `name`                varchar(255)       DEFAULT '',\n" +
            "    `env`                 varchar(64)        DEFAULT '',\n" +
            "    `build_code`          varchar(255)       DEFAULT '',\n" +
            "    `deploy_package`      varchar(1024)      DEFAULT '',\n" +
            "    `namespace`           varchar(128)       DEFAULT '',\n" +
            "    `mds_history_version` int                DEFAULT '0',\n" +
            "    `creator`             varchar(128)       DEFAULT '',\n" +
            "    `creator_name`        varchar(128)       DEFAULT '',\n" +
            "    `last_modifier`       varchar(128)       DEFAULT '',\n" +
            "    `last_modifier_name`  varchar(128)       DEFAULT '',\n" +
            "    `create_time`         timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    `update_time`         timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    UNIQUE (`name`, `env`)\n" +
            ");";

    /**
     * Release model rows, unique on code plus env. The draft_* and folder columns are json and
     * default to NULL, whereas the varchar columns default to an empty string. js_source is a
     * binary column, so script source of any length fits.
     */
    public static final String RELEASE_MODEL = "CREATE TABLE if not exists `mds_release_model`(\n" +
            "    `id`                    integer primary key autoincrement,\n" +
            "    `store_name`            varchar(255)       DEFAULT '',\n" +
            "    `name`                  varchar(255)       DEFAULT '',\n" +
            "    `code`                  varchar(255)       DEFAULT '',\n" +
            "    `env`                   varchar(64)        DEFAULT '',\n" +
            "    `draft_models`          json               DEFAULT NULL,\n" +
            "    `draft_functions`       json               DEFAULT NULL,\n" +
            "    `draft_model_relations` json               DEFAULT NULL,\n" +
            "    `draft_objects`         json               DEFAULT NULL,\n" +
            "    `draft_domains`         json               DEFAULT NULL,\n" +
            "    `folders`               json               DEFAULT NULL,\n" +
            "    `resource_folders`      json               DEFAULT NULL,\n" +
            "    `creative_id`           varchar(64)        DEFAULT '',\n" +
            "    `status`                varchar(64)        DEFAULT '',\n" +
            "    `error_message`         varchar(64)        DEFAULT '',\n" +
            "    `stage`                 varchar(64)        DEFAULT '',\n" +
            "    `remark`                varchar(64)        DEFAULT '',\n" +
            "    `resource`              text,\n" +
            "    `engine_version`        varchar(64)        DEFAULT '',\n" +
            "    `js_source`             longblob COMMENT 'js 代码',\n" +
            "    `area_info`             varchar(255)       DEFAULT '',\n" +
            "    `mds_history_version`   int                DEFAULT '0',\n" +
            "    `creator`               varchar(128)       DEFAULT '',\n" +
            "    `creator_name`          varchar(128)       DEFAULT '',\n" +
            "    `last_modifier`         varchar(128)       DEFAULT '',\n" +
            "    `last_modifier_name`    varchar(128)       DEFAULT '',\n" +
            "    `create_time`           timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    `update_time`           timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    UNIQUE (`code`, `env`)\n" +
            ");";

    /**
     * Web app rows, unique on app_name plus env. properties is a text column with no default, so
     * it is NULL when an insert leaves it out.
     */
    public static final String WEB_APP_INFO = "CREATE TABLE if not exists `mds_web_app_info`(\n" +
            "    `id`                  integer primary key autoincrement,\n" +
            "    `app_name`            varchar(128)       DEFAULT '',\n" +
            "    `domain`              varchar(255)       DEFAULT '',\n" +
            "    `env`                 varchar(64)        DEFAULT '',\n" +
            "    `namespace`           varchar(128)       DEFAULT '',\n" +
            "    `properties`          text COMMENT '应用属性',\n" +
            "    `mds_history_version` int                DEFAULT '0',\n" +
            "    `creator`             varchar(128)       DEFAULT '',\n" +
            "    `creator_name`        varchar(128)       DEFAULT '',\n" +
            "    `last_modifier`       varchar(128)       DEFAULT '',\n" +
            "    `last_modifier_name`  varchar(128)       DEFAULT '',\n" +
            "    `create_time`         timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    `update_time`         timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    UNIQUE (`app_name`, `env`)\n" +
            ");";

    /**
     * Filled once by the static block below with eight statements in insertion order. It is an
     * ordinary ArrayList, so anything added later goes after them.
     */
    public static List<String> DDL_LIST = new ArrayList<>();

    static {
        // The order is store, store config, store record, web app info and release model, followed
        // by the three below.
        DDL_LIST.add(STORE_DDL);
        DDL_LIST.add(STORE_CONFIG_DDL);
        DDL_LIST.add(STORE_RECORD_DDL);
        DDL_LIST.add(WEB_APP_INFO);
        DDL_LIST.add(RELEASE_MODEL);
        // These three constants are declared further down, yet reading them here works. They are
        // compile-time constant strings, so their values are inlined rather than read from fields
        // that are not yet set.
        DDL_LIST.add(MetaDataConstants.MODEL_SYNC_VERSION);
        DDL_LIST.add(MetaDataConstants.MDS_SEQ);
        DDL_LIST.add(MetaDataConstants.MDS_APP_CONFIG);
    }

    /**
     * Holds a history version and a sync status per store, model and sharding value. The unique
     * triple allows one row per model per sharding value within a store.
     */
    public static final String MODEL_SYNC_VERSION = "CREATE TABLE if not exists `mds_model_sync_version`(\n" +
            "    `id`                       integer primary key autoincrement,\n" +
            "    `store_name`               varchar(255)      DEFAULT '',\n" +
            "    `model_name`               varchar(64)       DEFAULT '',\n" +
            "    `mds_history_sharding_key` varchar(255)      DEFAULT '',\n" +
            "    `mds_history_sharding_val` varchar(255)      DEFAULT '',\n" +
            "    `mds_history_version`      integer(64)       DEFAULT '',\n" +
            "    `mds_sync_status`          integer(16)       DEFAULT '',\n" +
            "    `create_time`           timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    `update_time`           timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "    UNIQUE (`store_name`, `model_name`, `mds_history_sharding_val`)\n" +
            ");";

    /**
     * Named counters scoped per store. seq_name and store_name together are unique, and seq is
     * NULL until a value is written.
     */
    public static final String MDS_SEQ = "CREATE TABLE if not exists `mds_seq` (\n" +
            "            `id`           integer primary key autoincrement,\n" +
            "            `seq_name`     varchar(64) DEFAULT '',\n" +
            "            `store_name`   varchar(64) DEFAULT '',\n" +
            "            `seq`          bigint(20) DEFAULT NULL,\n" +
            "            UNIQUE(`seq_name`,`store_name`)\n" +
            ");";

    /**
     * Model definitions, unique per env, store and model name, with the field, index and
     * constraint definitions kept as json. `schema` and `key` are backtick-quoted, which lets
     * these keyword-like names serve as column names.
     */
    public static final String MODEL_DDL =
            "CREATE TABLE if not exists `mds_model` (\n" +
                    "  `id` integer primary key autoincrement,\n" +
                    "  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                    "  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                    "  `mds_history_version` bigint DEFAULT NULL,\n" +
                    "  `name` varchar(64) DEFAULT '',\n" +
                    "  `name_zh` varchar(64) DEFAULT '',\n" +
                    "  `description` varchar(128) DEFAULT '',\n" +
                    "  `env` varchar(64) DEFAULT '',\n" +
                    "  `store_name` varchar(128) DEFAULT '',\n" +
                    "  `schema` varchar(128) DEFAULT '',\n" +
                    "  `field` json DEFAULT NULL,\n" +
                    "  `indexes` json DEFAULT NULL,\n" +
                    "  `key` varchar(128) DEFAULT '',\n" +
                    "  `model_constraint` json DEFAULT NULL,\n" +
                    "  `table_name` varchar(64) DEFAULT '',\n" +

                    "  UNIQUE  (`env`, `store_name`, `name`)\n" +
                    ")";

    /**
     * Relations between two entities, each end named by its store and entity. The unique key spans
     * env, the owning store, both ends and field_relations_code, so the same pair of entities can
     * be linked more than once when the codes differ.
     */
    public static final String MODEL_RELATION_DDL = "CREATE TABLE if not exists `mds_model_relation` (\n" +
            "  `id` integer primary key autoincrement,\n" +
            "  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "  `mds_history_version` bigint DEFAULT NULL,\n" +
            "  `name` varchar(64) DEFAULT '',\n" +
            "  `name_zh` varchar(64) DEFAULT '',\n" +
            "  `env` varchar(64) DEFAULT '',\n" +
            "  `store_name` varchar(128) DEFAULT '',\n" +
            "  `source_store_name` varchar(128) DEFAULT '',\n" +
            "  `source_entity_name` varchar(64) DEFAULT '',\n" +
            "  `target_store_name` varchar(128) DEFAULT '',\n" +
            "  `target_entity_name` varchar(64) DEFAULT '',\n" +
            "  `field_relations_code` varchar(64) DEFAULT '',\n" +
            "  `field_relations` json DEFAULT NULL,\n" +
            "  `indexes` json DEFAULT NULL,\n" +
            "  `type` varchar(64) DEFAULT '',\n" +
            "  `delete_data_mode` int DEFAULT NULL,\n" +
            "  `description` varchar(128) DEFAULT '',\n" +
            "  UNIQUE  (`env`, `store_name`, `source_store_name`, `source_entity_name`, `target_store_name`, `target_entity_name`, `field_relations_code`)\n" +
            ")";

    /**
     * Config text per app and config type. config_type is limited to 16 characters, and the unique
     * pair allows one config of each type per app.
     */
    public static final String MDS_APP_CONFIG = "CREATE TABLE if not exists `mds_app_config` (\n" +
            "            `id`               integer primary key autoincrement,\n" +
            "            `app_code`         varchar(128) DEFAULT '',\n" +
            "            `config_type`      varchar(16) DEFAULT '',\n" +
            "            `config`           text, \n" +
            "            `create_time`      timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "            `update_time`      timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
            "            UNIQUE(`app_code`,`config_type`)\n" +
            ");";
}
