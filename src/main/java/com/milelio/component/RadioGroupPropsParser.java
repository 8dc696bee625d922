/*
 * Applies radio group props and the onChange event to a MaxUIRadioGroup. Each handler runs the
 * base parser first, then casts and dispatches on the name. Style entries get only base handling.
 * initProps sets the direction to "horizontal" right after base initialization.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.radio.MaxUIRadioGroup;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.Map;

public class RadioGroupPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction function) {
        super.handlerEvent(component, name, function);
        MaxUIRadioGroup mComponent = (MaxUIRadioGroup) component;
        if (name == null) {
            return;
        }
        switch (name) {
            case "onChange":
                // Each change value is passed as the single argument to the script function. Both
                // result callbacks are empty, so the function's result and completion are ignored.
                // A later onChange replaces this listener.
                mComponent.changeListener = v -> function.call(new MaxFunction.Result() {
                    @Override
                    public void onResult(Object result) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, v);
                break;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        MaxUIRadioGroup mComponent = (MaxUIRadioGroup) component;
        if (name == null) {
            return;
        }

        // Names must match exactly. The two color keys start with capital "Radio", so
        // "radioBgColor" is ignored.
        switch (name) {
            case "orientation":
                mComponent.setDirection(value);
                break;
            case "required":
                mComponent.setRequired(value);
                break;
            case "validMsg":
                mComponent.setValidMsg(value);
                break;
            case "status":
                mComponent.setStatus(value);
                break;
            case "options":
                mComponent.setOptions(value);
                break;
            case "value":
                mComponent.setValue(value);
                break;
            case "disabled":
                mComponent.setDisabled(value);
                break;
            // These two colors are handed to the group as they arrive, and setRadioBgColor and
            // setRadioDisabledBgColor decide how they apply to the options.
            case "RadioBgColor":
                mComponent.setRadioBgColor(value);
                break;
            case "RadioDisabledBgColor":
                mComponent.setRadioDisabledBgColor(value);
                break;
            case "showTitle":
                mComponent.setShowTitle(value);
                break;
            case "title":
                mComponent.setTitle(value);
                break;
            case "itemStyle":
                mComponent.setItemStyle(value);
                break;
        }
    }


    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object value) {
        // The radio group has no style names of its own, so only the base parser acts on style
        // entries.
        super.handlerStyle(component, name, value);
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        super.initProps(component, props);
        MaxUIRadioGroup mComponent = (MaxUIRadioGroup) component;
        // This runs after the base initProps, so the horizontal default is set even when the base
        // sets the direction differently.
        mComponent.setDirection("horizontal");
    }
}
