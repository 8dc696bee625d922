/*
 * Both methods ask blankj's NetworkUtils. getNetworkType turns the enum name into a lower-case
 * type text and passes it to the page's success callback.
 */
package com.milelio.module.device;

import com.blankj.utilcode.util.NetworkUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Locale;

/**
 * Network state of the device: connected or not, and the type of the active network.
 */
public class NetworkStateModule extends MaxUIModule {

    @MaxUIMethodAnnotation
    public Boolean isConnect() {
        return NetworkUtils.isConnected();
    }

    /**
     * Gives option.success the type: "ethernet", "wifi", "5g", "4g", "3g", "2g", "unknown" or
     * "none".
     */
    @MaxUIMethodAnnotation
    public void getNetworkType(@MaxUIParamsAnnotation JSObject option) {
        // With no option there is no callback to answer, so nothing is done.
        if (option == null) {
            return;
        }
        JSFunction success = option.getJSFunction("success");
        if (success != null) {
            // Drops the NETWORK_ prefix and lower-cases the rest. For example, NETWORK_WIFI
            // becomes wifi, and NETWORK_NO becomes no, which is then renamed to none.
            String type = NetworkUtils.getNetworkType().name().substring("NETWORK_".length()).toLowerCase(Locale.ROOT);
            success.callVoid("no".equals(type) ? "none" : type);
            // Released after one call; when there is no success callback the type is never read.
            success.release();
        }
    }
}
