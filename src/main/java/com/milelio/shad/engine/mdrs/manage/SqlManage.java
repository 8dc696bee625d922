/*
 * Turns SQL text into ParseResult objects with JSqlParser, handling SELECT, INSERT, UPDATE and
 * DELETE. Selects are rewritten by visitor classes and cached per store, database, type and SQL
 * text. Each call then adds paging and sizes the IN placeholder groups to the collections it is
 * given. Updates and deletes put the real table name from the table manager in place of the entity
 * name. They walk the WHERE tree in placeholder order so each argument can be converted by the
 * model field it is compared with. replaceInQuery and the convert*Args helpers produce the final
 * placeholder SQL and string parameters.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.util.LruCache;

import cn.hutool.core.util.ObjectUtil;

import com.fasterxml.jackson.core.type.TypeReference;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.constant.CommonConstants;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;
import com.milelio.shad.engine.mdrs.core.meta.sql.ParameterExpressionVisitor;
import com.milelio.shad.engine.mdrs.core.meta.sql.ParseResult;
import com.milelio.shad.engine.mdrs.core.meta.sql.SQLModificationVisitor;
import com.milelio.shad.engine.mdrs.core.meta.util.MetaDataTools;
import com.milelio.shad.engine.mdrs.core.request.Page;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.RowConstructor;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.StreamProvider;
import net.sf.jsqlparser.parser.feature.Feature;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;
import net.sf.jsqlparser.statement.values.ValuesStatement;

import org.apache.commons.collections4.CollectionUtils;

public class SqlManage{
    /**
     * Created lazily by getInstance together with the select cache.
     */
    private static SqlManage sqlManage;
    /**
     * Both managers are fetched once at class load; they supply model field metadata and physical
     * table names.
     */
    private final static ModelManage modelManage = ModelManage.getInstance();
    private final static TableManage tableManage = TableManage.getInstance();

    /**
     * Parse outcome cached for one select text. querySql carries no paging limit, so one entry
     * serves every page.
     */
    static class Item {
        private String querySql;
        /**
         * Null when the entry was built by a call that had no page.
         */
        private String countSql;
        /**
         * Positions, counted in placeholder order, of parameters used by IN conditions; null when
         * the select has no WHERE.
         */
        private List<Integer> inQueryIndex;
        /**
         * Placeholder position mapped to a field type; used to convert each select argument.
         */
        private Map<Integer, String> indexParamTypeMap;
        /**
         * Comes from SQLModificationVisitor and is handed to ParseResult unchanged.
         */
        private Map<String, String> itemType;

        public Item(String querySql, String countSql, List<Integer> inQueryIndex, Map<Integer, String> indexParamTypeMap,
                    Map<String, String> itemType) {
            this.querySql = querySql;
            this.countSql = countSql;
            this.inQueryIndex = inQueryIndex;
            this.indexParamTypeMap = indexParamTypeMap;
            this.itemType = itemType;
        }

        public String getQuerySql() {
            return querySql;
        }

        public void setQuerySql(String querySql) {
            this.querySql = querySql;
        }

        public String getCountSql() {
            return countSql;
        }

        public void setCountSql(String countSql) {
            this.countSql = countSql;
        }

        public List<Integer> getInQueryIndex() {
            return inQueryIndex;
        }

        public void setInQueryIndex(List<Integer> inQueryIndex) {
            this.inQueryIndex = inQueryIndex;
        }

        public Map<Integer, String> getIndexParamTypeMap() {
            return indexParamTypeMap;
        }

        public void setIndexParamTypeMap(Map<Integer, String> indexParamTypeMap) {
            this.indexParamTypeMap = indexParamTypeMap;
        }

        public Map<String, String> getItemType() {
            return itemType;
        }

        public void setItemType(Map<String, String> itemType) {
            this.itemType = itemType;
        }
    }
    /**
     * Keyed by getCacheKey and shared by every caller. It holds at most 128 entries, because
     * LruCache counts each entry as size 1 by default.
     */
    private static LruCache<String, Item> sqlCache;

    public static SqlManage getInstance() {
        if (sqlManage == null) {
            synchronized (SqlManage.class) {
                if (sqlManage == null) {
                    sqlManage = new SqlManage();
                    // The cache is created here or lazily in saveSqlForLocalCache.
                    sqlCache = new LruCache(128);
                }
            }
        }
        return sqlManage;
    }
    /**
     * 解析select sql
     */
    public ParseResult parseSelectSql(String storeName, String sql, Page<?> page, String type, Object[] params) {

        // The key covers store, current database name, type and raw SQL text, so a hit skips all
        // parsing and visitor work.
        Item cacheItem = getSqlFromLocalCache(storeName, sql, type);

        if (cacheItem == null) {

            String countSql = null;
            try {
                // The parser is built by hand so that a parse timeout can be set before parsing
                // starts.
                CCJSqlParser parser = new CCJSqlParser(new StreamProvider(new StringReader(sql)));
                parser.getConfiguration().setValue(Feature.timeOut, 150000);
                final Select select = (Select) CCJSqlParserUtil.parseStatement(parser);
                // Only a plain SELECT is accepted; a UNION or other set operation fails this cast
                // and is reported as SELECT_SQL_ERROR.
                PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
                // SelectBody 在 visitor 的 visit 方法中被修改
                SQLModificationVisitor modificationVisitor = new SQLModificationVisitor(storeName);
                plainSelect.accept(modificationVisitor);
                List<Integer> inQueryIndexList = null;
                Map<Integer, String> indexParamTypeMap = null;
                // Parameter positions and types are gathered only when there is a WHERE; otherwise
                // both stay null in the cache entry.
                if (plainSelect.getWhere() != null) {
                    Map<String, String> conditionsTypeMap = modificationVisitor.fieldTypeMap;
                    // The column types found during modification let the visitor tie each
                    // placeholder to a field type.
                    ParameterExpressionVisitor expressionVisitor = new ParameterExpressionVisitor(conditionsTypeMap);
                    plainSelect.getWhere().accept(expressionVisitor);

                    inQueryIndexList = expressionVisitor.inQueryIndex;
                    indexParamTypeMap = expressionVisitor.indexParamTypeMap;
                }

                if (page != null) {
                    //设置计数sql
                    PlainSelect countSelect = ObjectUtil.clone(plainSelect);
                    // A Column holding raw text prints verbatim, giving SELECT count(*) as c FROM
                    // ... with the same WHERE.
                    countSelect.setSelectItems(Collections.singletonList(new SelectExpressionItem(new Column("count(*) as c"))));
                    countSql = countSelect.toString();
                }else{
                    // Without paging, a select with no LIMIT is capped at MAX_COL_LIM rows; an
                    // existing LIMIT is kept as written.
                    if (Objects.isNull(plainSelect.getLimit())) {
                        Limit limit = new Limit();
                        limit.setRowCount(new LongValue(CommonConstants.MAX_COL_LIM.intValue()));
                        plainSelect.setLimit(limit);
                    }
                }
                //缓存
                cacheItem = new Item(plainSelect.toString(), countSql, inQueryIndexList, indexParamTypeMap,
                        modificationVisitor.itemType);
                // The entry is stored before paging or IN expansion, because both depend on
                // per-call arguments.
                saveSqlForLocalCache(storeName, sql, type, cacheItem);
            } catch (Exception e) {
                // Any failure, including class cast errors, is wrapped together with the original
                // SQL.
                throw new BizException(MdsError.SELECT_SQL_ERROR, e, sql);
            }
        }
        ParseResult parseResult = new ParseResult();
        String namedSql = cacheItem.querySql;
        String countSql = cacheItem.countSql;

        // Offset and row count are added as literal numbers, so no placeholders are added and
        // parameter positions stay valid. For example, start 20 and limit 10 give offset 20, row
        // count 10.
        if (page != null) {
            net.sf.jsqlparser.statement.select.Limit limit = new Limit();
            limit.setOffset(new LongValue(page.getStart().intValue()));
            limit.setRowCount(new LongValue(page.getLimit().intValue()));
            namedSql = namedSql + limit;
        }
        // The positions were found on the original SQL; the literal paging clause adds no '?', so
        // they still line up.
        if (CollectionUtils.isNotEmpty(cacheItem.inQueryIndex)) {
            //in查询，按参数个数展开占位符
            namedSql = replaceInQuery(namedSql, cacheItem.inQueryIndex, params);
            if (countSql != null) {
                countSql = replaceInQuery(countSql, cacheItem.inQueryIndex, params);
            }
        }
        parseResult.setNamedSql(namedSql);
        parseResult.setCountSql(countSql);
        // Each argument is converted by the type recorded for its placeholder position, then
        // flattened to strings.
        parseResult.setParams(convertSelectArgs(params, cacheItem.indexParamTypeMap));
        parseResult.setItemType(cacheItem.getItemType());

        return parseResult;
    }
    /**
     * 转换sql，改用迁移表
     */
    public String replaceMigrateStdSelectSql(String storeName, String sql) {
        // Only the main FROM table is renamed, to its real table name plus "_migracion"; joined
        // tables keep their names. A subquery in FROM fails the Table cast and is reported as
        // SELECT_SQL_ERROR.
        try {
            Select select = (Select) CCJSqlParserUtil.parse(new StringReader(sql));
            PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
            Table table = (Table) plainSelect.getFromItem();
            String entityName = table.getName();
            entityName =
                    tableManage.getTableName(storeName, entityName) + "_migracion";
            table.setName(entityName);
            return plainSelect.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new BizException(MdsError.SELECT_SQL_ERROR, e);
        }
    }
    /**
     * 按in参数中非空元素的个数展开对应的占位符，为空时使用 (?)
     */
    private String replaceInQuery(String sql, List<Integer> inQueryIndex, Object[] params) {

        //当前占位符序号
        int i = 0;
        // 匹配引号外的占位符
        String reg = "\\?+(?=(?:[^']*'[^']*')*[^']*$)";
        // The pattern matches a run of '?' followed by an even number of single quotes up to the
        // end, so the run sits outside quoted literals. Each run counts as one placeholder.
        Pattern pattern = Pattern.compile(reg);
        // Maps a marker such as "1?" to its expanded placeholder group.
        Map<String, String> inReplaceStr = new HashMap<>();
        Matcher matcher = pattern.matcher(sql);

        while (matcher.find()) {
            // i counts placeholders in order, so params must be indexed the same way. A
            // non-collection value at an IN position is left as a single '?'.
            if (inQueryIndex.contains(i)) {
                Object inParam = params[i];
                if (inParam instanceof List) {
                    //获取对应集合中值不为空的数目
                    int count = 0;
                    for (Object o : ((List<Object>) inParam)) {
                        if (o != null ) {
                            count++;
                        }
                    }
                    String inSql = generateInQuerySql(count);
                    inReplaceStr.put((i + "") + "?", inSql);
                    // The IN condition is expected as "col IN ?". The space before the '?' is
                    // overwritten by the index and the '?' is kept, so "b IN ?" at index 1 becomes
                    // "b IN1?". The matcher keeps scanning the original text.
                    sql = sql.substring(0, matcher.start() - 1) + i + sql.substring(matcher.end() - 1);
                }
                if (inParam instanceof Object[]) {
                    int count = 0;
                    for (Object o : ((Object[]) inParam)) {
                        if (o != null ) {
                            count++;
                        }
                    }
                    String inSql = generateInQuerySql(count);
                    inReplaceStr.put((i + "") + "?", inSql);
                    sql = sql.substring(0, matcher.start() - 1) + i + sql.substring(matcher.end() - 1);
                }
            }
            i++;
        }
        // Markers are replaced after the scan. For example, "a = ? AND b IN1?" with three non-null
        // elements becomes "a = ? AND b IN (?,?,?)".
        for (Map.Entry<String, String> entry : inReplaceStr.entrySet()) {
            sql = sql.replace(entry.getKey(), " " + entry.getValue());
        }

        return sql;
    }

    /**
     * Builds a group of n placeholders; for example, 3 gives "(?,?,?)". Zero gives "(?)", so an
     * empty collection still yields valid SQL with one placeholder.
     */
    public String generateInQuerySql(int size) {
        if (size == 0)
            return "(?)";
        StringBuilder inQuerySql = new StringBuilder("(");
        for (int j = 0; j < size; j++) {
            inQuerySql.append("?");
            if (j < size - 1)
                inQuerySql.append(",");
        }
        inQuerySql.append(")");
        return inQuerySql.toString();

    }

    /**
     * 解析insert语法
     */
    public ParseResult parseInsertSql(String sql, Object... args) {
        // Reads the table name as written, without mapping it to a real table, plus the column
        // order. It then maps only the first VALUES body into row maps keyed by column name.
        try {
            final Insert insert = (Insert) CCJSqlParserUtil.parse(new StringReader(sql));
            final String entityName = insert.getTable().getName();
            final List<Column> columns = insert.getColumns();
            List<String> values = new ArrayList<>();
            for (Column column : columns) {
                values.add(column.getColumnName());
            }

            // The VALUES part is read as a SetOperationList of ValuesStatement. Any other shape
            // fails the cast, and that exception is not caught here; only parser errors become
            // INSERT_SQL_ERROR.
            List<SelectBody> items = ((SetOperationList) insert.getSelect()
                    .getSelectBody()).getSelects();

            List<Map<String, Object>> insertValue = new ArrayList<>();
            // 只取第一组
            if (CollectionUtils.isNotEmpty(items)) {
                List<Expression> expressions =
                        ((ExpressionList) ((ValuesStatement) items.get(0)).getExpressions()).getExpressions();
                insertValue.addAll(valuesToItems(values, expressions, args));
            }

            ParseResult parseResult = new ParseResult();
            parseResult.setEntityName(entityName);
            parseResult.setItems(insertValue);

            return parseResult;
        } catch (JSQLParserException e) {
            e.printStackTrace();
            throw new BizException(MdsError.INSERT_SQL_ERROR, null);
        }
    }

    /**
     * A row constructor gives one map, with values assigned by column position. A single
     * parenthesized value goes to the first column. A bare placeholder means args[0] is a list of
     * rows, each a list in column order; these rows are added and the method returns at once.
     */
    private List<Map<String, Object>> valuesToItems(List<String> keys, List<Expression> expressions, Object... args) {
        if (CollectionUtils.isEmpty(expressions)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> items = new ArrayList<>();
        // The index is shared across rows, so placeholders consume args in order; (?, ?), (?, ?)
        // reads args 0 to 3.
        AtomicInteger index = new AtomicInteger(0);
        for (Expression expression : expressions) {
            Map<String, Object> newItems = new HashMap<>();
            if (expression instanceof RowConstructor) {
                List<Expression> exprList = ((RowConstructor) expression).getExprList().getExpressions();
                for (int i = 0; i < exprList.size(); i++) {
                    newItems.put(keys.get(i), getValue(exprList.get(i), index, args));
                }
            } else if (expression instanceof Parenthesis) {
                final Parenthesis expr = (Parenthesis) expression;
                newItems.put(keys.get(0), getValue(expr.getExpression(), index, args));
            } else if (expression instanceof JdbcParameter) {
                List<List> dynamicValues = (List<List>) getValue(expression, new AtomicInteger(0), args);
                for (List dynamicValue : dynamicValues) {
                    Map<String, Object> newItem = new HashMap<>();
                    for (int i = 0; i < keys.size(); i++) {
                        newItem.put(keys.get(i), dynamicValue.get(i));
                    }
                    items.add(newItem);
                }
                return items;
            }
            items.add(newItems);
        }
        return items;
    }


    /**
     * Numeric and string literals become Java values, and a placeholder takes the next argument
     * and advances the counter. Any other expression, such as NULL or a function call, gives null.
     */
    private static Object getValue(Object expression, AtomicInteger index, Object... args) {
        if (expression instanceof net.sf.jsqlparser.expression.LongValue) {
            return ((net.sf.jsqlparser.expression.LongValue) expression).getValue();
        } else if (expression instanceof StringValue) {
            return ((StringValue) expression).getValue();
        } else if (expression instanceof DoubleValue) {
            return ((DoubleValue) expression).getValue();
        } else if (expression instanceof JdbcParameter) {
            return args[index.getAndIncrement()];
        }
        return null;
    }

    /**
     * List and array elements are spread in order with null elements dropped; booleans become "1"
     * or "0"; a null scalar stays null; other values use toString. For example, [5, [1, null, 2],
     * true] gives ["5", "1", "2", "1"].
     */
    public String[] convertArgs(Object[] args) {
        if (args == null || args.length == 0) {
            return new String[0];
        }
        List<String> values = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof List) {
                List objects = (List) arg;
                for (Object object : objects) {
                    if (object != null) {
                        values.add(object.toString());
                    }
                }
            } else if (arg instanceof Object[]) {
                Object[] objects = (Object[]) arg;
                for (Object object : objects) {
                    if (object != null) {
                        values.add(object.toString());
                    }
                }
            } else if (arg instanceof Boolean) {
                int booleanVal = (Boolean) arg ? 1 : 0;
                values.add(String.valueOf(booleanVal));
            } else {
                if (arg == null) {
                    values.add(null);
                } else {
                    values.add(arg.toString());
                }
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Like convertArgs, but every value, including each collection element, goes through
     * MetaDataTools.convertQueryParam with the type recorded for the argument's position. An empty
     * collection adds nothing.
     */
    public String[] convertSelectArgs(Object[] args, Map<Integer, String> indexParamTypeMap) {
        if (args == null || args.length == 0) {
            return new String[0];
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];

            // The position is the argument's index in the caller's array, counted before
            // collections are spread.
            String type = indexParamTypeMap.get(i);

            if (arg instanceof List) {
                if (arg == null) {
                    continue;
                }

                List objects = (List) arg;

                if (objects.size() <= 0) {
                    continue;
                }

                for (Object object : objects) {
                    if (object != null) {
                        values.add(MetaDataTools.convertQueryParam(object, type).toString());
                    }
                }
            } else if (arg instanceof Object[]) {
                Object[] objects = (Object[]) arg;
                for (Object object : objects) {
                    if (object != null) {
                        values.add(MetaDataTools.convertQueryParam(object, type).toString());
                    }
                }
            } else {
                values.add(MetaDataTools.convertQueryParam(arg, type).toString());
            }
        }
        return values.toArray(new String[0]);
    }

    public ParseResult parseUpdateSql(String store, String sql, Object[] args) {
        // Args must list the SET placeholders first, then the WHERE placeholders. For each SET,
        // only the first column and first expression are read. Only placeholder values go into the
        // item map; literal assignments are skipped.
        try {
            Map item = new HashMap();
            final Update update = (Update) CCJSqlParserUtil.parse(new StringReader(sql));
            final Table table = update.getTable();
            String entityName = table.getName();
            ModelDo modelDo = modelManage.get(entityName, store);

            // A copy of the model's field properties, looked up by the entity name written in the
            // SQL.
            Map<String, Field> fieldMap = new HashMap(modelDo.getField().getProperties());
            ArrayList<UpdateSet> updateSets = update.getUpdateSets();
            // Counts the SET placeholders consumed; its final value splits args into the SET part
            // and the WHERE part.
            AtomicInteger integer = new AtomicInteger(0);
            if(CollectionUtils.isNotEmpty(updateSets)) {
                for (UpdateSet updateSet : updateSets) {
                    // 只是取出第一个元素
                    String key = updateSet.getColumns().get(0).getColumnName();
                    Expression exp =  updateSet.getExpressions().get(0);
                    if (exp instanceof JdbcParameter) {
                        Object value = getValue(exp, integer, args);
                        Field field = fieldMap.get(key);
                        // A currency value may arrive as JSON text or as a map. Its "amount" is
                        // stored under the column name and its "currency" under column +
                        // "__currency".
                        if (FieldTypeEnum.DM_CURRENCY.name().equals(field.getType())) {
                            if(value != null){
                                Map<String, Object> conversionMap;
                                if (value instanceof String) {
                                    conversionMap = JsonUtil.fromJson(value.toString(),
                                            new TypeReference<HashMap<String, Object>>() {});
                                }else{
                                    conversionMap = (Map<String, Object>) value;
                                }

                                value = conversionMap.get("amount");
                                // An amount whose text contains a decimal point is rejected with a
                                // BizException.
                                if (value != null && value.toString().contains(".")) {
                                    throw new BizException(
                                            String.format("字段类型错误：type[%s] value[%s]", field.getType(), value), null);
                                }
                                item.put(key + "__currency", conversionMap.get("currency"));

                            }else{
                                // A null currency value stores null in both the currency column
                                // and, below, the amount column.
                                item.put(key + "__currency", null);
                            }
                        } else {
                            // Every other field type is converted through MetaDataTools by its
                            // field.
                            value = MetaDataTools.convertAndEncryptObjectByField(field, value);
                        }

                        item.put(key, value);
                    }
                }
            }

            String realTableName = tableManage.getTableName(store, entityName);
            table.setName(realTableName);
            // For example, SET a = ?, b = ? WHERE id = ? with args [x, y, 7] gives paramStart 2
            // and whereParams [7].
            int paramStart = integer.get();
            Object[] whereParams  = new Object[args.length - paramStart];
            for (int i = paramStart; i < args.length; i++) {
                whereParams[i - paramStart] = args[i];
            }
            // A fresh counter is used because whereParams starts at index zero.
            integer = new AtomicInteger(0);
            List<Integer> inQueryIndex = new ArrayList<>();
            Object[] values = buildWhere(fieldMap, update.getWhere(), integer, inQueryIndex, whereParams).toArray(new Object[0]);
            // Only the WHERE text is expanded, so IN positions from buildWhere count placeholders
            // within the WHERE alone, in line with whereParams.
            String whereSql = update.getWhere().toString();
            String namedSql = replaceInQuery(whereSql, inQueryIndex, values);

            ParseResult updateResult = new ParseResult();
            // Unlike parseDeleteSql, this result carries the real table name. condition holds the
            // unexpanded WHERE and namedSql the expanded one.
            updateResult.setEntityName(realTableName);
            updateResult.setCondition(update.getWhere().toString());
            updateResult.setNamedSql(namedSql);
            updateResult.setParams(convertArgs(values));
            updateResult.setItem(item);
            return updateResult;
        } catch (JSQLParserException e) {
            e.printStackTrace();
            throw new BizException(MdsError.UPDATE_SQL_ERROR, null);
        }
    }
    /**
     * 解析deleteSql
     */
    public ParseResult parseDeleteSql(String storeName, String sql, Object[] args) {
        // The table is renamed before toString, so namedSql is the full DELETE against the real
        // table. entityName in the result stays the name written in the SQL.
        try {
            final Delete delete = (Delete) CCJSqlParserUtil.parse(new StringReader(sql));
            final Table table = delete.getTable();
            String entityName = table.getName();
            String realTableName = tableManage.getTableName(storeName, entityName);
            table.setName(realTableName);
            ModelDo modelDo = modelManage.get(entityName, storeName);
            Map<String, Field> fieldMap = new HashMap(modelDo.getField().getProperties());
            List<Integer> inQueryIndex = new ArrayList<>();
            // Placeholders appear only in the WHERE, so args map onto them one to one from index
            // zero.
            List<Object> conditions =
                    buildWhere(fieldMap, delete.getWhere(), new AtomicInteger(0), inQueryIndex, args);

            List<Object> values = new ArrayList<>();
            for (Object item : conditions) {
                // Map values, such as currency objects, are reduced to their "amount" entry before
                // binding.
                if (item instanceof Map) {
                    values.add(((Map<String, Object>) item).get("amount"));
                } else {
                    values.add(item);
                }

            }
            Object[] conditionArray = values.toArray(new Object[0]);
            String whereSql = delete.toString();
            String namedSql = replaceInQuery(whereSql, inQueryIndex, conditionArray);
            ParseResult deleteResult = new ParseResult();
            deleteResult.setEntityName(entityName);
            deleteResult.setNamedSql(namedSql);
            deleteResult.setParams(convertArgs(conditionArray));
            return deleteResult;
        } catch (JSQLParserException e) {
            e.printStackTrace();
            throw new BizException(MdsError.DELETE_SQL_ERROR, null);
        }
    }

    /**
     * Walks the tree left to right and advances index once per placeholder, so values come out in
     * placeholder order. Only a placeholder on the right of a comparison, LIKE or IN adds a value;
     * a literal adds nothing and does not move the counter. A null value is dropped from the list.
     * Returns null for unsupported nodes, and for AND/OR when neither side yields anything.
     */
    public List<Object> buildWhere(Map<String, Field> fieldMap, Expression where, AtomicInteger index,
            List<Integer> inQueryIndex, Object[] args) {
        if (where instanceof AndExpression || where instanceof OrExpression) {
            List<Object> values = new ArrayList<>();
            BinaryExpression binaryExpression = (BinaryExpression) where;
            List<Object> leftValue =
                    buildWhere(fieldMap, binaryExpression.getLeftExpression(), index, inQueryIndex, args);
            List<Object> rightValue =
                    buildWhere(fieldMap, binaryExpression.getRightExpression(), index, inQueryIndex, args);
            // Both sides are recursed before combining, so the index advances in SQL order even
            // when one side is empty.
            if (CollectionUtils.isNotEmpty(leftValue) && CollectionUtils.isNotEmpty(rightValue)) {
                values.addAll(leftValue);
                values.addAll(rightValue);
                return values;
            } else if (CollectionUtils.isNotEmpty(leftValue)) {
                values.addAll(leftValue);
                return values;
            } else if (CollectionUtils.isNotEmpty(rightValue)) {
                values.addAll(rightValue);
                return values;
            }
        } else if (where instanceof Parenthesis) {
            return buildWhere(fieldMap, ((Parenthesis) where).getExpression(), index, inQueryIndex, args);
        } else if (where instanceof LikeExpression) {
            LikeExpression expression = (LikeExpression) where;
            // The left side gives the field key, and the key selects the field used to convert the
            // value.
            String key = getKeyByExpression(expression.getLeftExpression());
            Object value = getExpressionValue(expression.getRightExpression(), index, args);
            return convertExpressionParam(fieldMap, key, value);
        } else if (where instanceof EqualsTo) {
            EqualsTo equalsTo = (EqualsTo) where;
            String key = getKeyByExpression(equalsTo.getLeftExpression());
            Object value = getExpressionValue(equalsTo.getRightExpression(), index, args);
            return convertExpressionParam(fieldMap, key, value);
        } else if (where instanceof NotEqualsTo) {
            NotEqualsTo notEqualsTo = (NotEqualsTo) where;
            String key = getKeyByExpression(notEqualsTo.getLeftExpression());
            Object value = getExpressionValue(notEqualsTo.getRightExpression(), index, args);
            return convertExpressionParam(fieldMap, key, value);
        } else if (where instanceof GreaterThan) {
            GreaterThan greaterThan = (GreaterThan) where;
            String key = getKeyByExpression(greaterThan.getLeftExpression());
            Object value = getExpressionValue(greaterThan.getRightExpression(), index, args);
            return convertExpressionParam(fieldMap, key, value);
        } else if (where instanceof GreaterThanEquals) {
            GreaterThanEquals greaterThanEquals = (GreaterThanEquals) where;
            String key = getKeyByExpression(greaterThanEquals.getLeftExpression());
            Object value = getExpressionValue(greaterThanEquals.getRightExpression(), index, args);
            return convertExpressionParam(fieldMap, key, value);
        } else if (where instanceof MinorThan) {
            MinorThan minorThan = (MinorThan) where;
            String key = getKeyByExpression(minorThan.getLeftExpression());
            Object value = getExpressionValue(minorThan.getRightExpression(), index, args);
            return convertExpressionParam(fieldMap, key, value);
        } else if (where instanceof MinorThanEquals) {
            MinorThanEquals minorThanEquals = (MinorThanEquals) where;
            String key = getKeyByExpression(minorThanEquals.getLeftExpression());
            Object value = getExpressionValue(minorThanEquals.getRightExpression(), index, args);
            return convertExpressionParam(fieldMap, key, value);
        } else if (where instanceof InExpression) {
            // The position is recorded before the value is consumed, so it equals this
            // placeholder's index as counted by replaceInQuery.
            int imdex = index.get();
            inQueryIndex.add(imdex);
            InExpression inExpression = (InExpression) where;
            String key = getKeyByExpression(inExpression.getLeftExpression());
            Object value = getExpressionValue(inExpression.getRightExpression(), index, args);
            List<Object> values = new ArrayList<>();
            if(value != null){
                // An array is passed on as one value, to be spread later by replaceInQuery and
                // convertArgs.
                if (value instanceof Object[]) {
                    for (Object o : (Object[]) value) {
                        if(Objects.nonNull(fieldMap.get(key))){
                            MetaDataTools.convertAndEncryptObjectByField(fieldMap.get(key), o);
                        }
                    }
                    values.add(value);
                } else if (value instanceof List) {
                    // A list must be an ArrayList. Its elements are converted by the field and
                    // copied into an array, which becomes the single value for this placeholder.
                    ArrayList arrayList = (ArrayList) value;
                    Object[] params = new Object[arrayList.size()];
                    int i = 0;
                    for (Object o : arrayList) {
                        if(Objects.nonNull(fieldMap.get(key))){
                            o = MetaDataTools.convertAndEncryptObjectByField(fieldMap.get(key), o);
                            params[i++] = o;
                        }
                    }
                    values.add(params);
                } else {
                    // A scalar is kept without conversion.
                    values.add(value);
                }
            }
            return values;
        }
        return null;
    }

    /**
     * JSON paths lose the characters - > ' $ [ ] *, so data->>'$.name' becomes data.name. Other
     * expressions use their SQL text.
     */
    private static String getKeyByExpression(Expression expression) {
        if (expression instanceof JsonExpression) {
            return expression.toString().replaceAll("[->'\\$\\[\\]\\*]", "");
        } else {
            return expression.toString();
        }
    }

    /**
     * Only a placeholder yields a value and advances the counter; anything else returns null
     * without consuming an argument.
     */
    private static Object getExpressionValue(Object expression, AtomicInteger jdbcIndex, Object[] args) {
        if (expression instanceof JdbcParameter) {
            return args[jdbcIndex.getAndIncrement()];
        }
        return null;

    }

    /**
     * A null value yields an empty list, so the caller adds nothing. A key with a known field is
     * converted through MetaDataTools; an unknown key keeps the raw value.
     */
    private List<Object> convertExpressionParam(Map<String, Field> fieldMap, String key, Object value) {
        List<Object> values = new ArrayList<>();
        if(value != null){
            values.add(Objects.nonNull(fieldMap.get(key)) ?  MetaDataTools.convertAndEncryptObjectByField(fieldMap.get(key), value) : value);
        }
        return values;
    }

    /**
     * 生成本地sql缓存的key
     */
    private String getCacheKey(String store, String sql, String type) {
        // Including the database name keeps identical SQL on different databases from sharing an
        // entry. For example, store s1 and type list give "s1::" + dbName + "::list<<" + sql.
        return store + "::" + DatabaseHelper.dbName + "::" + type + "<<" + sql;
    }

    /**
     * Returns null on a miss, or when no cache exists yet.
     */
    private Item getSqlFromLocalCache(String store, String sql, String type) {
        if (sqlCache != null) {
            return sqlCache.get(getCacheKey(store, sql, type));
        }
        return null;
    }

    /**
     * Creates the cache if needed, with the same 128-entry limit as getInstance.
     */
    private void saveSqlForLocalCache(String store, String sql, String type, Item cacheItem) {
        if (sqlCache == null) {
            sqlCache = new LruCache<>(128);
        }
        sqlCache.put(getCacheKey(store, sql, type), cacheItem);
    }

    /**
     * Empties every cached select entry, so later selects are parsed and rewritten again.
     */
    public void clearSqlCache(){
        sqlCache.evictAll();
    }
}
