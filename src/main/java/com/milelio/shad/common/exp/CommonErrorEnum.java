/*
 * Generic error codes whose four-digit local codes are checked at class load for uniqueness and
 * length, then exposed through IErrorCode with the product prefix prepended. The static block
 * throws on a bad entry, which fails class initialization, so an invalid constant added here
 * breaks the first use of the enum.
 */
package com.milelio.shad.common.exp;

import java.util.HashMap;
import java.util.Map;

import com.milelio.shad.common.constant.CommonConstant;

public enum CommonErrorEnum implements IErrorCode {

    SYSTEM_ERROR("0000", "System error. "),


    NO_LOG_IN("0002", "Not logged in. "),


    NOT_ALLOWED("0004", "Unauthorized. "),


    ILLEGAL_PARAM("0006", "Invalid parameter. "),


    NOT_SUPPORTED("0008", "Unsupported operation. "),


    JSON_PARSE_ERROR("0010", "JSON parsing exception. "),


    NETWORK_ERROR("0012", "Network error. "),


    TIMEOUT("0014", "Timeout. "),


    DB_ERROR("0016", "Database error. "),
    ;

    private static final int LENGTH = 4;
    private static final Map<String, CommonErrorEnum> CODE_MAP = new HashMap<>();

    static {
        for (CommonErrorEnum type : CommonErrorEnum.values()) {
            // A duplicate local code throws before it is stored, so the map never silently
            // overwrites an earlier constant.
            if (CODE_MAP.get(type.code) != null) {
                throw new RuntimeException(String.format("%s repeated.", type.code));
            }
            if (type.code.length() != LENGTH) {
                throw new RuntimeException(String.format("The length of exception encoding [%s] must be %d", type.code, LENGTH));
            }
            CODE_MAP.put(type.code, type);
        }
    }

    /**
     * Takes the local four-digit code such as "0006", not the prefixed form from getCode, so
     * "660006" returns null.
     */
    public static CommonErrorEnum of(String code) {
        return CODE_MAP.get(code);
    }

    private final String code;
    private final String msg;

    CommonErrorEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getCode() {
        return CommonConstant.SHAD_APP_CODE + code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
