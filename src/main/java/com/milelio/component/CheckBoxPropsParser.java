/*
 * Applies checkbox props, the onChange event and style entries to a MaxUICheckBoxItem. Each
 * handler first lets the base parser process the entry, then casts the component and switches on
 * the name. Label text and text styling go to the item's label, the background colors go to its
 * inner checkBox, and checked, disabled and radius values go to the item itself. Names not listed
 * in a switch fall through with no effect beyond the base handling.
 */
package com.milelio.component;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.milelio.component.checkbox.MaxUICheckBoxItem;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

public class CheckBoxPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        // The cast comes before the null-name check, so passing anything other than a
        // MaxUICheckBoxItem throws ClassCastException even when the name is null.
        MaxUICheckBoxItem mComponent = (MaxUICheckBoxItem) component;
        // A switch on a null String throws NullPointerException, so a null name stops here after
        // the base handling.
        if (name == null) {
            return;
        }
        switch (name) {
            case "disabled": {
                mComponent.setDisable(value);
                break;
            }
            case "label": {
                // The label text is held by the separate label component, not by the checkbox
                // item.
                mComponent.label.setTextValue(value);
                break;
            }
            case "checked": {
                mComponent.setControlChecked(value);
                break;
            }
            case "defaultChecked": {
                mComponent.setDefaultChecked(value);
                break;
            }
            case "checkboxBorderRadius": {
                mComponent.setCheckboxBorderRadius(value);
                break;
            }
            // "checkboxBgColor" becomes the checked color of the inner checkBox, and the disabled
            // variant becomes its checked-disabled color.
            case "checkboxBgColor":
                mComponent.checkBox.setCheckedColor(value);
                break;
            case "checkboxDisabledBgColor":
                mComponent.checkBox.setCheckedDisabledColor(value);
                break;
        }

    }

    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction function) {
        super.handlerEvent(component, name, function);
        MaxUICheckBoxItem mComponent = (MaxUICheckBoxItem) component;
        if (name == null) {
            return;
        }
        switch (name) {
            case "onChange":
                // The listener is stored in the item's group field, replacing any earlier one.
                // Only the checked flag is passed to the script function, with no result callback,
                // and the changed item itself is dropped.
                mComponent.group = (changedItem, checked) -> {
                    function.call(null, checked);
                };
                break;
        }

    }

    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object value) {
        super.handlerStyle(component, name, value);
        MaxUICheckBoxItem mComponent = (MaxUICheckBoxItem) component;
        if (name == null) {
            return;
        }
        switch (name) {
            // Text styles go to the label. Color goes through the label component, while the other
            // entries go straight to its textView.
            case "color":
                mComponent.label.setColorValue(value);
                break;
            case "fontSize":
                mComponent.label.textView.setFontSize(value);
                break;
            case "fontWeight":
                mComponent.label.textView.setFontWeight(value);
                break;
            case "textOverflow":
                mComponent.label.textView.setEllipsize(value);
                break;
            case "maxRows":
                mComponent.label.textView.setMaxLines(value);
                break;
            case "alignItems":
                // Only the five keywords below are mapped, for example "center" to
                // YogaAlign.CENTER. Any other string, such as "baseline", or any non-String value
                // leaves the node's alignment unchanged.
                if (value instanceof String) {
                    String v = (String) value;
                    if ("flex-start".equals(v)) {
                        mComponent.getNode().setAlignItems(YogaAlign.FLEX_START);
                    } else if ("center".equals(v)) {
                        mComponent.getNode().setAlignItems(YogaAlign.CENTER);
                    } else if ("flex-end".equals(v)) {
                        mComponent.getNode().setAlignItems(YogaAlign.FLEX_END);
                    } else if ("stretch".equals(v)) {
                        mComponent.getNode().setAlignItems(YogaAlign.STRETCH);
                    } else if ("space-between".equals(v)) {
                        mComponent.getNode().setAlignItems(YogaAlign.SPACE_BETWEEN);
                    }
                }
                break;
        }
    }
}
