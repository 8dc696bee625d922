/*
 * Builds app identifiers by joining the tenant code, app name and, for full names, a database
 * environment with underscores.
 */
package com.milelio.shad.common.util;

import java.text.MessageFormat;

/**
 * @Description: 模型相关 util
 */
public class ModelUtils {

    private static final String APP_ID_PATTERN = "{0}_{1}";
    private static final String APP_FULL_NAME_PATTERN = "{0}_{1}_{2}";


    public static String convertAppId(String tntInstCode, String appName) {
        // MessageFormat fills the placeholders in order, e.g. ("T1", "shop") gives "T1_shop". A
        // null argument is rendered as "null".
        return MessageFormat.format(APP_ID_PATTERN, tntInstCode, appName);
    }

    public static String convertAppFullName(String tntInstCode, String appName, String dbEnv) {
        // ("T1", "shop", "dev") gives "T1_shop_dev".
        return MessageFormat.format(APP_FULL_NAME_PATTERN, tntInstCode, appName, dbEnv);
    }

}
