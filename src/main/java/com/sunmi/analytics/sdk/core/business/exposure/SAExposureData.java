package com.sunmi.analytics.sdk.core.business.exposure;

/**
 * The exposure record handed to SAExposureListener. Nothing in the tree builds or reads one, so it
 * declares no fields.
 */
public class SAExposureData {
}
