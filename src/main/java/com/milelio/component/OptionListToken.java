/*
 * Gson type token that captures List<SelectOption>, so a flat option list keeps its element type
 * when deserialized.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.picker.MaxUIPicker;
import com.milelio.component.select.SelectOption;

import java.util.List;

public class OptionListToken extends TypeToken<List<SelectOption>> {

    public OptionListToken(MaxUIPicker picker) {
        super();
    }
}
