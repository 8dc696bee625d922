/*
 * Serializable holder for a worker id, an extremity identifier and an extremity finger string. It
 * has only plain getters and setters, with no checks, so any field may be null until it is set.
 */
package com.milelio.shad.core.engine;

import java.io.Serializable;

/**
 * 存在jsfunction方法的worker信息
 */
public class ExtremityInfo implements Serializable {

    /**
     * model worker id
     */
    private Integer workerId;
    /**
     * model extremity identifier
     */
    private Integer extremityIdentifier;
    /**
     * current worker with the re-function
     */
    private String extremityFinger;

    public Integer getWorkerId() {
        return workerId;
    }

    public void setWorkerId(Integer workerId) {
        this.workerId = workerId;
    }

    public Integer getExtremityIdentifier() {
        return extremityIdentifier;
    }

    public void setExtremityIdentifier(Integer extremityIdentifier) {
        this.extremityIdentifier = extremityIdentifier;
    }

    public String getExtremityFinger() {
        return extremityFinger;
    }

    public void setExtremityFinger(String extremityFinger) {
        this.extremityFinger = extremityFinger;
    }
}
