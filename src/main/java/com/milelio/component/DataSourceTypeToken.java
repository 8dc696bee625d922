/*
 * Subclassing captures List<Map> as a generic type, so Gson can parse rows even though erasure
 * removes it.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.dsl.table.Table;

import java.util.List;
import java.util.Map;

/**
 * Gives Gson the type List<Map> of a table's rows; the table is unused.
 */
public class DataSourceTypeToken extends TypeToken<List<Map>> {
    public DataSourceTypeToken(Table table) {
    }
}
