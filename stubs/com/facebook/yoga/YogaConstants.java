// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

public class YogaConstants {
    public static final float UNDEFINED = Float.NaN;
}
