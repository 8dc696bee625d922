/*
 * Defines the error codes for metadata validation failures, each carrying a numeric code plus a
 * Chinese and an English message, exposed read-only through the Error getters.
 */
package com.milelio.shad.engine.mdrs.exception;

/**
 * @desc: MetaBeanError
 */

public enum MetaBeanError implements Error {

    /**
     * PATTERN1 to PATTERN5 use codes 4001 to 4005 in name order and describe identifier rules:
     * length, allowed characters, first and last characters, what follows an underscore, and
     * spacing between underscores.
     */
    PATTERN1(4001, "字符串长度64以内且不为空", "String length must be within 64 characters and cannot be empty"),
    PATTERN2(4002, "必须小写字符，下划线，数字组合", "Must be a combination of lowercase characters, underscore, and numbers"),
    PATTERN3(4003, "首字符必须是小写字符，尾字符必须是小写字符或数字", "First character must be a lowercase character, last character must be a lowercase character or a number"),
    PATTERN4(4004, "下划线后必须跟小写字符", "Lowercase character must follow an underscore"),
    PATTERN5(4005, "下划线之间字符数至少两个", "There must be at least two characters between underscores"),
    FIELD_TYPE_CHECK_ERROR(4006, "字段类型校验错误", "Field type validation error"),
    FIELD_MIN_ONE(4007, "数据库字段个数至少有一个", "At least one database field is required"),
    /**
     * The code is not derived from the constant's name: PATTERN6 carries 4008, after
     * FIELD_MIN_ONE's 4007.
     */
    PATTERN6(4008, "模型名称必须都为小写且不能以'_history'结尾", "Model name must be all lowercase and cannot end with '_history'"),
    ;

    /**
     * 错误代码
     */
    private final Integer errorCode;

    /**
     * 中文错误描述
     */
    private final String errorMsg;

    /**
     * 英文错误描述
     */
    private final String errorMsgEn;

    /**
     * All three values are fixed per constant and the getters return them as given.
     */
    MetaBeanError(Integer errorCode, String errorMsg, String errorMsgEn) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorMsgEn = errorMsgEn;
    }

    @Override
    public Integer getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getErrorMsgEn() {
        return errorMsgEn;
    }
}
