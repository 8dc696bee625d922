/*
 * Holds the icon, title and key of one tab bar entry, filled by setters, by the three-argument
 * constructor or from a map.
 */
package com.milelio.component.tabbar;

import java.util.Map;

public class TabBarData {
    private String icon;
    private String title;
    private String key;

    public TabBarData() {
    }

    public String getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TabBarData(String icon, String title, String key) {
        this.icon = icon;
        this.title = title;
        this.key = key;
    }

    /**
     * String.valueOf turns a missing or null entry into the text "null", not a null reference, so
     * a map without "key" gives the key "null".
     */
    public TabBarData(Map<String, Object> jsonObj) {
        this.icon = String.valueOf(jsonObj.get("icon"));
        this.title = String.valueOf(jsonObj.get("title"));
        this.key = String.valueOf(jsonObj.get("key"));
    }
}
