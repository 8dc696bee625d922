/*
 * Callback passed to HttpImpl.call: onResponse gets the connection, onFailed a code and message,
 * each with a Handler.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.request;

import java.net.HttpURLConnection;

public abstract class ResponseCallback {

    public abstract void onResponse(Handler r, HttpURLConnection connection);

    public abstract void onFailed(Handler r, int code, String message);
}
