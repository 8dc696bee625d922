/*
 * Applies props and style entries to a MaxUIText. Props such as overflow, line count, decoration
 * and the "children" text go to the text component, while "maxLength" acts on the underlying
 * TextView. parseProps reads "format" before the base parse runs. initProps sets layoutReady and,
 * only under the "xs" density baseline, turns on font padding.
 */
package com.milelio.component;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.milelio.common.log.MaxUILogger;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.Map;

public class TextPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        MaxUIText mComponent = (MaxUIText) component;
        if (name == null) {
            return;
        }
        switch (name) {
            case "textOverflow":
                mComponent.setEllipsize(value);
                break;
            case "maxRows":
                mComponent.setMaxLines(value);
                break;
            case "children":
                // "children" carries the text to display.
                mComponent.setValue(value);
                break;
            case "textDecoration":
                mComponent.setTextDecoration(value);
                break;
            case "maxLength":
                // The value may be a Number or a String of digits: any other type throws
                // ClassCastException, and non-numeric text throws NumberFormatException.
                int maxLength = value instanceof Number
                        ? ((Number) value).intValue() : Integer.parseInt((String) value);
                // For example, maxLength "5" parses to 5, and resetting the text "abcdefg" leaves
                // "abcde". setFilters replaces the whole filter array, so any filter set earlier
                // on this view is dropped.
                TextView textView = (TextView) mComponent.getView();
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                // Filters apply only when text is set, so text set earlier is set again.
                textView.setText(textView.getText());
                break;
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object value) {
        super.handlerStyle(component, name, value);
        MaxUIText mComponent = (MaxUIText) component;
        if (name == null) {
            return;
        }
        switch (name) {
            case "color":
                // Style entries go to the text component itself, not to a nested label.
                mComponent.setTextColor(value);
                break;
            case "fontSize":
                mComponent.setFontSize(value);
                break;
            case "fontWeight":
                mComponent.setFontWeight(value);
                break;
            case "textAlign":
                mComponent.setTextAlign(value);
                break;
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        super.initProps(component, props);
        MaxUIText mComponent = (MaxUIText) component;
        // layoutReady is set on every initialization, whatever the baseline.
        mComponent.layoutReady = true;
        // Font padding is changed only for the "xs" baseline. Other baselines keep the TextView's
        // current setting.
        if ("xs".equals(MaxUIDensityHelper.getBaseline())) {
            TextView view = (TextView) mComponent.getView();
            view.setIncludeFontPadding(true);
        }
    }

    @Override
    public void parseProps(Component<? extends View> component, Map<String, Object> props) {
        // "format" is stored before super.parseProps so it is in place during the base parse. A
        // missing or null value leaves format unchanged. A non-String value is logged as an error
        // and not stored.
        Object format = props.get("format");
        if (format != null) {
            if (format instanceof String) {
                MaxUIText mComponent = (MaxUIText) component;
                mComponent.format = (String) format;
            } else {
                MaxUILogger.e("TextProps " + component.getId() + " format field format value is:" + format);
            }
        }

        super.parseProps(component, props);
    }
}
