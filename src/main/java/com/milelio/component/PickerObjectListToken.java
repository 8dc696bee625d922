/*
 * Gson TypeToken subclass that captures List<Object> so Gson can parse JSON into an untyped list.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.picker.MaxUIPicker;

import java.util.List;

/**
 *  List[Object]
 *
 */
public class PickerObjectListToken extends TypeToken<List<Object>> {
    public PickerObjectListToken(MaxUIPicker maxUIPicker) {
        super();
    }
}
