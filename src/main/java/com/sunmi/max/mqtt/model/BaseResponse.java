/*
 * Gson-mapped envelope for a cloud service reply, holding the payload typed by T beside a request
 * id, a success flag, a code and a message.
 */
package com.sunmi.max.mqtt.model;

import com.google.gson.annotations.SerializedName;

/**
 * -----------------------------------------------
 * <p>
 * desc: Receive cloud service response data packet
 *
 */
public class BaseResponse<T> {

    /**
     * requestId and msg are typed Object, so any JSON value can map into them; with no concrete
     * target type, Gson turns JSON numbers into Double and JSON objects into maps.
     */
    @SerializedName("requestId")
    private Object requestId;
    @SerializedName("data")
    private T data;
    /**
     * A reply that lacks "success" reads as false, because Gson leaves the primitive at its
     * default.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("code")
    private String code;
    @SerializedName("msg")
    private Object msg;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public Object getMsg() {
        return msg;
    }

    public Object getRequestId() {
        return requestId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setRequestId(Object requestId) {
        this.requestId = requestId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "requestId=" + requestId +
                ", data=" + data +
                ", success=" + success +
                ", code='" + code + '\'' +
                ", msg=" + msg +
                '}';
    }
}
