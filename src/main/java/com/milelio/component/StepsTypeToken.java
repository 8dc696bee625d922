/*
 * Captures the generic type List<Map> so that Gson can deserialize into a list of maps through
 * getType().
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.dsl.steps.Steps;

import java.util.List;
import java.util.Map;

public class StepsTypeToken extends TypeToken<List<Map>> {
    public StepsTypeToken(Steps steps) {
    }
}
