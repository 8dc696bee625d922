/*
 * Module-specific errors with local codes 1001 to 1030, covering application and environment
 * lookup, function execution, model publishing and loading, file download and command execution
 * failures. Each constant reports its code through IErrorCode with the shared product prefix, so
 * this 1xxx range stays apart from the 0xxx range in CommonErrorEnum under the same prefix. Unlike
 * CommonErrorEnum, there is no load-time check of uniqueness or length and no lookup by code, so a
 * new constant must pick an unused four-digit code by hand.
 */
package com.milelio.shad.common.exp;

import com.milelio.shad.common.constant.CommonConstant;

public enum ShadErrorEnum implements IErrorCode {

    APPLICATION_NOT_EXISTED("1001", "the application does not exist"),

    APP_ENV_NOT_EXISTED("1002", "app env not exist"),

    SHAD_CONTEXT_NOT_EXISTED("1003", "shad context not exist"),

    APPLICATION_ENV_NOT_MATCHED("1004", "the application env have not match the model"),

    FUNCTION_PARSE_ERROR("1005", "function parse error"),

    FUNCTION_EXECUTE_EXCP("1006", "function execute exception"),

    FUNCTION_RUNTIME_EXCP("1007", "function runtime exception"),

    FUNCTION_ERROR("1008", "function error"),

    MODEL_PUBLISH_ERROR("1009", "the model publish error"),

    MODEL_RELATION_PUBLISH_ERROR("1010", "the model relation publish error"),

    MODEL_FILE_LOAD_ERROR("1011", "the model file load error"),

    MODEL_RELATION_FILE_LOAD_ERROR("1012", "the model relation file load error"),

    PUBLISH_MODEL_AND_SERVICE_ERROR("1013", "the model and service publish error"),

    FILE_DOWNLOAD_FAILED("1014", "file download failed"),

    APP_CONFIG_NOT_EXISTED("1015", "the application configuration does not exist"),

    APP_CONFIG_LOAD_FAILED("1016", "the application configuration file load error"),

    SHAD_ERROR_ENUM("1017", "nonexistent enum"),

    QUERY_MODEL_INFO_ERROR("1018", "query model latest deploy info error"),

    MODEL_EXTREMITY_REGISTRY_ERROR("1019", "the model extremity registry error"),

    MODEL_PACKAGE_INIT_ERROR("1020", "the model package init error"),

    MODEL_APPLICATION_INIT_ERROR("1021", "the model application init error"),
    /**
     * 模型应用包为空
     */
    MODEL_PACKAGE_EMPTY("1022", "the model application package is empty"),
    /**
     * 下载文件为空
     */
    DOWNLOAD_FILE_EMPTY("1023","the download file is empty"),
    /**
     * 下载文件失败
     */
    DOWNLOAD_FILE_FAILED("1024","download file error"),

    /**
     * Messages from here on end in a space, in the style of CommonErrorEnum. getMsg returns that
     * text as is, and ShadException uses it unchanged as its message.
     */
    EMPTY_COMMAND("1025","Command is empty "),

    NO_SUCH_COMMAND("1026","No such command registered "),

    COMMAND_EXECUTE_FAILED("1027","command execute failed "),

    COMMAND_EXECUTE_FAILED_PAUSE("1028","Shad pause failed "),

    COMMAND_EXECUTE_FAILED_RESTART("1029","Shad restart failed "),

    COMMAND_EXECUTE_FAILED_MODEL_REDEPLOY("1030","Model redeploy failed ");

    /**
     * Holds only the four-digit local part; getCode builds the full code on each call.
     */
    private final String code;
    private final String msg;

    ShadErrorEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getCode() {
        // Prepends the product code, so MODEL_PACKAGE_EMPTY returns "661022".
        return CommonConstant.SHAD_APP_CODE + code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
