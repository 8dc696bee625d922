/*
 * Shared string constants used across the module: tags, JSON keys, config and storage file names,
 * request header names and service base URLs, plus one list of header names. Nothing here computes
 * anything; every member is a plain value.
 */
package com.milelio.shad.common.constant;

import java.util.Arrays;
import java.util.List;

public class CommonConstant {

    public static final String SHAD_TAG = "shad::";

    public static final String BY_RULE = "byRule";

    public static final String EVENT_TIME = "eventTime";

    public static final String UNDER_LINE = "_";

    public static final String SLASH = "/";

    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * The production and test base URLs for this service differ only in the dev subdomain segment.
     */
    public static final String AMOEBA_URL_PROD = "https://api-cn1.service.example";

    public static final String AMOEBA_URL_TEST = "https://api-cn1.dev.service.example";

    public static final String AMEOBA_REQUEST_CONFIG = "config";

    public static final String AMEOBA_HEADER = "header";

    public static final String AMEOBA_BODY = "body";

    public static final String AMEOBA_REQUEST_HTTP_DATA = "httpData";

    /**
     * The path ends in "reqTime=", so the caller appends the value directly; for example,
     * HEADING_URL + 123 gives "/getTime?reqTime=123".
     */
    public static final String HEADING_URL = "/getTime?reqTime=";

    public static final String MODEL_CONFIG_FILE_NAME = "modelConfig.json";

    public static final String MODEL_MIGRATE_CONFIG_FILE_NAME = "migrateConfig.json";

    public static final String APP_CONFIG_DIR = "/WEB-INF";

    public static final String SHAD_CONTEXT_FILE = "shad-recovery-file";

    public static final String IGNORE = "ignore";

    public static final String MAX = "max";


    public static final String MAX_DOMAIN = "max.domain";

    /**
     * 错误码前缀的产品编码
     */
    public static final String SHAD_APP_CODE = "66";

    public static final String GLOBAL = "global";

    public static final String TENANT_PREFIX = "v3/eco/model";

    public static final String HEADER_APP_VERSION = "x-appVersion";

    public static final String HEADER_DEVICE = "x-device";

    public static final String HEADER_APP_VERSION_CODE = "x-appVersionCode";

    public static final String STORE = "store";

    public static final String HEADER_PROJECT_CODE = "x-client-name";

    public static final String HEADER_MERCHANT_NO = "x-merchant-no";

    public static final String NETWORK_STATUS = "networkStatus";

    public static final String CLOUD = "cloud";

    public static final String HEADER_ORG_ID = "x-org-id";

    public static final String HEADER_SSO_TOKEN = "x-token";

    public static final String HEADER_APP_ID = "sunmi-appid";

    public static final String HEADER_ACCESS_TOKEN = "sunmi-token";

    public static final String HEADER_MAX_APP_ID = "max-app-id";

    public static final String HEADER_MAX_TOKEN = "max-token";

    public static final String HEADER_MAX_SIGN_TYPE = "max-sign-type";

    public static final String HEADER_MAX_SIGN = "max-sign";

    public static final String EXTREMITY_INFO = "extremityInfo";

    public static final String EXTREMITY_INFO_STORAGE_FILE = "shad-extremity";

    public static final String MAX_NETWORK_STATUS_CHANGED = "__MAX_NETWORK_STATUS_CHANGED";

    /**
     * Two %s placeholders, each followed by a semicolon, so String.format(SHAD_REPORT_FORMAT, "a",
     * "b") yields "a;b;".
     */
    public static final String SHAD_REPORT_FORMAT = "%s;%s;";

    /**
     * Lower-case header names, covering the common transport headers and the token, merchant, org,
     * client, app id and signature headers defined above. It does not include x-appVersion,
     * x-device or x-appVersionCode. Arrays.asList returns a fixed-size list, so add or remove
     * throws UnsupportedOperationException while set replaces entries in place.
     */
    public static List<String> excludeHeader = Arrays
            .asList("content-type", "content-length", "accept-encoding", "accept", "user-agent", "host", "x-token",
                    "x-merchant-no", "x-org-id", "x-client-name", "sunmi-appid", "sunmi-token", "max-token",
                    "max-app-id", "max-sign", "max-sign-type");

}
