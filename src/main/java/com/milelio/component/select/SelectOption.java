/*
 * Builds an option in one of two ways: from a single string used as both label and value, or from
 * the "label" and "value" entries of a map converted to text. toMap turns it back into that
 * two-key form.
 */
package com.milelio.component.select;

import com.milelio.component.ValueConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * One option of a select or a picker column: the label shown and the value reported.
 */
public class SelectOption {
    public String label;
    public String value;

    public SelectOption(String value) {
        this.label = value;
        this.value = value;
    }

    public SelectOption(Map data) {
        this.label = ValueConverter.toText(data.get("label"));
        this.value = ValueConverter.toText(data.get("value"));
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builds a new map on each call, so callers can change the map without affecting the option.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("label", label);
        map.put("value", value);
        return map;
    }
}
