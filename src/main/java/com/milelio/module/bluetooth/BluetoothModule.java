/*
 * Connects Bluetooth discovery to script callbacks. startDiscovery creates a listener, maps it to
 * the script function, starts discovery through MaxBluetoothManager and returns the listener's
 * hash code as a handle. Listener events are wrapped in BluetoothResult and handed to dispatch,
 * which delivers them on the engine thread. cancelDiscovery and onDestroy stop discovery, release
 * the functions and remove their map entries.
 */
package com.milelio.module.bluetooth;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.module.DiscoveryListener;
import com.milelio.module.MaxBluetoothManager;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothModule extends MaxUIModule {

    /**
     * Each entry lives from startDiscovery until cancelDiscovery or onDestroy; events for a
     * listener without an entry are dropped.
     */
    public final Map<DiscoveryListener, JSFunction> callbacks;

    public BluetoothModule() {
        callbacks = new ConcurrentHashMap<>();
    }

    public final void dispatch(DiscoveryListener discoveryListener, BluetoothResult result) {
        getEngineHandler().post(() -> {
            // The lookup happens when the post runs, so an event queued before cancellation finds
            // no entry and is discarded.
            JSFunction jsFunction = callbacks.get(discoveryListener);
            if (jsFunction != null) {
                // The result goes through JSON to become a JS object, so a failure with code 5
                // arrives with success false and code 5.
                JSObject callback = (JSObject) getJSContext().parse(JsonUtils.toJson(result));
                jsFunction.callVoid(callback);
                // Only the parsed object is released; the function stays held for later events.
                callback.release();
            }
        });
    }

    @MaxUIMethodAnnotation
    public void cancelDiscovery(@MaxUIParamsAnnotation Object hash) {
        // The handle must arrive as an Integer; any other value, including null, is ignored.
        if (!(hash instanceof Integer)) {
            return;
        }
        int hashCode = (int) hash;
        Iterator<Map.Entry<DiscoveryListener, JSFunction>> iterator = callbacks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DiscoveryListener, JSFunction> next = iterator.next();
            DiscoveryListener discoveryListener = next.getKey();
            // Matching is by hash code, and the loop keeps going, so every listener whose hash
            // equals the handle is stopped and removed.
            if (discoveryListener != null && discoveryListener.hashCode() == hashCode) {
                JSFunction jsFunction = next.getValue();
                if (jsFunction != null) {
                    jsFunction.release();
                }
                MaxBluetoothManager.getInstance().stopDiscovery(discoveryListener);
                iterator.remove();
            }
        }
    }

    @Override
    public void onDestroy() {
        Iterator<Map.Entry<DiscoveryListener, JSFunction>> iterator = callbacks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DiscoveryListener, JSFunction> entry = iterator.next();
            // Every registered discovery is stopped and its function released before the entry is
            // removed.
            MaxBluetoothManager.getInstance().stopDiscovery(entry.getKey());
            JSFunction value = entry.getValue();
            if (value != null) {
                value.release();
            }
            iterator.remove();
        }
    }

    @MaxUIMethodAnnotation
    public int startDiscovery(@MaxUIParamsAnnotation JSFunction discoveryCallback) {
        DiscoveryListener discoveryListener = new DiscoveryListener() {
            @Override
            public void onDevicesFound(Collection<MaxBluetoothDevice> devices) {
                // Passing this lets dispatch find the function mapped to this particular listener.
                dispatch(this, BluetoothResult.success(devices));
            }

            @Override
            public void onDiscoveryError(int code) {
                dispatch(this, BluetoothResult.failed(code));
            }
        };
        // The mapping is stored before discovery starts, so events raised at once still find their
        // callback.
        callbacks.put(discoveryListener, discoveryCallback);
        MaxBluetoothManager.getInstance().startDiscovery(discoveryListener);
        // The handle the script later passes to cancelDiscovery; the anonymous listener defines no
        // hashCode of its own.
        return discoveryListener.hashCode();
    }
}
