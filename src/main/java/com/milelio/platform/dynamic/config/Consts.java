/*
 * Holds one shared constant, the relative query path for dynamic configuration.
 */
package com.milelio.platform.dynamic.config;

public class Consts {

    public static final String QUERY_DYNAMIC_CONFIG_URL = "/app/dynamic/config";
}
