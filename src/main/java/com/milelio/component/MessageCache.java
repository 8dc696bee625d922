/*
 * A process-wide list of message strings, reached through a singleton that is created on the first
 * call to getInstance; null messages are not added.
 */
package com.milelio.component;

import java.util.ArrayList;
import java.util.List;

public class MessageCache {

    public List<String> messages = new ArrayList<>();

    public static MessageCache instance;

    public static MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }

        return instance;
    }

    public void addMessage(String message) {
        if (message != null) {
            messages.add(message);
        }
    }
}
