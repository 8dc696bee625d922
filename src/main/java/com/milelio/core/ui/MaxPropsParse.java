/*
 * Static entry points that send a component's props, styles and events to the parser class the
 * component names through parser(). Each call turns that class into an instance with getPropsImpl
 * and delegates to the matching parser method. The InJSThread variants return the parser's boolean
 * answer.
 */
package com.milelio.core.ui;

import android.util.ArrayMap;
import android.view.View;

import com.milelio.core.Component;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.Map;

public class MaxPropsParse {

    private static final ArrayMap<Class, MaxBasePropsParser> propsImpl = new ArrayMap<>();

    public static void events(Component<? extends View> component, Map<String, Object> newEvents) {
        getPropsImpl(component.parser()).parseEvent(component, newEvents);
    }

    /**
     * Looks up propsImpl by class and, when nothing is found, builds an instance through the
     * public no-argument constructor. An abstract class, or one without such a constructor, ends
     * in a QuickJSException instead of the reflective exception.
     */
    public static MaxBasePropsParser getPropsImpl(Class<? extends MaxBasePropsParser> implPropsClass) {
        MaxBasePropsParser parser = propsImpl.get(implPropsClass);
        if (parser == null) {
            try {
                parser = implPropsClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new QuickJSException("MaxPropsManager: props impl not found");
            }
        }
        return parser;
    }

    /**
     * initProps runs before parseProps on the same instance, so any setup the parser does in
     * initProps is in place when the individual props are parsed.
     */
    public static void initProps(Component<? extends View> component, Map<String, Object> newProps) {
        MaxBasePropsParser props = getPropsImpl(component.parser());
        props.initProps(component, newProps);
        props.parseProps(component, newProps);
    }

    public static void initPropsInJSThread(Component<? extends View> component, JSObject props, JSObject styles){
        getPropsImpl(component.parser()).initPropsOnJSThread(component, props, styles);
    }

    public static void style(Component<? extends View> component, String key, Object value){
        getPropsImpl(component.parser()).handlerStyle(component, key, value);
    }

    public static boolean styleInJSThread(Component<? extends View> component, String key, Object value){
        return getPropsImpl(component.parser()).styleOnJSThread(component, key, value);
    }

    public static void styles(Component<? extends View> component, Map<String, Object> newStyles) {
        getPropsImpl(component.parser()).parseStyles(component, newStyles);
    }

    public static void prop(Component<? extends View> component, String key, Object value){
        getPropsImpl(component.parser()).handlerProp(component, key, value);
    }

    public static boolean propInJSThread(Component<? extends View> component, String key, Object value){
        return getPropsImpl(component.parser()).propInJSThread(component, key, value);
    }

    public static void props(Component<? extends View> component, Map<String, Object> newProps) {
        getPropsImpl(component.parser()).parseProps(component,newProps);
    }
}
