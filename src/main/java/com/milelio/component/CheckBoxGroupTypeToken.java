/*
 * Gson type token that captures the generic type List<String>, so JSON can be read back as a typed
 * list.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.checkbox.MaxUICheckBoxGroup;

import java.util.List;

public class CheckBoxGroupTypeToken extends TypeToken<List<String>> {
    public CheckBoxGroupTypeToken(MaxUICheckBoxGroup t) {
    }
}
