/*
 * Target that MaxPlatformMsgManager forwards and replays per-action listener registrations into.
 */
package com.milelio.mqtt.core.message;

public interface IPlatformMessageClient {

    void addListener(String action, MessageActionListener listener);

    void removeListener(String action, MessageActionListener listener);
}
