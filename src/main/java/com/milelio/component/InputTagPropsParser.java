/*
 * Lets the base parser handle every prop and event first, then matches the name against the
 * input-tag keys and updates the component cast to Input. Each event installs a listener field on
 * Input, replacing any earlier listener for that event.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.atom.input.Input;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.Props;
import com.milelio.core.ui.MaxBasePropsParser;

/**
 * Routes the bare input's (inputtag) props and events, by the keys of Props.InputTagType, to Input
 * after the base parser has handled them.
 */
public class InputTagPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        // Only value and placeholder are handled here; any other name stops after the base parser.
        if (Props.InputTagType.Attribute.VALUE.equals(name)) {
            ((Input) component).setValue(value);
        } else if (Props.InputTagType.Attribute.PLACEHOLDER.equals(name)) {
            ((Input) component).setHint(value);
        }
    }

    @Override
    public void handlerEvent(Component<?> target, String eventName, MaxFunction eventFunction) {
        super.handlerEvent(target, eventName, eventFunction);
        // The cast happens before any name check, so every target of this parser must be an Input.
        Input input = (Input) target;
        if (Props.InputTagType.Attribute.ON_CHANGE.equals(eventName)) {
            input.textListener = text -> eventFunction.call(null, text);
        } else if (Props.InputTagType.Attribute.ON_FOCUS.equals(eventName)) {
            input.focusGainedListener = () -> eventFunction.call(null);
        } else if (Props.InputTagType.Attribute.ON_BLUR.equals(eventName)) {
            // The text is read when focus leaves, not when the listener is set.
            input.focusLostListener = () -> eventFunction.call(null, input.getText());
        }
    }
}
