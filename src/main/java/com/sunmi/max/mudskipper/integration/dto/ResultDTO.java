/*
 * Holds a service call's outcome: a payload, or an error code and message, plus a success flag and
 * request id. The factories success and failed build these two shapes.
 */
package com.sunmi.max.mudskipper.integration.dto;

public class ResultDTO<T> {

    private static final long serialVersionUID = 1393009084346246687L;

    /**
     * Code that every success() result carries.
     */
    private static final String SUC_CODE = "1";

    private String requestId;

    private T data;

    private boolean success;

    private String code;

    private String msg;

    public ResultDTO() {
    }

    public void setData(T data) {
        this.data = data;

        // Storing any data, even null, marks the result successful, so call setSuccess(false)
        // afterwards if a failed result must carry data.
        success = true;
    }

    public static <T> ResultDTO<T> success(T data) {
        ResultDTO<T> result = new ResultDTO<>();
        result.setSuccess(true);
        result.setData(data);
        result.setCode(SUC_CODE);

        return result;
    }

    /**
     * Leaves data null and does not set requestId; code and msg come straight from the caller.
     */
    public static <T> ResultDTO<T> failed(String code, String msg) {
        ResultDTO<T> result = new ResultDTO<>();

        result.setSuccess(false);
        result.setCode(code);
        result.setMsg(msg);

        return result;
    }

    public String getRequestId() {
        return requestId;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
