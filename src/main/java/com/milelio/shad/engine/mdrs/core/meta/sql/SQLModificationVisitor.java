/*
 * Rewrites a parsed SELECT in place so it runs against physical tables, and records the type of
 * each output column. Each model name in FROM, JOIN and column qualifiers is swapped for the
 * model's table name from ModelManage, and that model's field types are gathered into
 * fieldTypeMap. Each select item's type is then stored in itemType under its output name. Currency
 * columns, and aggregates over currency columns, get an extra select item that reads the matching
 * __currency column; these extra items are appended after the original items. Tables are resolved
 * before the select list is walked, because the type lookups read fieldTypeMap. fieldTypeMap,
 * itemType and tableKey persist across visits, so one instance collects types for every branch of
 * a set operation.
 */
package com.milelio.shad.engine.mdrs.core.meta.sql;

import cn.hutool.core.util.ObjectUtil;

import com.milelio.shad.engine.mdrs.constant.CommonConstants;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;
import com.milelio.shad.engine.mdrs.manage.ModelManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.values.ValuesStatement;

import org.apache.commons.lang3.StringUtils;

public class SQLModificationVisitor implements SelectVisitor {
    /**
     * Maps each table alias already handled to its model name; its only use here is to make sure
     * each alias's field types are gathered once.
     */
    private Map<String, String> tableKey = new HashMap<>();
    /**
     * Field type by key, where every field appears under its bare name and, when the SQL gave the
     * table an alias, also as alias.field; a bare name shared by two models keeps the type of the
     * model gathered last.
     */
    public Map<String, String> fieldTypeMap = new HashMap<>();
    /**
     * Output type per select item, keyed by the item's unquoted alias or, without one, by the
     * column's printed text or the function text; callers read it after the visit.
     */
    public final Map<String, String> itemType = new HashMap<>();

    // 存储名称
    private String storeName;

    public SQLModificationVisitor(String storeName) {
        this.storeName = storeName;
    }

    private void replaceTableName(Table table) {
        if (table == null) {
            return;
        }

        // 模型名
        String modelName = table.getName();
        // The name written in the SQL is looked up as a model name in this store; when no model
        // matches, the table is left untouched, which is what happens to plain alias qualifiers.
        ModelDo modelDo = ModelManage.getInstance().get(modelName, storeName);
        if (modelDo == null) {
            return;
        }
        // 表名
        String tableName = modelDo.getTableName();
        table.setName(tableName);
        // modelAliasName stays empty when the SQL gave no alias, so getFieldType then keys fields
        // only by their bare names, even though a quoted alias is set just below.
        String modelAliasName = "";
        // Without an alias, the backtick-quoted model name becomes the alias, so the model name
        // remains the table's handle after its name is replaced by the physical table name.
        if (Objects.isNull(table.getAlias())) {
            // 如果模型没有别名
            table.setAlias(new Alias("`" + modelName + "`", false));
        } else {
            // 模型别名
            modelAliasName = table.getAlias().getName();
        }
        // 每个别名只收集一次字段类型
        if (Objects.isNull(tableKey.get(table.getAlias().getName()))) {
            // Because of the check above, a second table under an already seen alias adds no
            // types, while the same model under a new alias is gathered again under that
            // qualifier.
            fieldTypeMap.putAll(getFieldType(modelDo.getField(), modelAliasName));
        }
        tableKey.put(table.getAlias().getName(), modelName);
    }

    /**
     * 获取字段类型map
     *
     * @param field
     * @param alias
     * @return
     */
    private Map<String, String> getFieldType(Field field, String alias) {
        Map<String, String> fieldAndType = new HashMap<>();
        if (Objects.nonNull(field)) {
            for (Map.Entry<String, Field> entry : field.getProperties().entrySet()) {
                String fieldKey = StringUtils.isBlank(alias) ? entry.getKey() : (alias + "." + entry.getKey());
                String fieldValue = entry.getValue().getType();
                fieldAndType.put(fieldKey, fieldValue);
                // The bare key is added whether or not an alias exists, so the lookups by plain
                // column name work for qualified and unqualified columns alike.
                fieldAndType.put(entry.getKey(), fieldValue);
            }
        }
        return fieldAndType;
    }

    @Override
    public void visit(PlainSelect plainSelect) {
        FromItem fromItem = plainSelect.getFromItem();
        if (fromItem != null) {
            // FROM and JOIN tables are rewritten before the select list so that fieldTypeMap is
            // filled when items look up their types; both are cast to Table.
            replaceTableName((Table) fromItem);
        }

        if (plainSelect.getJoins() != null) {
            for (Join join : plainSelect.getJoins()) {
                replaceTableName((Table) join.getRightItem());
            }
        }

        List<SelectItem> selectItems = plainSelect.getSelectItems();
        if (selectItems == null) {
            return;
        }

        List<SelectExpressionItem> currencyItems = new ArrayList<>();
        // The loop runs over this copy-on-write list so currency companions can be added while
        // iterating; the iterator works on a snapshot, so added items are not visited themselves.
        List<SelectItem> newSelectItems = new CopyOnWriteArrayList<>(selectItems);
        for (SelectItem selectItem : newSelectItems) {
            selectItem.accept(new SelectItemVisitor() {
                @Override
                public void visit(AllColumns allColumns) {
                    // SELECT * copies every gathered field type into itemType, with both the bare
                    // and the alias-qualified keys.
                    itemType.putAll(fieldTypeMap);
                }

                // t.* records no types and gets no companions.
                @Override
                public void visit(AllTableColumns allTableColumns) {

                }

                @Override
                public void visit(SelectExpressionItem selectExpressionItem) {
                    // The alias is read before being wrapped in backticks, so the itemType key and
                    // the companion alias use the unquoted text.
                    String itemAlia = null;
                    if (selectExpressionItem.getAlias() != null) {
                        itemAlia = selectExpressionItem.getAlias().getName();
                        selectExpressionItem.getAlias().setName("`" + selectExpressionItem.getAlias().getName() + "`");
                    }
                    Expression expression = selectExpressionItem.getExpression();
                    if (expression instanceof Column) {
                        // The original text, such as m.amount, is captured before replaceTableName
                        // can rename the column's qualifier; it is the fallback key when the bare
                        // column name has no type.
                        String orginalColumnName = expression.toString();
                        // 处理普通列
                        Column column = (Column) expression;
                        String columnName = column.getColumnName();
                        // A qualifier that names a model is rewritten the same way as a FROM
                        // table.
                        replaceTableName(column.getTable());

                        selectExpressionItem.setExpression(column);
                        String type = fieldTypeMap.get(columnName);
                        if (type == null) {
                            type = fieldTypeMap.get(orginalColumnName);
                        }
                        // Example: amount AS a is keyed a; an unaliased m.amount is keyed by the
                        // column's printed text after its qualifier was rewritten.
                        String key = itemAlia == null ? column.toString() : itemAlia;

                        itemType.put(key, type);

                        // 如果是货币字段 插入新字段
                        if (FieldTypeEnum.DM_CURRENCY.name().equals(type)) {
                            // Example: amount AS a of type DM_CURRENCY stays as amount AS `a`, and
                            // a copy of the column renamed amount__currency with alias
                            // `a__currency` is added at the end of the list; without an alias the
                            // companion gets no alias.
                            SelectExpressionItem currency = new SelectExpressionItem();
                            Column clone = ObjectUtil.clone(column);
                            clone.setColumnName(columnName + "__currency");
                            if (selectExpressionItem.getAlias() != null) {
                                currency.setAlias(new Alias("`" + itemAlia + "__currency`"));
                            }
                            currency.setExpression(clone);
                            newSelectItems.add(currency);
                        }

                    }

                    if (expression instanceof Function) {
                        // 处理有groupby时使用聚合函数的情况
                        Function fun = (Function) expression;
                        // 函数参数
                        ExpressionList parameters = fun.getParameters();
                        // count(*) 等函数没有参数列表
                        if (parameters == null || parameters.getExpressions() == null
                                || parameters.getExpressions().isEmpty()) {
                            // Returning here only ends this item's visit; the loop goes on with
                            // the next item.
                            return;
                        }
                        // Only the first argument is inspected, and its type is looked up by bare
                        // column name only.
                        Expression expressionParam = parameters.getExpressions().get(0);
                        // 参数列名
                        if (expressionParam instanceof Column) {
                            String columnName = ((Column) expressionParam).getColumnName();
                            String type = fieldTypeMap.get(columnName);
                            // 如果是聚合函数 且聚合列为货币类型，则额外查询币种类别 使用group_concat 来查询相同币种所有的值
                            if (FieldTypeEnum.DM_CURRENCY.name().equals(type)
                                    && CommonConstants.AGGREGATE_FUNCTION_LIST.contains(fun.getName()
                                    .toLowerCase(Locale.ROOT))) {
                                // The aggregate is cloned and turned into group_concat(DISTINCT
                                // x__currency), which lists the distinct currency values among the
                                // aggregated rows.
                                Function clone = (Function) ObjectUtil.clone(expression);
                                clone.setName("group_concat");
                                clone.setDistinct(true);
                                Column listAggregate = (Column) clone.getParameters().getExpressions().get(0);
                                listAggregate.setColumnName(columnName + "__currency");
                                SelectExpressionItem currency = new SelectExpressionItem();
                                currency.setExpression(clone);
                                // Example: an unaliased sum(amount) is keyed sum(amount), and its
                                // companion alias becomes sum__amount____currency because each
                                // bracket is replaced by two underscores.
                                if (itemAlia == null) {
                                    itemAlia = fun.toString();
                                }
                                itemType.put(itemAlia, type);
                                String replace = StringUtils.replace(itemAlia, "(", "__");
                                String bracketFreeAlias = StringUtils.replace(replace, ")", "__");
                                currency.setAlias(new Alias(bracketFreeAlias + "__currency"));
                                // These companions go to a separate list, so they land after all
                                // original items and after any column companions.
                                currencyItems.add(currency);
                            }

                        }

                    }
                }
            });
        }
        // 追加到原有select子项之后
        newSelectItems.addAll(currencyItems);

        plainSelect.setSelectItems(newSelectItems);

    }



    @Override
    public void visit(SetOperationList setOpList) {
        List<SelectBody> selects = setOpList.getSelects();
        for (SelectBody select : selects) {
            // Each set-operation branch is visited in turn, so its tables are renamed like those
            // of a plain select.
            select.accept(this);
        }
    }

    /**
     * WITH items and VALUES statements are left unchanged.
     */
    @Override
    public void visit(WithItem withItem) {

    }

    @Override
    public void visit(ValuesStatement values) {

    }
}
