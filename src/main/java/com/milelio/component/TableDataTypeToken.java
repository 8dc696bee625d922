/*
 * Subclasses TypeToken so that its captured type argument, the raw Map, is available at runtime
 * for Gson deserialisation.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.dsl.table.Table;

import java.util.Map;

/**
 * Gives Gson the type Map of a table's data prop (columns and dataSource); the table is unused.
 */
public class TableDataTypeToken extends TypeToken<Map> {
    public TableDataTypeToken(Table table) {
    }
}
