/*
 * Error codes and messages for failed requests: 4xxxx codes for I/O and URL parsing failures, and
 * 5xxxx codes for empty content, a null body and I/O exceptions.
 */
package com.sunmi.analytics.sdk.network.model.rsp;

/**
 * 错误响应
 */
public class RspCode {
    public static final int CODE_ERROR_IO_ERROR = 40000;
    public static final int CODE_ERROR_URL_PARSE_FAIL = 40001;
    public static final int CODE_CONTENT_EMPTY = 50001;
    public static final String ERROR_CONTENT_EMPTY = "content is empty!";
    public static final int CODE_BODY_NULL = 50002;
    public static final String ERROR_BODY_NULL = "body is null!";
    public static final int CODE_IO_EXCEPTION = 50003;
    public static final String ERROR_URL_PARSE_FAIL = "url parse fail!";
}
