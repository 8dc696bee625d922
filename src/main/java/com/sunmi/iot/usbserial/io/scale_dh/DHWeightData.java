/*
 * Turns one text line from the scale into a reading by matching a signed decimal and an optional
 * unit at the end of the trimmed line. The line must not be null, because it is trimmed before
 * matching.
 */
package com.sunmi.iot.usbserial.io.scale_dh;

/**
 * One weight reading: net weight in grams and its unit (0 g, 1 kg, as the scale reports it).
 */
public class DHWeightData {
    public int net;
    public int unit;

    /**
     * Parses a weight line such as "ST,NT,+  1.234kg" or "-0.050 kg": the last signed decimal is
     * the weight and the letters after it the unit; null when the line holds no weight.
     */
    public static DHWeightData parse(String line) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("([+-]?)\\s*(\\d+(?:\\.\\d+)?)\\s*(kg|g)?\\s*$", java.util.regex.Pattern.CASE_INSENSITIVE)
                .matcher(line.trim());
        if (!m.find()) {
            return null;
        }
        DHWeightData data = new DHWeightData();
        // A line with no unit letters is read as kilograms, so "1.5" gives net 1500 and unit 1,
        // while "50 g" gives net 50 and unit 0.
        boolean kg = m.group(3) == null || m.group(3).equalsIgnoreCase("kg");
        double value = Double.parseDouble(m.group(2)) * (kg ? 1000 : 1);
        // The value is rounded to the nearest whole gram after the kg scaling, so "-0.050 kg"
        // becomes -50.
        data.net = (int) Math.round("-".equals(m.group(1)) ? -value : value);
        data.unit = kg ? 1 : 0;
        return data;
    }
}
