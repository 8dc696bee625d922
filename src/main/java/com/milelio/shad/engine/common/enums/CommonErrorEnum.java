/*
 * Common error codes, each pairing a four-character code string with a Chinese message, both
 * exposed through IErrorCode getters.
 */
package com.milelio.shad.engine.common.enums;

import com.milelio.shad.engine.common.exception.IErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 公共码
 */
public enum CommonErrorEnum implements IErrorCode {

    /**
     * 系统异常
     */
    SYSTEM_ERROR("0000", "系统异常"),
    /**
     * 未登录
     */
    NO_LOG_IN("0002", "未登录"),
    /**
     * 无权限
     */
    NOT_ALLOWED("0004", "无权限"),
    /**
     * 参数错误
     */
    ILLEGAL_PARAM("0006", "参数错误"),
    /**
     * 不支持的操作
     */
    NOT_SUPPORTED("0008", "不支持的操作"),
    /**
     * JSON解析异常
     */
    JSON_PARSE_ERROR("0010", "JSON解析异常"),
    /**
     * 网络错误
     */
    NETWORK_ERROR("0012", "网络错误"),
    /**
     * 请求超时
     */
    TIMEOUT("0014", "请求超时"),
    /**
     * 数据库错误
     */
    DB_ERROR("0016", "数据库错误");


    /**
     * 错误码长度
     */
    private static final int LENGTH = 4;

    private static final Map<String, CommonErrorEnum> CODE_MAP = new HashMap<>();

    /**
     * Codes run in even steps from "0000" to "0016", four characters each, matching LENGTH.
     */
    private final String code;

    private final String msg;

    /**
     * Each constant supplies its code and message once; both fields are final, so neither changes
     * afterward.
     */
    CommonErrorEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
