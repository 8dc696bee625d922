/*
 * Bridges a script-callable location request to MaxLocationManager and reports the outcome back
 * through two script functions. Each call to location stores its success and fail functions in
 * pendingCallbacks under a fresh LocationCallback and hands that callback to the shared manager.
 * When the manager answers, the result is moved onto the engine handler, turned into a script
 * call, and the functions are released. onDestroy releases every stored pair and cancels the
 * manager's in-flight system request.
 */
package com.sunmi.android.elephant.location;

import elephant.location.internal.ip.api.LocationCallback;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.sunmi.android.elephant.location.bean.MaxLocationResult;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationModule extends MaxUIModule {

    /**
     * Created lazily on the first location call and set back to null in onDestroy, so a later call
     * builds a new one.
     */
    public MaxLocationManager locationManager;
    /**
     * Keyed by the anonymous callback instance itself, which lets handleResult find its own pair
     * with get(this).
     */
    public final Map<LocationCallback, CallbackPair> pendingCallbacks = new ConcurrentHashMap<>();

    @MaxUIMethodAnnotation
    public void location(@MaxUIParamsAnnotation JSFunction success, @MaxUIParamsAnnotation JSFunction fail) {
        if (locationManager == null) {
            locationManager = new MaxLocationManager(getEngineHandler());
        }
        CallbackPair callbackPair = new CallbackPair(success, fail);
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(MaxLocationResult locationResult) {
                // Hops onto the engine handler before any script object is touched.
                getEngineHandler().post(()->handleResult(locationResult));
            }

            private void handleResult(MaxLocationResult result) {
                // Nothing is delivered for a null result or once the module's instance context is
                // released.
                if (result == null || getInstanceContext().isReleased()) {
                    return;
                }

                final CallbackPair pair = pendingCallbacks.get(this);
                if (pair == null) {
                    return;
                }

                if (result.isSuccess()) {
                    if (pair.successCallback != null) {
                        // On success the script receives one object with latitude and longitude
                        // numbers, and that object is released right after the call returns.
                        JSObject jsonObject = getJSContext().createNewJSObject();
                        jsonObject.setProperty("latitude", result.getLatitude());
                        jsonObject.setProperty("longitude", result.getLongitude());
                        pair.successCallback.callVoid(jsonObject);
                        jsonObject.release();
                    }
                } else {
                    if (pair.errorCallback != null) {
                        // On failure the script gets the numeric code and the message, e.g. 9001
                        // with "permission denied" when permission is refused.
                        pair.errorCallback.callVoid(result.getErrorCode(), result.getErrorMessage());
                    }
                }

                // Clean up resources
                pair.release();
            }
        };

        // Registered before request so the lookup in handleResult can find the pair whenever the
        // answer arrives.
        pendingCallbacks.put(locationCallback, callbackPair);
        locationManager.request(locationCallback);
    }

    @Override
    public void onDestroy() {
        // Release all pending callbacks
        for (CallbackPair pair : pendingCallbacks.values()) {
            pair.release();
        }

        if (locationManager != null) {
            locationManager.clear();
            locationManager = null;
        }
    }

    public static class CallbackPair {
        public JSFunction successCallback;
        public JSFunction errorCallback;

        public CallbackPair(JSFunction success, JSFunction error) {
            this.successCallback = success;
            this.errorCallback = error;
        }

        /**
         * Each field is nulled after release, so a second call (handleResult first, onDestroy
         * later) does nothing more; any exception thrown while releasing is ignored.
         */
        public void release() {
            try {
                if (successCallback != null) {
                    successCallback.release();
                    successCallback = null;
                }
                if (errorCallback != null) {
                    errorCallback.release();
                    errorCallback = null;
                }
            } catch (Exception e) {
            }
        }
    }

}
