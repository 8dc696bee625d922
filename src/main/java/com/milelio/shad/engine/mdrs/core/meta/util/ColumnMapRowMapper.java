package com.milelio.shad.engine.mdrs.core.meta.util;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts one JDBC row into an insertion-ordered map keyed by column label.
 */
public class ColumnMapRowMapper {

    public static Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        Map<String, Object> mapOfColValues = createColumnMap(columnCount);
        for (int i = 1; i <= columnCount; i++) {
            String columnName = lookupColumnName(rsmd, i);
            // When two columns share a label, the first one wins and later duplicates are dropped.
            if (!mapOfColValues.containsKey(getColumnKey(columnName))) {
                mapOfColValues.put(getColumnKey(columnName), getColumnValue(rs, i));
            }
        }
        return mapOfColValues;
    }

    /**
     * Determine the column name to use: the column label if it is not empty,
     * otherwise the column name from the <code>ResultSetMetaData</code>.
     *
     * @param resultSetMetaData the current meta data to use
     * @param columnIndex       the index of the column for the look up
     * @return the column name to use
     * @throws SQLException in case of lookup failure
     */

    public static String lookupColumnName(ResultSetMetaData resultSetMetaData, int columnIndex)
            throws SQLException {

        String name = resultSetMetaData.getColumnLabel(columnIndex);
        return (StringUtils.isNotEmpty(name) ? name : resultSetMetaData.getColumnName(columnIndex));
    }

    /**
     * Create a Map instance to be used as column map.
     * <p>A linked Map is created.
     *
     * @param columnCount the column count, to be used as initial
     *                    capacity for the Map
     * @return the new Map instance
     * @see LinkedHashMap
     */
    protected static Map<String, Object> createColumnMap(int columnCount) {
        return new LinkedHashMap<>(columnCount);
    }

    /**
     * Determine the key to use for the given column in the column Map.
     *
     * @param columnName the column name as returned by the ResultSet
     * @return the column key to use
     * @see java.sql.ResultSetMetaData#getColumnName
     */
    protected static String getColumnKey(String columnName) {
        return columnName;
    }

    /**
     * Retrieve a JDBC object value for the specified column.
     * <p>The default implementation uses the <code>getObject</code> method.
     * Blob and Clob values are read fully. Additionally, this implementation
     * includes a "hack" to get around Oracle returning a non standard object
     * for their TIMESTAMP datatype.
     *
     * @param rs    is the ResultSet holding the data
     * @param index is the column index
     * @return the Object returned
     */
    protected static Object getColumnValue(ResultSet rs, int index) throws SQLException {
        Object obj = rs.getObject(index);
        String className = null;
        if (obj != null) {
            className = obj.getClass().getName();
        }
        if (obj instanceof Blob) {
            Blob blob = (Blob) obj;
            // The Blob and Clob lengths are cast to int, so contents longer than Integer.MAX_VALUE
            // cannot be read whole. Offsets start at 1, as JDBC requires.
            obj = blob.getBytes(1, (int) blob.length());
        } else if (obj instanceof Clob) {
            Clob clob = (Clob) obj;
            obj = clob.getSubString(1, (int) clob.length());
        } else if ("oracle.sql.TIMESTAMP".equals(className) || "oracle.sql.TIMESTAMPTZ".equals(className)) {
            obj = rs.getTimestamp(index);
        } else if (className != null && className.startsWith("oracle.sql.DATE")) {
            String metaDataClassName = rs.getMetaData().getColumnClassName(index);
            if ("java.sql.Timestamp".equals(metaDataClassName) || "oracle.sql.TIMESTAMP".equals(metaDataClassName)) {
                obj = rs.getTimestamp(index);
            } else {
                obj = rs.getDate(index);
            }
        } else if (obj instanceof Date) {
            // Some drivers return java.sql.Date for columns the metadata declares as Timestamp;
            // re-reading the column keeps the time part.
            if ("java.sql.Timestamp".equals(rs.getMetaData().getColumnClassName(index))) {
                obj = rs.getTimestamp(index);
            }
        }
        return obj;
    }

}
