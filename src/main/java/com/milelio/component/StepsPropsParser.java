/*
 * Applies direction, current and steps props to a Steps component after the base parser has run.
 * Each value is stored, and a rebuild is scheduled only when it differs from what was stored or
 * when a non-empty step list arrives.
 */
package com.milelio.component;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.dsl.steps.Steps;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.ui.MaxBasePropsParser;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class StepsPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);

        Steps steps = (Steps) component;
        if ("direction".equals(prop)) {
            if (value instanceof String) {
                final String direction = (String) value;
                // StringUtils.equals handles null, so a first direction is compared against a null
                // orientation without error.
                if (!StringUtils.equals(steps.orientation, direction)) {
                    steps.orientation = direction;
                    steps.scheduleRebuild();
                }
            }
        } else if ("current".equals(prop)) {
            if (value instanceof Number) {
                // intValue truncates, so a current of 2.7 is stored as step count 2.
                final int current = ((Number) value).intValue();
                if (current != steps.stepCount) {
                    steps.stepCount = current;
                    steps.scheduleRebuild();
                }
            }
        } else if ("steps".equals(prop)) {
            List<Map> stepList = null;
            // steps may be a JSON string, parsed with a list type token, or an existing List.
            // Other types are logged and ignored.
            if (value instanceof String) {
                final Type listType = new StepsTypeToken(steps).getType();
                stepList = (List<Map>) JsonUtils.fromJson((String) value, listType);
            } else if (value instanceof List) {
                stepList = (List<Map>) value;
            } else {
                MaxUILogger.e(">>>步骤条 组件 steps 未知类型 " + value);
                return;
            }
            // A null or empty list keeps the previous items and does not schedule a rebuild.
            if (stepList == null || stepList.isEmpty()) return;
            steps.items = stepList;
            steps.scheduleRebuild();
        }
    }
}
