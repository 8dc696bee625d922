/*
 * Walks a parsed SQL condition tree and records, for each JDBC ? placeholder compared with a
 * column, that column's type from fieldTypeMap, keyed by the placeholder's zero-based position. A
 * caller builds it with the map, passes it to an expression's accept, then reads indexParamTypeMap
 * and inQueryIndex. Both are public and keep growing, so one instance gathers results across every
 * expression it visits.
 */
package com.milelio.shad.engine.mdrs.core.meta.sql;

import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.schema.Column;

public class ParameterExpressionVisitor extends ExpressionVisitorAdapter {

    /**
     * Zero-based positions of placeholders that form the whole right side of IN. For example,
     * status IN ? adds 0 when it is the first placeholder, while placeholders inside parentheses
     * are not added here.
     */
    public List<Integer> inQueryIndex = new ArrayList<>();
    /**
     * Maps a zero-based placeholder position to a type name. The value is null when the column is
     * missing from fieldTypeMap and no fallback applies.
     */
    public Map<Integer, String> indexParamTypeMap = new HashMap<>();
    private final Map<String, String> fieldTypeMap;

    public ParameterExpressionVisitor(Map<String, String> fieldTypeMap) {
        this.fieldTypeMap = fieldTypeMap;
    }

    @Override
    public void visit(InExpression inExpression) {
        Expression leftExpr = inExpression.getLeftExpression();
        Expression rightExpr = inExpression.getRightExpression();

        // 处理左侧和右侧的表达式
        if (leftExpr instanceof Column && rightExpr instanceof JdbcParameter) {
            // getIndex counts positional placeholders from 1, so subtracting 1 makes the first ?
            // position 0.
            int indexOfJdbcParameter = (int) ((JdbcParameter) rightExpr).getIndex() - 1;

            inQueryIndex.add(indexOfJdbcParameter);

            Column column = (Column) leftExpr;
            // 获取字段的类型
            String columnName = column.toString();
            String paramType = fieldTypeMap.get(columnName);
            // mds_sync_status falls back to DM_STRING only when the map has no entry for it; an
            // entry in the map takes precedence.
            if (paramType == null && "mds_sync_status".equals(columnName)) {
                paramType = FieldTypeEnum.DM_STRING.name();
            }
            indexParamTypeMap.put(indexOfJdbcParameter, paramType);
        } else {
            // 递归遍历左侧和右侧表达式
            if (leftExpr != null) {
                leftExpr.accept(this);
            }
            if (rightExpr != null) {
                rightExpr.accept(this);
            } else {
                // 如果右侧是列表或子查询
                ItemsList rightItemsList = inExpression.getRightItemsList();
                if (rightItemsList != null) {
                    rightItemsList.accept(this);
                }
                // each placeholder of an IN list takes the column's type, as a lone one does above
                if (leftExpr instanceof Column && rightItemsList instanceof ExpressionList) {
                    for (Expression item : ((ExpressionList) rightItemsList).getExpressions()) {
                        if (item instanceof JdbcParameter) {
                            // Here the type comes straight from fieldTypeMap, without the
                            // mds_sync_status fallback. For a IN (?, ?), both placeholder
                            // positions get the type of a.
                            indexParamTypeMap.put((int) ((JdbcParameter) item).getIndex() - 1, fieldTypeMap.get(leftExpr.toString()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void visitBinaryExpression(BinaryExpression expr) {
        Expression left = expr.getLeftExpression();
        Expression right = expr.getRightExpression();

        // Column compared with a JdbcParameter
        if (left instanceof Column && right instanceof JdbcParameter) {
            int index = (int) ((JdbcParameter) right).getIndex() - 1;

            Column column = (Column) left;
            // 获取字段的类型
            String columnName = column.toString();
            String paramType = fieldTypeMap.get(columnName);
            if (paramType == null && "mds_sync_status".equals(columnName)) {
                paramType = FieldTypeEnum.DM_STRING.name();
            }
            indexParamTypeMap.put(index, paramType);
        } else {
            // Recursively visit both sides of the expression
            expr.getLeftExpression().accept(this);
            expr.getRightExpression().accept(this);
        }
    }

}
