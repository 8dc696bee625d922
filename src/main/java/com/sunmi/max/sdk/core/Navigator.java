package com.sunmi.max.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Navigator {

    /**
     * One Bundle per Navigator: putting the same key twice keeps only the last value, and every
     * send reuses the same contents.
     */
    private final Bundle extras = new Bundle();

    private final String mTarget;

    private final String mAction;

    private static final String KEY_BUNDLE = "max_bundle";

    private static final int DEFAULT_REQUEST_CODE = -10000;

    public Navigator(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            throw new IllegalArgumentException("Max::parameter protocol is empty");
        }

        // Expected form: max://action/target
        Uri testUri = Uri.parse(protocol);
        // The scheme must be exactly "max", compared case-sensitively. Any other scheme throws.
        if (!TextUtils.equals("max", testUri.getScheme())) {
            throw new IllegalArgumentException("Max::parameter protocol is not available.");
        }
        mAction = testUri.getHost();
        mTarget = testUri.getPath().substring(1);
    }

    /**
     * Get the action constant for switching the page
     *
     * @param context 上下文
     * @return action
     */
    public static String getAction(Context context) {
        // Built from the package name, so each app gets its own action, for example "a.b" gives
        // "a.b.action.TINY.UI".
        return context.getPackageName() + ".action.TINY.UI";
    }

    /**
     * Routing executive
     */
    public void send() {
        // With no context, an "open" action throws, because null is never an Activity.
        send(null, DEFAULT_REQUEST_CODE);
    }

    /**
     * @param key     键
     * @param d       值
     * @return this
     */
    public Navigator widthFloat(String key, float d) {
        extras.putFloat(key, d);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /**
     * @param key     键
     * @param bundle  值
     * @return this
     */
    public Navigator withBundle(String key, Bundle bundle) {
        extras.putBundle(key, bundle);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withByte(String key, byte value) {
        extras.putByte(key, value);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withChar(String key, char value) {
        extras.putChar(key, value);
        return this;
    }

    /**
     * @param key     键
     * @param d       值
     * @return this
     */
    public Navigator withDouble(String key, double d) {
        extras.putDouble(key, d);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withLong(String key, long value) {
        extras.putLong(key, value);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    /**
     * @param key     键
     * @param value   值
     * @return this
     */
    public Navigator withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public void send(Context context) {
        send(context, DEFAULT_REQUEST_CODE);
    }

    /**
     * 执行带requestCode路由
     *
     * @param requestCode 请求code
     */
    public void send(Context context, int requestCode) {
        // Switching on a null String throws NullPointerException, so the protocol must have a
        // host.
        switch (mAction) {
            case "invoke":
                switch (mTarget) {
                }
                break;
            case "open":
                // instanceof is false for null, so a null context fails here too.
                if (!(context instanceof Activity)) {
                    throw new IllegalArgumentException("Max::Navigator context is null && not Activity.");
                }
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, MaxUIActivity.class);
                intent.setData(Uri.parse(mTarget));
                // The extras travel as one nested Bundle under KEY_BUNDLE, not as separate intent
                // extras.
                intent.putExtra(KEY_BUNDLE, extras);

                // A negative request code such as the default makes this behave like
                // startActivity, with no result delivered.
                activity.startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

}
