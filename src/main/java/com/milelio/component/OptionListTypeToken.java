/*
 * Gson TypeToken subclass that keeps the List<Map> element type available at runtime for
 * deserialising option lists.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.select.MaxUISelect;

import java.util.List;
import java.util.Map;

public class OptionListTypeToken extends TypeToken<List<Map>>{

    public OptionListTypeToken(MaxUISelect maxUISelect) {
    }
}
