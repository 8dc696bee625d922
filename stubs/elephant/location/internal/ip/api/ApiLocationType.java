/*
 * Stand-in for the IP-locator library (not had here): it posts the signed lookup to the platform's
 * "/util/gis/ipToGeo" endpoint and hands the "data" of a successful answer to its listener.
 */
package elephant.location.internal.ip.api;

import com.sunmi.android.elephant.location.bean.ApiLocation;

import java.lang.reflect.Type;

/** The type a locator's answer ("data") is read as. */
public class ApiLocationType {
    public ApiLocationType(ApiLocator locator) {
    }

    public Type getType() {
        return ApiLocation.class;
    }
}
