/*
 * Applies script props and the onChange event to a rate component after the base parser's
 * handling. The value prop sets the rating, count sets the maximum score, and disabled is
 * forwarded unconverted.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.rate.Rate;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

public class RatePropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String eventName, MaxFunction event) {
        super.handlerEvent(component, eventName, event);
        Rate rate = (Rate) component;
        if ("onChange".equals(eventName)) {
            // The script function is stored directly, replacing any earlier handler.
            rate.changeCallback = event;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object propValue) {
        super.handlerProp(component, propName, propValue);
        Rate rate = (Rate) component;
        if ("value".equals(propName)) {
            // changeEnabled is false only for the duration of this programmatic setRating call,
            // then set back to true.
            rate.changeEnabled = false;
            int value = ValueConverter.toInt(propValue);
            rate.rateView.setRating(value, false);
            rate.changeEnabled = true;
        } else if ("count".equals(propName)) {
            int count = ValueConverter.toInt(propValue);
            rate.rateView.setReviewScoreMax(count);
        } else if ("disabled".equals(propName)) {
            rate.setDisable(propValue);
        }
    }
}
