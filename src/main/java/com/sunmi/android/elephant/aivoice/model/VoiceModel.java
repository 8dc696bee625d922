/*
 * A mutable bean without validation. Nothing here chooses between file and text when both are set.
 */
package com.sunmi.android.elephant.aivoice.model;

/**
 * One play request: a local or asset file, or a text to synthesise with its voice settings.
 */
public class VoiceModel {
    private String file;
    private String text;
    /**
     * This voice name is used when a text request does not set one.
     */
    private String vcn = "xiaoyan";
    /**
     * language defaults to 1, and nothing here limits it to a set of values.
     */
    private int language = 1;
    /**
     * Pitch, volume and speed all default to 50, and no setter clamps them to a range.
     */
    private int pitch = 50;
    private int volume = 50;
    private int speed = 50;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVcn() {
        return vcn;
    }

    public void setVcn(String vcn) {
        this.vcn = vcn;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
