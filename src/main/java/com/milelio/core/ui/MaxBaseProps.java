/*
 * Turns component props, styles and events from script values into calls on a Component, with
 * public methods that subclasses can override per component type. handlerProp, handlerStyle and
 * handlerEvent dispatch on the key name, most setters pass the raw value straight to the
 * component, and unknown keys are ignored. singleSize and multipleSize turn CSS-like size strings
 * into SizeParser callbacks.
 */
package com.milelio.core.ui;

import android.text.TextUtils;
import android.view.View;

import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.ViewUtils;
import com.milelio.core.Component;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.monitor.MaxPerformance;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.Map;
import java.util.regex.Pattern;

public class MaxBaseProps {

    /**
     * Receiver for one parsed size: onSize gets a px or unitless number, onPercent the number
     * before %, onAuto an auto or empty value.
     */
    public interface SizeParser {
        void onSize(float size);
        void onPercent(float percent);

        void onAuto();
    }

    /**
     * Empty here, so the base class does no setup from the full props map.
     */
    public void initProps(Component<? extends View> component, Map<String, Object> newProps) {
    }

    @Deprecated
    public void subComponentStyle(Component component, String componentName, String key, Object value) {
    }

    @Deprecated
    public void subComponentProp(Component component, String componentName, String key, Object value) {
    }

    /**
     * The function gets the component's id and the event name before any listener is attached.
     * onClick becomes a click listener, _onChange forwards each data change as slotStr, data and
     * index with a null first argument, and other names register nothing.
     */
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction function) {
        function.setId(component.getId());
        function.setName(name);
        if ("onClick".equals(name)) {
            setOnClickListener(component, function);
        }

        if( "_onChange".equals(name) ) {
            component.setOnDataChangeListener( (slotStr,data,index)->{
                function.call(null,slotStr,data,index);
            } );
        }
    }

    public void handlerProp(Component<? extends View> component, String name, Object value) {

        if(name == null){
            MaxUILogger.e("handlerProp");
        }

        // Debug collection runs only when component-tree collection is enabled. It skips four type
        // and key pairs: Popover overlay, column with a Map value whose type is JSSlot, Slot
        // relatedProp and Toast content.
        if ( MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()
                && !(
                component.getType().equals("Popover") && name.equals("overlay"))
                && !(component.getType().equals("column") && (value instanceof Map) && ((Map) value).get("type").equals("JSSlot"))
                && !(component.getType().equals("Slot") && name.equals("relatedProp"))
                && !(component.getType().equals("Toast") && name.equals("content"))
            ) {
            component.collectDebugDataProps(name, value);
        }

        // A condition that is not a Boolean, null included, is set to false rather than left
        // unchanged.
        if ("condition".equals(name)) {
            if (value instanceof Boolean) {
                component.setCondition((Boolean) value);
            } else {
                component.setCondition(false);
            }
        } else if ("id".equals(name)) {
            // Non-string ids are ignored, so the previous id stays.
            if (value instanceof String) {
                component.setId((String) value);
            }
        } else if ("flexGrow".equals(name)) {
            component.setFlexGrow(value);
        } else if ("flexShrink".equals(name)) {
            component.setFlexShrink(value);
        }
    }

    public void handlerStyle(Component<? extends View> component, String key, Object value) {

        // Every style is recorded for the debug tree before it is applied, whatever the key.
        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()){
                component.collectDebugDataStyles(key,value);
        }

        if ("width".equals(key)) {
            setWidth(component, key, value);
        } else if ("height".equals(key)) {
            setHeight(component, key, value);
        } else if ("padding".equals(key)) {
            setPadding(component, key, value);
        } else if ("margin".equals(key)) {
            setMargin(component, key, value);
        } else if ("bg".equals(key)) {
            setBackground(component, key, value);
        } else if ("backgroundColor".equals(key)) {
            setBackgroundColor(component, key, value);
        } else if ("background".equals(key)) {
            setBackgroundColor(component, key, value);
        } else if ("backgroundImage".equals(key)) {
            setBackgroundImage(component, key, value);
        } else if ("borderWidth".equals(key)) {
            setBorderWidth(component, key, value);
        } else if ("borderStyle".equals(key)) {
            setBorderStyle(component, key, value);
        } else if ("borderColor".equals(key)) {
            setBorderColor(component, key, value);
        } else if ("borderRadius".equals(key)) {
            setBorderRadius(component, key, value);
        } else if ("maxHeight".equals(key)) {
            component.setMaxHeight(value);
        } else if ("minHeight".equals(key)) {
            component.setMinHeight(value);
        } else if ("maxWidth".equals(key)) {
            component.setMaxWidth(value);
        } else if ("minWidth".equals(key)) {
            component.setMinWidth(value);
        }
    }

    public void setWidth(Component<? extends View> component, String styleKey, Object value) {
        component.setWidthObject(value);
    }

    public void setHeight(Component<? extends View> component, String styleKey, Object value) {
        component.setHeight(value);
    }

    public void setPadding(Component<? extends View> component, String styleKey, Object value) {
        component.setPaddingAll(value);
    }

    public void setMargin(Component<? extends View> component, String styleKey, Object value) {
        component.setMarginAll(value);
    }

    /**
     * Does nothing in the base class, so a bg style has no effect unless a subclass overrides
     * this.
     */
    public void setBackground(Component<? extends View> component, String styleKey, Object value) {
    }

    public void setBorderWidth(Component<? extends View> component, String styleKey, Object value) {
        component.setEffectBorderWidth(value);
    }

    public void setBorderStyle(Component<? extends View> component, String styleKey, Object value) {
        component.setEffectBorderStyle(value);
    }

    public void setBorderColor(Component<? extends View> component, String styleKey, Object value) {
        component.setEffectBorderColor(value);
    }

    public void setBorderRadius(Component<? extends View> component, String styleKey, Object value) {
        component.setBorderRadiusAll(value);
    }

    /**
     * Only string colors are applied, converted with ViewUtils.getColor; numbers and other types
     * are ignored.
     */
    public void setBackgroundColor(Component<? extends View> component, String styleKey, Object value) {
        if (value instanceof String) {
            component.setBackgroundColor(ViewUtils.getColor((String) value));
        }
    }

    /**
     * Accepts only url(...) strings and passes on the text between url( and the first closing
     * parenthesis, so url(img/a.png) sets img/a.png; other strings are ignored.
     */
    public void setBackgroundImage(Component<? extends View> component, String styleKey, Object value) {
        if( value instanceof String ) {
            String str = (String) value;
            if( str.startsWith("url(")) {
                str = str.substring(4, str.indexOf(")"));
                component.setBackgroundImage(str);
            }
        }
    }

    /**
     * Each click opens a click/event performance session, calls the function with a Result whose
     * callbacks do nothing, and ends the session as soon as call returns.
     */
    public void setOnClickListener(Component<? extends View> component, MaxFunction function) {

        component.setOnClickListener(v -> {
            int sessionKey = MaxPerformance.beginSession("click", "event");
            function.call(new MaxFunction.Result() {
                              @Override
                              public void onResult(Object result) {
                              }

                              @Override
                              public void onComplete() {

                              }
                          }
            );
            MaxPerformance.endSession(sessionKey);
        });
    }

    /**
     * Splits on single spaces and hands token i to sizeParsers[i], so the array needs one entry
     * per token. For example, 10px 20% calls onSize(10) on the first parser and onPercent(20) on
     * the second. Two adjacent spaces produce an empty token, which singleSize reports as auto.
     * Non-string values are ignored.
     */
    public void multipleSize(Object value, SizeParser[] sizeParsers) {

        if (sizeParsers == null) {
            throw new QuickJSException("sizeParsers count error");
        }

        if (value instanceof String) {
            String singleStr = (String) value;
            String[] strings = singleStr.split(" ");
            for (int i = 0; i < strings.length; i++) {
                singleSize(strings[i], sizeParsers[i]);
            }
        }
    }

    public void singleSize(Object value, SizeParser sizeParser) {

        if (value instanceof String) {
            String singleStr = (String) value;

            singleStr = singleStr.trim();

            // The value is trimmed first, so blank strings and auto in any letter case both call
            // onAuto.
            if ("auto".equalsIgnoreCase(singleStr) || TextUtils.isEmpty(singleStr)) {
                sizeParser.onAuto();
            } else if (singleStr.contains("px")) {
                singleStr = singleStr.substring(0, singleStr.length() - 2);
                try {
                    float f = Float.parseFloat(singleStr);
                    sizeParser.onSize(f);
                } catch (Exception e) {
                    throw new QuickJSException("format err value is:" + singleStr);
                }

            } else if (singleStr.contains("%")) {
                // Drops the last character, so 50% calls onPercent(50.0).
                singleStr = singleStr.substring(0, singleStr.length() - 1);
                try {
                    float f = Float.parseFloat(singleStr);
                    sizeParser.onPercent(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new QuickJSException("format err value is:" + singleStr);
                }
            } else {
                // A bare number with an optional sign and decimal part, such as -3.5, is taken as
                // a size; anything else, like 1e3 or .5, throws.
                String pattern = "^[-+]?\\d+(\\.\\d+)?$";
                boolean isFloat = Pattern.matches(pattern, singleStr);
                if (isFloat) {
                    // plain number without a unit
                    try {
                        float f = Float.parseFloat(singleStr);
                        sizeParser.onSize(f);
                    } catch (Exception e) {
                        throw new QuickJSException("format err value is:" + singleStr);
                    }
                } else {
                    throw new QuickJSException("format err value is:" + singleStr);
                }
            }

        } else if (value instanceof Number) {
            // Any boxed Number is passed on as a float; values that are neither String nor Number
            // call nothing.
            sizeParser.onSize(((Number) value).floatValue());
        }
    }

    /**
     * Empty in the base class, so nothing is prepared from the raw JS objects unless a subclass
     * overrides it.
     */
    public void initPropsOnJSThread(Component<? extends View> component, JSObject jsProps, JSObject jsStyles) {
    }
}
