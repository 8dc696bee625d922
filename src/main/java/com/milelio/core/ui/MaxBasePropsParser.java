/*
 * Walks each map and sends every entry to the matching MaxBaseProps handler. For events, entries
 * whose value is not a MaxFunction, null included, are skipped without a call. Both JS-thread
 * hooks return false here, so by default every key is queued; a subclass overrides them to claim
 * keys early.
 */
package com.milelio.core.ui;

import android.view.View;

import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;

import java.util.Map;

/**
 * Base of the component parsers: applies whole prop, style and event maps through the handlers of
 * MaxBaseProps, and lets a parser claim a key on the JS thread before it is queued for the UI thread.
 */
public class MaxBasePropsParser extends MaxBaseProps {

    /**
     * An empty map applies nothing; a null map throws at entrySet.
     */
    public void parseProps(Component<? extends View> component, Map<String, Object> props) {
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            handlerProp(component, entry.getKey(), entry.getValue());
        }
    }

    public void parseStyles(Component<? extends View> component, Map<String, Object> styles) {
        for (Map.Entry<String, Object> entry : styles.entrySet()) {
            handlerStyle(component, entry.getKey(), entry.getValue());
        }
    }

    public void parseEvent(Component<? extends View> component, Map<String, Object> events) {
        for (Map.Entry<String, Object> entry : events.entrySet()) {
            if (entry.getValue() instanceof MaxFunction) {
                handlerEvent(component, entry.getKey(), (MaxFunction) entry.getValue());
            }
        }
    }

    /**
     * @return true when the parser has taken the prop on the JS thread, so it is not queued
     */
    public boolean propInJSThread(Component<? extends View> component, String key, Object value) {
        return false;
    }

    /**
     * @return true when the parser has taken the style on the JS thread, so it is not queued
     */
    public boolean styleOnJSThread(Component<? extends View> component, String key, Object value) {
        return false;
    }
}
