/*
 * Defines two identity key constants, both prefixed "$identity_", for email and mobile.
 */
package com.sunmi.analytics.sdk.beans;

public class SensorsAnalyticsIdentityKey {
    public static final String EMAIL = "$identity_email";
    public static final String MOBILE = "$identity_mobile";
}
