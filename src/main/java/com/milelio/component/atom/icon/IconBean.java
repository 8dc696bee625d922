/*
 * Holds an icon map of string keys to string values, read through its getter.
 */
package com.milelio.component.atom.icon;

import java.util.Map;

public class IconBean {
    private Map<String, String> icon;

    public Map<String, String> getIcon() {
        return icon;
    }
}
