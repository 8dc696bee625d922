/*
 * Callback contract for tracked event JSON and for login, logout, identify and anonymous-ID reset.
 */
package com.sunmi.analytics.sdk.listener;

import org.json.JSONObject;

public interface SAEventListener {

    void trackEvent(JSONObject jsonObject);

    void login();

    void logout();

    void identify();

    void resetAnonymousId();
}
