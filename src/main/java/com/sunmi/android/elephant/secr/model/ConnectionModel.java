/*
 * Mutable holder of one connection's settings, set and read through accessors with no checks
 * between fields.
 */
package com.sunmi.android.elephant.secr.model;

import com.whl.quickjs.wrapper.JSFunction;

/**
 * One connect request from a page: link mode and its settings, and the JS callback told of the link state.
 */
public class ConnectionModel {
    private String mode;
    private String type;
    /**
     * Numeric settings are boxed Integer, so an unset value stays null rather than 0; readers must
     * check for null before unboxing.
     */
    private Integer rate;
    private Integer bits;
    private Integer parity;
    private Integer stopBits;
    private JSFunction callback;
    /**
     * address and port sit beside the serial fields above; this class does not tie either group to
     * a particular mode.
     */
    private String address;
    private Integer port;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public Integer getBits() {
        return bits;
    }

    public void setBits(Integer bits) {
        this.bits = bits;
    }

    public Integer getParity() {
        return parity;
    }

    public void setParity(Integer parity) {
        this.parity = parity;
    }

    public Integer getStopBits() {
        return stopBits;
    }

    public void setStopBits(Integer stopBits) {
        this.stopBits = stopBits;
    }

    public JSFunction getCallback() {
        return callback;
    }

    public void setCallback(JSFunction callback) {
        this.callback = callback;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
