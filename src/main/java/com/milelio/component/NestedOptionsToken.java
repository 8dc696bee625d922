/*
 * Gson type token that captures List<List<SelectOption>>, so nested picker options keep their
 * generic type when deserialized.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.picker.MaxUIPicker;
import com.milelio.component.select.SelectOption;

import java.util.List;

public class NestedOptionsToken extends TypeToken<List<List<SelectOption>>> {
    public NestedOptionsToken(MaxUIPicker picker) {
        super();
    }
}
