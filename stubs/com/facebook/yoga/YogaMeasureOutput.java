// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

public class YogaMeasureOutput {
    /** Packs the width into the high and the height into the low 32 bits, as float bits. */
    public static long make(float width, float height) {
        return ((long) Float.floatToRawIntBits(width)) << 32 | (Float.floatToRawIntBits(height) & 0xFFFFFFFFL);
    }
}
