/*
 * Pairs a message with the function to call back; both stay null until set, and the class does
 * nothing else with them.
 */
package com.sunmi.android.elephant.secr.model;

import com.whl.quickjs.wrapper.JSFunction;

/**
 * A send queued while the link is still connecting: the text and the JS callback for its result.
 */
public class SendModel {
    private String msg;
    private JSFunction function;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSFunction getFunction() {
        return function;
    }

    public void setFunction(JSFunction function) {
        this.function = function;
    }
}
