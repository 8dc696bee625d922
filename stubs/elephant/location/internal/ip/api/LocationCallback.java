/*
 * Stand-in for the IP-locator library (not had here): it posts the signed lookup to the platform's
 * "/util/gis/ipToGeo" endpoint and hands the "data" of a successful answer to its listener.
 */
package elephant.location.internal.ip.api;

import com.sunmi.android.elephant.location.bean.MaxLocationResult;

/** Receives the outcome of one location request. */
public interface LocationCallback {
    void onLocationResult(MaxLocationResult result);
}
