// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

public enum YogaJustify {
    FLEX_START, CENTER, FLEX_END, SPACE_BETWEEN, SPACE_AROUND, SPACE_EVENLY
}
