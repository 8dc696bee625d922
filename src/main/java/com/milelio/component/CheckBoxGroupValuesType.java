/*
 * Gson type token that captures the generic type List<String>, so Gson can build a typed list of
 * strings.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.checkbox.MaxUICheckBoxGroup;

import java.util.List;

public class CheckBoxGroupValuesType extends TypeToken<List<String>> {
    public CheckBoxGroupValuesType(MaxUICheckBoxGroup component){
        super();
    }
}
