/*
 * Applies statistic-specific props and styles after the base parser has handled the generic ones.
 * Title text controls whether the label is shown. A change to precision or value stores the new
 * setting and then calls updateText so the displayed text is rebuilt. The textAlign style is
 * mapped onto the node's align-items.
 */
package com.milelio.component;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.milelio.component.statistic.MaxUIStatistic;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

import java.math.BigDecimal;

public class StatisticPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object value) {
        super.handlerProp(component, key, value);
        MaxUIStatistic statistic = (MaxUIStatistic) component;

        if ("title".equals(key)) {
            String titleString =  ValueConverter.toText(value);

            // An empty or null title collapses the label with "gone" so it takes no space, and any
            // other title makes it visible.
            if (StringUtils.isEmpty(titleString)) {
                statistic.labelText.setVisibility("gone");
            } else {
                statistic.labelText.setVisibility("visible");
            }
            statistic.labelText.setValue(titleString);
        }
        else if ("precision".equals(key)) {
            statistic.decimalPlaces = ValueConverter.toInteger(value);
            statistic.updateText();
        } else if ("value".equals(key)) {

            // The text is parsed as a double and then converted with BigDecimal.valueOf, which
            // uses the double's shortest decimal form, so "0.1" becomes 0.1. Unparsable text and
            // non-numeric types leave the previous value in place, but updateText still runs.
            if (value instanceof String) {
                try {
                    double numberValue = Double.parseDouble((String) value);
                    statistic.value = BigDecimal.valueOf(numberValue);
                } catch (NumberFormatException e) {
                    // Handle the case where the string does not contain a parsable number.
                    e.printStackTrace();
                }
            } else if (value instanceof  Number) {
                statistic.value = BigDecimal.valueOf(((Number) value).doubleValue());
            }
            statistic.updateText();
        }


    }


    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object value) {
        super.handlerStyle(component, name, value);
        MaxUIStatistic statistic = (MaxUIStatistic) component;

        if ("textAlign".equals(name) ) {
            // A non-String value resets alignment to flex-start. An unrecognised string leaves the
            // current alignment unchanged.
            if (!(value instanceof String)) {
                statistic.getNode().setAlignItems(YogaAlign.FLEX_START);
            } else if ("flex-start".equals(value)) {
                statistic.getNode().setAlignItems(YogaAlign.FLEX_START);
            } else if ("center".equals(value)) {
                statistic.getNode().setAlignItems(YogaAlign.CENTER);
            } else if ("flex-end".equals(value)) {
                statistic.getNode().setAlignItems(YogaAlign.FLEX_END);
            } else if ("space-between".equals(value)) {
                statistic.getNode().setAlignItems(YogaAlign.SPACE_BETWEEN);
            }
        }

    }



}
