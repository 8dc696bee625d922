/*
 * Callback pair taking a view and its exposure data: one returns a yes/no decision.
 */
package com.sunmi.analytics.sdk.core.business.exposure;

import android.view.View;

public interface SAExposureListener {
    boolean shouldExposure(View view, SAExposureData exposureData);
    void didExposure(View view, SAExposureData exposureData);
}
