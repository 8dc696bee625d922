/*
 * Holds one ECR listener registration: a page code, the script function, the isByte and isMix
 * parsing flags, and a function code. It is plain state with getters and setters and no behaviour
 * of its own.
 */
package com.sunmi.android.elephant.secr.model;

import com.whl.quickjs.wrapper.JSFunction;

public class RegisterModel {
    private int pageCode;
    private JSFunction function;
    private boolean isByte;
    private boolean isMix;
    private int functionCode;

    public int getPageCode() {
        return pageCode;
    }

    public void setPageCode(int pageCode) {
        this.pageCode = pageCode;
    }

    public JSFunction getFunction() {
        return function;
    }

    public void setFunction(JSFunction function) {
        this.function = function;
    }

    /**
     * The two flags have differently named accessors, getIsByte/setIsByte and isMix/setMix, so
     * callers must use these exact names.
     */
    public boolean getIsByte() {
        return isByte;
    }

    public void setIsByte(boolean isByte) {
        this.isByte = isByte;
    }

    public boolean isMix() {
        return isMix;
    }

    public void setMix(boolean mix) {
        isMix = mix;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }
}
