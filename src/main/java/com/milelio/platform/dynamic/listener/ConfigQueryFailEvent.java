/*
 * A plain bean carrying the hosts that were tried and a message. toString prints both, with the
 * list through its own toString, and shows null for a field never set.
 */
package com.milelio.platform.dynamic.listener;

import java.util.List;

/**
 * Sent to listeners when the main domain and every backup domain failed to answer.
 */
public class ConfigQueryFailEvent {

    private List<String> hosts;

    private String message;

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ConfigQueryFailEvent{" +
                "hosts=" + hosts +
                ", message='" + message + '\'' +
                '}';
    }
}
