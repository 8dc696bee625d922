/*
 * Keeps one application Context in an eagerly built singleton, so code without its own Context,
 * such as the error-message lookup, can read it.
 */
package com.pos.connection.bridge.binder;

import android.content.Context;

public class AppContext {
    private static final String TAG = "AppContext";

    private Context mContext;
    private static final AppContext INSTANCE = new AppContext();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        // Only the application context is kept, never the object passed in.
        this.mContext = context.getApplicationContext();
    }
}
