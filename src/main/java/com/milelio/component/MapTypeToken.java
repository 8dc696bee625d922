package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.dsl.table.Table;

import java.util.Map;

/**
 * Gson type token for a raw Map; the table argument is not used.
 */
public class MapTypeToken extends TypeToken<Map> {

    public MapTypeToken(Table table) {
    }
}
