/*
 * Converts props, styles, events and JS-thread updates into state on a MaxDialogContainer.
 * handlerEvent stores the callbacks, and handlerProp drives the buttons, title, dialog border,
 * background, position and mask. handlerStyle handles width on the dialog itself and sends every
 * other style to the inner dialogLayout. The container's own border setters are empty, so border
 * settings only take effect through the dialog-prefixed props. On the JS thread, children and
 * visible are handled before the base initialisation, and propInJSThread returns true for those
 * two keys to show it has consumed them.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dialog.MaxDialogContainer;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Locale;
import java.util.Map;

public class DialogPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction function) {
        super.handlerEvent(component, name, function);
        MaxDialogContainer dialog = (MaxDialogContainer) component;
        // onCancel is stored in onPositiveCallback and onOk in onNegativeCallback, which matches
        // cancelText on positiveButton and okText on negativeButton below.
        if ("onCancel".equals(name)) {
            dialog.onPositiveCallback = function;
        } else if ("onOk".equals(name)) {
            dialog.onNegativeCallback = function;
        } else if ("onMaskClick".equals(name)) {
            dialog.onBackgroundClick = function;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object val) {
        super.handlerProp(component, key, val);
        MaxDialogContainer dialog = (MaxDialogContainer) component;
        if ("cancelText".equals(key)) {
            dialog.positiveButton.applyText(val);
        } else if ("okText".equals(key)) {
            dialog.negativeButton.applyText(val);
        } else if ("cancelButtonVisible".equals(key)) {
            // Values that are not Boolean are ignored and change nothing.
            if (val instanceof Boolean) {
                dialog.showPositiveButton = (Boolean) val;
                if (dialog.showPositiveButton) {
                    dialog.positiveButton.setVisibility("visible");
                    // A visible button gets half the width of the button row.
                    dialog.positiveButton.setWidthPercent(50f);
                } else {
                    dialog.positiveButton.setVisibility("gone");
                }
                // The layout is re-evaluated after the visibility of either button changes.
                dialog.updateLayoutVisibility();
            }
        } else if ("okButtonVisible".equals(key)) {
            if (val instanceof Boolean) {
                dialog.showNegativeButton = (Boolean) val;
                if (dialog.showNegativeButton) {
                    dialog.negativeButton.setVisibility("visible");
                    dialog.negativeButton.setWidthPercent(50f);
                } else {
                    dialog.negativeButton.setVisibility("gone");
                    // A hidden ok button also has its width percent set to 0.
                    dialog.negativeButton.setWidthPercent(0f);
                }
                dialog.updateLayoutVisibility();
            }
        } else if ("title".equals(key)) {
            dialog.setTitle(val);
        } else if ("dialogBorderWidth".equals(key)) {
            dialog.setEffectBorderWidth(val);
        } else if ("dialogBorderRadius".equals(key)) {
            // The raw value is stored first, and applyBorderRadius then reads it from the field.
            dialog.borderRadius = val;
            dialog.applyBorderRadius();
        } else if ("dialogBorderStyle".equals(key)) {
            dialog.setEffectBorderStyle(val);
        } else if ("dialogBorderColor".equals(key)) {
            dialog.setEffectBorderColor(val);
        } else if ("dialogBgColor".equals(key)) {
            if (val instanceof String) {
                dialog.dialogLayout.setBackgroundColor((String) val);
            }
        } else if ("dialogBgImage".equals(key)) {
            if (val instanceof String) {
                String value = (String) val;
                // The prefix check ignores case, and the first four characters and the last
                // character are removed; for example, "URL(bg.png)" gives "bg.png". Values without
                // the prefix are ignored.
                if (value.toLowerCase(Locale.ROOT).startsWith("url(")) {
                    String src = value.substring(4, value.length() - 1);
                    dialog.dialogLayout.setBackgroundImage(src);
                }
            }
        } else if ("panelPosition".equals(key)) {
            if (val instanceof String) {
                // Storing the position only schedules a refresh; the dialog is not laid out again
                // right away.
                dialog.position = (String) val;
                dialog.scheduleRefresh();
            }
        } else if ("customX".equals(key)) {
            dialog.customPaddingLeft = ValueConverter.toInt(val);
            // The offset is always stored, but it triggers a refresh only while the position is
            // "custom" in any case; otherwise it takes effect at a later refresh.
            if ("custom".equalsIgnoreCase(dialog.position)) {
                dialog.scheduleRefresh();
            }
        } else if ("customY".equals(key)) {
            dialog.customPaddingTop = ValueConverter.toInt(val);
            if ("custom".equalsIgnoreCase(dialog.position)) {
                dialog.scheduleRefresh();
            }
        } else if ("maskColor".equals(key)) {
            dialog.background.setBackgroundColorObject(val);
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        super.initProps(component, props);
        MaxDialogContainer dialog = (MaxDialogContainer) component;
        // After the base initialisation, the default size is applied and the title is set to null.
        dialog.applyDialogSize();
        dialog.setTitle(null);
    }

    /**
     * These empty overrides keep the base border handling off the outer container.
     */
    @Override
    public void setBorderColor(Component<? extends View> component, String key, Object val) {
    }

    @Override
    public void setBorderWidth(Component<? extends View> component, String key, Object val) {
    }

    @Override
    public void setBorderStyle(Component<? extends View> component, String key, Object val) {
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String key, Object val) {
        MaxDialogContainer dialog = (MaxDialogContainer) component;
        if ("width".equals(key)) {
            // A null width restores the default dialog size; any other value first removes the
            // max-width cap so the given width is not clamped.
            if (val == null) {
                dialog.applyDialogSize();
            } else {
                dialog.dialogLayout.setMaxWidth(Integer.MAX_VALUE);
                dialog.dialogLayout.setWidthObject(val);
            }
        } else {
            // other styles go to the inner dialog panel
            super.handlerStyle(dialog.dialogLayout, key, val);
        }
    }

    @Override
    public void initPropsOnJSThread(Component<? extends View> component, JSObject props, JSObject style) {
        // Children are handled only when they are a JSObject, and before visible, so the content
        // exists when the dialog is shown.
        Object visible = props.getProperty("children");
        if (visible instanceof JSObject) {
            propInJSThread(component, "children", visible);
        }

        visible = style.getProperty("visible");
        if (visible != null) {
            propInJSThread(component, "visible", visible);
        }
        super.initPropsOnJSThread(component, props, style);
    }

    @Override
    public boolean propInJSThread(Component<? extends View> component, String prop, Object val) {
        // The base result is ignored; this method's return value decides whether the prop was
        // consumed.
        super.propInJSThread(component, prop, val);

        MaxDialogContainer dialog = (MaxDialogContainer) component;
        if ("visible".equals(prop)) {
            // Any value that is not a Boolean, including null, hides the dialog.
            if (val instanceof Boolean) {
                dialog.setShown((Boolean) val);
            } else {
                dialog.setShown(false);
            }
            return true;
        }
        if ("children".equals(prop)) {
            // Only the first child's own "children" array is passed on; for example, [
            // {children:[a,b]} ] gives [a,b]. The child object and the outer array are released
            // once they are read.
            JSArray children = (JSArray) val;
            if (children.length() > 0) {
                Object child = children.get(0);
                if (child instanceof JSObject) {
                    JSObject childObject = (JSObject) child;
                    dialog.updateChildren((JSArray) childObject.getProperty("children"));
                    childObject.release();
                }
            }

            children.release();
            return true;
        }
        // Any other prop is reported as not consumed.
        return false;
    }
}
