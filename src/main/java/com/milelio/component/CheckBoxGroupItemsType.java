/*
 * Gson type token that captures the generic type List of Map from String to Object, so Gson can
 * build that typed list.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.checkbox.MaxUICheckBoxGroup;

import java.util.List;
import java.util.Map;

public class CheckBoxGroupItemsType extends TypeToken<List<Map<String,Object>>> {
    public CheckBoxGroupItemsType(MaxUICheckBoxGroup component){
        super();
    }
}
