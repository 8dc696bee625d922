// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

public class YogaValue {
    public final float value;
    public final YogaUnit unit;

    public YogaValue(float value, YogaUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public String toString() {
        switch (unit) {
            case POINT:
                return Float.toString(value);
            case PERCENT:
                return value + "%";
            case AUTO:
                return "auto";
            default:
                return "undefined";
        }
    }
}
