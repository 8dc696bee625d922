// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

public enum YogaAlign {
    AUTO, FLEX_START, CENTER, FLEX_END, STRETCH, BASELINE, SPACE_BETWEEN, SPACE_AROUND
}
