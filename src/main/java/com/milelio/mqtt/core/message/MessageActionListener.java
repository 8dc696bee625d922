/*
 * Callback receiving the untyped content of a platform message for one action.
 */
package com.milelio.mqtt.core.message;

public interface MessageActionListener {
    void onActionArrived(Object content);
}
