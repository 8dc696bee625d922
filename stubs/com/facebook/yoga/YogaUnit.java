// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

public enum YogaUnit {
    UNDEFINED, POINT, PERCENT, AUTO
}
