/*
 * Parses an integer leniently, turning every failure into 0.
 */
package com.sunmi.iot.core.tools;

public class CommonTool {

    /**
     * 0 for an empty or non-numeric text.
     */
    public static int parseInt(String value) {
        try {
            // The trim lets " 42 " parse as 42. A null value throws inside the try and also yields
            // 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
