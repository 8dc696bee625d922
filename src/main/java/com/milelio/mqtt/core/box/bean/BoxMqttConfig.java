/*
 * Gson fills both fields from the username and password keys; toString prints only the username,
 * so the password does not appear in the object's text.
 */
package com.milelio.mqtt.core.box.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Broker login of the box, part of BoxConfig.
 */
public class BoxMqttConfig {

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "{username='" + username + "'}";
    }
}
