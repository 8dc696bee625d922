/*
 * Manages the SQLite tables behind data models by turning model and field descriptions into jOOQ
 * DDL and running the SQL through DatabaseHelper. Public methods first resolve a store and entity
 * pair to a physical table name, either by prefixing for the "mds" store or by looking the model
 * up in ModelManage. They then hand off to private helpers that build column types.
 * constraintDataType applies nullability, defaults, lengths and precision. Currency fields always
 * expand into two columns: the amount column plus a companion "<name>__currency" column built from
 * MetaDataConstants.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.config.JOOQConfig;
import com.milelio.shad.engine.mdrs.constant.CommonConstants;
import com.milelio.shad.engine.mdrs.constant.MetaDoConstants;
import com.milelio.shad.engine.mdrs.core.meta.dm.Constraint;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.InsertField;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.dm.UpdateField;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;
import com.milelio.shad.engine.mdrs.core.meta.sql.MetaDataConstants;
import com.milelio.shad.engine.mdrs.core.meta.util.MetaDataTools;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.milelio.shad.engine.mdrs.util.DataTypeUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jooq.CreateTableColumnStep;
import org.jooq.DDLQuery;
import org.jooq.DSLContext;
import org.jooq.DataType;
import org.jooq.conf.ParamType;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;

public class TableManage {
    /**
     * Looks a table up in SQLite's catalog with a bound parameter; a returned row means the table
     * exists.
     */
    private static final String SQL_SHOW_TABLES = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
    private static TableManage tableManage;

    /**
     * Lazily creates one shared instance on first call; later calls return that same object.
     */
    public static TableManage getInstance() {
        if (tableManage == null) {
            synchronized (TableManage.class) {
                if (tableManage == null) {
                    tableManage = new TableManage();
                }
            }
        }
        return tableManage;
    }

    ///////////////////////////////// 实体表属性管理//////////////////////////////////

    public String getTableName(String storeName, String entityName) {
        // The "mds" store is matched case-insensitively and named by prefix without any lookup,
        // e.g. store "MDS" and entity "user" give "MDS_user". Any other store needs a registered
        // model, or a BizException is thrown.
        if (storeName.equalsIgnoreCase("mds"))
            return storeName + "_" + entityName;
        String tableName = queryTableName(storeName, entityName);
        if (Objects.isNull(tableName)) throw new BizException(MdsError.MODEL_TABLE_NAME_NOT_EXISTS, null);
        return tableName;
    }

    /**
     * Resolves names like getTableName, but only the looked-up path gets the "_migracion" suffix;
     * an "mds" store returns the same name as getTableName.
     */
    public String getMigrateTableName(String storeName, String entityName) {
        if (storeName.equalsIgnoreCase("mds"))
            return storeName + "_" + entityName;
        String tableName = queryTableName(storeName, entityName);
        if (Objects.isNull(tableName)) throw new BizException(MdsError.MODEL_TABLE_NAME_NOT_EXISTS, null);
        return tableName + "_migracion";
    }

    /**
     * Both the old and new names go through getTableName, so for non-"mds" stores the target model
     * must already resolve or a BizException is thrown before any rename.
     */
    public void update(String storeName, String name, String newStoreName, String newName) {
        String tableName = getTableName(storeName, name);
        String newTableName = getTableName(newStoreName, newName);
        doUpdate(tableName, newTableName);
    }

    public void addColumn(String storeName, String name, InsertField column) {
        String tableName = getTableName(storeName, name);
        doAddColumn(tableName, column);
    }

    /**
     * Each column is added one at a time; doAddColumn swallows and reports its own errors, so one
     * failed column does not stop the rest of the list.
     */
    public void addColumns(String storeName, String name, List<InsertField> columns) {
        String tableName = getTableName(storeName, name);
        String currencyUnit;
        for (InsertField column : columns) {
            currencyUnit = null;
            // A currency default arrives as JSON with "amount" and "currency" keys. The amount
            // replaces the default on the caller's constraint in place, and the currency goes to
            // the companion column.
            if (FieldTypeEnum.DM_CURRENCY.name().equals(column.getType())
                    && column.getConstraint().getDefaultValue() != null) {
                JSONObject jsonObject = JSONObject.parseObject(column.getConstraint().getDefaultValue());
                column.getConstraint().setDefaultValue(jsonObject.getString("amount"));
                currencyUnit = jsonObject.getString("currency");
            }
            doAddColumn(tableName, column);

            // The companion column is added even without a default; currencyUnit then stays null
            // when passed to getCurrencyField.
            if (FieldTypeEnum.DM_CURRENCY.name().equals(column.getType())) {
                Field currencyField = MetaDataConstants.getCurrencyField(currencyUnit);
                InsertField currencyColumn = new InsertField();
                currencyColumn.setType(currencyField.getType());
                currencyColumn.setConstraint(currencyField.getConstraint());
                currencyColumn.setName(column.getName() + "__currency");
                doAddColumn(tableName, currencyColumn);
            }
            // Logging failures are caught so that a reporting problem cannot interrupt the loop
            // after a column was already added.
            try {
                LogRecorder.recycleLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(),
                        MessageFormat.format("TableManage storeName:{0} modelName: {1} addColumns: {2}", storeName, name, JsonUtil.toJsonWithoutException(column)));
            } catch (Exception e){
                Log.e(TableManage.class.getName(),
                        "TableManage recycleLogWithInfo error:" + e.getMessage(), e);
            }
        }
    }

    public void updateColumnName(String storeName, String name, UpdateField column) {
        String tableName = getTableName(storeName, name);
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        // The rename statement is closed by try-with-resources after execution. Its exceptions
        // propagate to the caller.
        try (DDLQuery query = dslContext
                .alterTable(tableName)
                .renameColumn(column.getOldName())
                .to(column.getNewName())) {

            DatabaseHelper.getInstance().execSQL(query.getSQL());
        }
    }

    public void updateColumn(String storeName, String name, UpdateField column) {
        String tableName = getTableName(storeName, name);
        doUpdateColumn(tableName, column);
    }

    /**
     * Columns are updated in list order and any failure propagates, leaving earlier columns in
     * this list already changed.
     */
    public void updateColumns(String storeName, String name, List<UpdateField> columns) {
        String tableName = getTableName(storeName, name);
        for (UpdateField column : columns) {
            doUpdateColumn(tableName, column);
        }
    }

    public void deleteColumn(String storeName, String name, String columnName) {
        String tableName = getTableName(storeName, name);
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        try (DDLQuery query = dslContext.alterTable(tableName).dropColumn(columnName)) {
            DatabaseHelper.getInstance().execSQL(query.getSQL());
        }
    }

    public void deleteColumns(String storeName, String name, List<String> columnNames) {
        String tableName = getTableName(storeName, name);
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        // All names are dropped in a single ALTER TABLE statement built from the list converted to
        // an array.
        try (DDLQuery query = dslContext.alterTable(tableName).dropColumns(columnNames.toArray(new String[0]))) {
            DatabaseHelper.getInstance().execSQL(query.getSQL());
        }
    }

    /**
     * Returns without changes if the table already exists. Otherwise it adds version and
     * sync-status columns to the caller's field map before creating the table, so the passed Field
     * is modified.
     */
    public void create(String tableName, Field field) {
        if (doExistsTable(tableName)) return;
        field.getProperties().put("mds_history_version", new Field(FieldTypeEnum.DM_LONG.name()));
        field.getProperties().put("mds_sync_status", new Field(FieldTypeEnum.DM_STRING.name()));
        doCreateTable(tableName, field);
    }

    /**
     * History tables go through create, so they also receive the mds_history_version and
     * mds_sync_status columns.
     */
    public void createHistory(String tableName, Field field) {
        create(tableName + "_history", field);
    }

    /**
     * Unlike create, the migration table gets no version or sync-status columns, only the given
     * properties.
     */
    public void createMigrate(String tableName, Field field) {
        tableName = tableName + "_migracion";
        if (doExistsTable(tableName)) return;
        doCreateTable(tableName, field);
    }

    /**
     * Creates the sync-version table from the fixed model definition. Unlike create, it does not
     * check doExistsTable first.
     */
    public void createModelVersion() {
        ModelDo modelVersionDo = MetaDoConstants.getModelVersionDo();
        doCreateTable("mds_model_sync_version", modelVersionDo.getField());
    }

    public void doUpdate(String tableName, String newTableName) {
        // A missing source table makes the rename a silent no-op rather than an error.
        if (!doExistsTable(tableName)) return;
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        try (DDLQuery query = dslContext.alterTable(tableName).renameTo(newTableName)) {
            DatabaseHelper.getInstance().execSQL(query.getSQL());
        }
    }

    public void delete(String tableName) {
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        // Dropping uses IF EXISTS, so deleting an absent table does not fail.
        try (DDLQuery query = dslContext.dropTableIfExists(tableName)) {
            DatabaseHelper.getInstance().execSQL(query.getSQL());
        }
    }

    public boolean doExistsTable(String tableName) {
        // selectOneBySql returns null when the catalog query yields no row.
        Map<String, Object> resultMap = ReadManage.getInstance().selectOneBySql(SQL_SHOW_TABLES, new String[]{tableName});
        return resultMap != null;
    }

    private void doCreateTable(String tableName, Field field) {
        // Properties are copied into an insertion-ordered map so that each currency companion
        // column is placed directly after its amount column in the CREATE TABLE statement.
        Map<String, Field> fieldMap = new LinkedHashMap<>();
        Map<String, Field> properties = field.getProperties();
        for (Map.Entry<String, Field> entry : properties.entrySet()) {
            String key = entry.getKey();
            Field value = entry.getValue();
            fieldMap.put(key, value);
            if (FieldTypeEnum.DM_CURRENCY.name().equals(value.getType())) {
                String currencyUnit = null;
                // Same JSON split as in addColumns: the amount becomes the column default on the
                // existing constraint object, and the currency code configures the companion
                // field.
                if (value.getConstraint().getDefaultValue() != null) {
                    JSONObject jsonObject = JSONObject.parseObject(value.getConstraint().getDefaultValue());
                    value.getConstraint().setDefaultValue(jsonObject.getString("amount"));
                    currencyUnit = jsonObject.getString("currency");
                }
                fieldMap.put(key + "__currency", MetaDataConstants.getCurrencyField(currencyUnit));
            }
        }
        // The expanded map replaces the field's properties, so the caller's Field keeps the
        // companion columns afterwards.
        field.setProperties(fieldMap);
        final String createTableSql = createTableSql(tableName, field);
        DatabaseHelper.getInstance().execSQL(createTableSql);
    }

    public String createTableSql(String tableName, Field field) {
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        CreateTableColumnStep createTableColumnStep = dslContext.createTable(tableName);
        Map<String, Field> properties = field.getProperties();
        for (Map.Entry<String, Field> entry : properties.entrySet()) {
            String key = entry.getKey();
            Field value = entry.getValue();
            FieldTypeEnum fieldType = FieldTypeEnum.byCode(value.getType());
            DataType<?> dataType = constraintDataType(DataTypeUtil.getDataType(fieldType), value.getConstraint());
            // The column named "id" is marked as identity, and "mds_sync_status" is limited to
            // length 1 after the constraint rules are applied.
            if ("id".equals(key)) {
                dataType = dataType.identity(true);
            }
            if ("mds_sync_status".equals(key)) {
                dataType = dataType.length(1);
            }
            createTableColumnStep = createTableColumnStep.column(key, dataType);
        }
        // Values are inlined so defaults appear as literals in the executed text.
        String sql = createTableColumnStep.getSQL(ParamType.INLINED);
        // jOOQ emits no ON UPDATE clause, so it is spliced in by regex. For example "`update_time`
        // timestamp(3) not null default CURRENT_TIMESTAMP(3)," becomes the same text followed by "
        // ON UPDATE CURRENT_TIMESTAMP(3),". Only the first match is changed, and only when the
        // column text has exactly this form.
        sql = sql.replaceFirst("(`update_time` timestamp\\(3\\) (not )?null default CURRENT_TIMESTAMP\\(3\\)),", "$1 ON UPDATE CURRENT_TIMESTAMP(3),");
        createTableColumnStep.close();
        return sql;
    }

    /**
     * Returns the type unchanged when there is no constraint. Otherwise it layers nullability,
     * default, length and precision onto the base type in that order.
     */
    private DataType constraintDataType(DataType dataType, Constraint constraint) {
        if (Objects.isNull(constraint)) return dataType;
        // The value passed to nullable is the negation of getNonNull, and the same flag later
        // allows a null default to be set.
        boolean nonNull = !constraint.getNonNull();
        dataType = dataType.nullable(nonNull);
        String defaultValue = constraint.getDefaultValue();
        if (Objects.nonNull(defaultValue)) {
            // timestamp 默认值不能超过上限
            if (dataType.getType() == Timestamp.class
                    && !"CURRENT_TIMESTAMP".equals(defaultValue)
                    && defaultValue.compareTo("2038-01-19 11:14:07.499") > 0) {
                defaultValue = "2038-01-19 11:14:07.499";
            }
            Object value = dataType.convert(defaultValue);
            // A default that converts to null is applied only when the nullable flag is true.
            if (Objects.nonNull(value) || nonNull) {
                dataType = dataType.defaultValue(value);
            }
            // For CURRENT_TIMESTAMP the default is replaced by a plain SQL expression, so the
            // generated statement contains the function call rather than a converted literal.
            if (dataType.getType() == Timestamp.class
                    && "CURRENT_TIMESTAMP".equals(defaultValue)) {
                dataType = dataType.defaultValue(DSL.field("CURRENT_TIMESTAMP", SQLDataType.TIMESTAMP));
            }
        }
        Integer maxLength = constraint.getMaxLength();
        // String lengths above CommonConstants.VARCHAR_MAX are clamped to it. Lengths on
        // non-string types are ignored.
        if (Objects.nonNull(maxLength) && dataType.getType() == String.class) {
            maxLength = maxLength.compareTo(CommonConstants.VARCHAR_MAX) > 0 ? CommonConstants.VARCHAR_MAX : maxLength;
            dataType = dataType.length(maxLength);
        }

        Integer precision = constraint.getPrecision();
        // Decimal columns always get 14 total digits, with the constraint's precision used as the
        // scale. For example, precision 2 gives DECIMAL(14,2), while 0 or 15 throws
        // FIELD_ACCURACY_ERROR.
        if (Objects.nonNull(precision) && dataType.getType() == BigDecimal.class) {
            if (precision < 1 || precision > 14) {
                throw new BizException(MdsError.FIELD_ACCURACY_ERROR, null);
            }
            dataType = dataType.precision(14, precision);
        }
        return dataType;
    }

    private void doAddColumn(String tableName, InsertField column) {
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        FieldTypeEnum fieldType = FieldTypeEnum.byCode(column.getType());
        DataType<?> dataType = constraintDataType(DataTypeUtil.getDataType(fieldType), column.getConstraint());
        try (DDLQuery query = dslContext
                .alterTable(tableName)
                .addColumn(column.getName(), dataType)) {
            DatabaseHelper.getInstance().execSQL(query.getSQL(ParamType.INLINED));
        } catch (Exception e) {
            String errMsg = MessageFormat.format("Shad engine doAddColumn {0}:{1} failed. {2}", tableName, JsonUtil.toJsonWithoutException(column), e.getLocalizedMessage());
            Log.e(this.getClass().getName(), errMsg);
            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), errMsg, e);
        }
    }

    private void doUpdateColumn(String tableName, UpdateField column) {
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        String columnName = column.getOldName();
        // The rename runs first, and columnName then tracks the new name so that the following
        // type and default changes target the renamed column.
        if (!Objects.equals(column.getNewName(), column.getOldName())) {
            try (DDLQuery query = dslContext.alterTable(tableName).renameColumn(column.getOldName())
                    .to(column.getNewName())) {
                DatabaseHelper.getInstance().execSQL(query.getSQL());
                columnName = column.getNewName();
            }
        }
        FieldTypeEnum fieldType = FieldTypeEnum.byCode(column.getNewType());
        DataType<?> dataType = constraintDataType(DataTypeUtil.getDataType(fieldType),
                column.getNewConstraint());
        // Type and constraint changes are sent as one ALTER COLUMN SET statement. Unlike
        // doAddColumn, any failure here propagates.
        try (DDLQuery query = dslContext.alterTable(tableName).alterColumn(columnName).set(dataType)) {
            DatabaseHelper.getInstance().execSQL(query.getSQL(ParamType.INLINED));
        }
        // The default is applied in a separate statement after converting the raw string to the
        // field type's value. When no default is given, this step is skipped and no default is
        // cleared.
        if (column.getNewConstraint().getDefaultValue() != null) {
            Object o = MetaDataTools.convertFieldValueByFieldType(column.getNewType(), column.getNewConstraint().getDefaultValue());
            try (DDLQuery query = dslContext.alterTable(tableName).alterColumn(columnName).setDefault(o)) {
                DatabaseHelper.getInstance().execSQL(query.getSQL(ParamType.INLINED));
            }
        }
    }

    private String queryTableName(String storeName, String entityName) {
        // A null result from ModelManage becomes null here, which getTableName and
        // getMigrateTableName turn into MODEL_TABLE_NAME_NOT_EXISTS.
        ModelDo entityDo = ModelManage.getInstance().get(entityName, storeName);
        if (entityDo != null) {
            return entityDo.getTableName();
        }
        return null;
    }
}
