/*
 * Exposes an event bus to QuickJS scripts and forwards each call to the shared EventManager
 * singleton. register wraps every function of a JS array in an EventTarget, filed under the event
 * name and the hash of this module's JS context. unregister drops one callback or every callback
 * for a name, and send delivers String, Number or Boolean payloads. onDestroy removes everything
 * filed under this context's hash, so register and onDestroy must see the same JS context object.
 */
package com.sunmi.android.elephant.event;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.ArrayList;
import java.util.List;

public class BusEventModule extends MaxUIModule {

    /**
     * event name
     * JSArray
     */
    @MaxUIMethodAnnotation
    public void register(@MaxUIParamsAnnotation String name, @MaxUIParamsAnnotation JSArray arrays) {
        if (null == name) {
            throw new QuickJSException("event key is null");
        }
        List<EventTarget> events = new ArrayList<>(arrays.length());
        EventTarget eventTarget;
        for (int i = 0; i < arrays.length(); i++) {
            // The cast throws ClassCastException for an array element that is not a function. The
            // recycle lambda reads getInstanceContext each time it is asked, so a target reports
            // itself released once the instance is gone or released.
            eventTarget = new EventTarget(name, (JSFunction) arrays.get(i), () -> {
                MaxUIInstance maxUIInstance = getInstanceContext();
                return maxUIInstance == null || maxUIInstance.isReleased();
            });
            events.add(eventTarget);
        }
        // The context hash is the key that onDestroy later passes to destroy, so these targets are
        // only bulk-removed by the same context.
        EventManager.getInstance().register(name, events, getJSContext().hashCode());

    }

    @MaxUIMethodAnnotation
    public void unregister(@MaxUIParamsAnnotation String name, @MaxUIParamsAnnotation JSFunction callback) {
        if (null == name) {
            throw new QuickJSException("event key is null");
        }
        // A null callback, whether missing or rejected by the dispatcher's type check, removes
        // every listener registered under the name.
        if (callback != null)
            EventManager.getInstance().unregister(name, callback);
        else
            EventManager.getInstance().unregister(name);
    }

    /**
     * 消息调用，传递参数数据暂时只支持String，Number，Boolean类型
     *
     * @param name      调用名称
     * @param data      传递数据
     */
    @MaxUIMethodAnnotation
    public void send(@MaxUIParamsAnnotation String name, @MaxUIParamsAnnotation Object data) {
        if (null == name) {
            throw new QuickJSException("event key is null");
        }
        // Only String, Number and Boolean are forwarded; any other payload, including null, is
        // dropped without error.
        if ((data instanceof String) || (data instanceof Number) || (data instanceof Boolean)) {
            EventManager.getInstance().send(name, data);
        }
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases the listeners this context registered and never unregistered, found by the same
        // hash that register used.
        EventManager.getInstance().destroy(getJSContext().hashCode());
    }
}
