/*
 * Plain Lombok holder with every field null until the parser sets it; params holds the bound
 * values as strings, item holds one row and items holds a batch.
 */
package com.milelio.shad.engine.mdrs.core.meta.sql;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * What SqlManage makes of a script's SQL: the SQL to run on the physical tables, its bound
 * parameters, and for writes the target table and the values.
 */
@Data
public class ParseResult {
    private String namedSql;
    private String countSql;
    private String[] params;
    private Map<String, String> itemType;
    private String entityName;
    private Map<String, Object> item;
    private List<Map<String, Object>> items;
    private String condition;
}
