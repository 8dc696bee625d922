/*
 * Stand-in for the IP-locator library (not had here): it posts the signed lookup to the platform's
 * "/util/gis/ipToGeo" endpoint and hands the "data" of a successful answer to its listener.
 */
package elephant.location.internal.ip.api;

import com.max.security.SecuritySDK;

/** Sends the locator's lookup once its body is signed; a failed signature fails the lookup. */
public class SignCallback implements SecuritySDK.Callback {
    private final ApiLocator locator;

    public SignCallback(ApiLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onSuccess(String sign) {
        locator.load(sign);
    }

    @Override
    public void onFailure(String errorMessage) {
        if (locator.listener != null) {
            locator.listener.onLoadFailure();
        }
    }
}
