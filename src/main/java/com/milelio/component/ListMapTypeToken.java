/*
 * Captures List<Map<String, Object>> as a Gson type; the constructor ignores its argument.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.radio.MaxUIRadioGroup;

import java.util.List;
import java.util.Map;

public class ListMapTypeToken extends TypeToken<List<Map<String, Object>>> {
    public ListMapTypeToken(MaxUIRadioGroup maxUIRadioGroup) {
    }
}
