/*
 * Connection outcome callbacks: onConnected gets the HttpURLConnection, onError a code and
 * message; each also gets an engine Handler.
 */
package com.milelio.module;

import android.os.Handler;

import java.net.HttpURLConnection;

public abstract class ConnectionListener {
    public abstract void onConnected(Handler engineHandler,HttpURLConnection conn);
    public abstract void onError(Handler engineHandler, int code, String message);
}
