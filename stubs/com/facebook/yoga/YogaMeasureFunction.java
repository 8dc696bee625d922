// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

public interface YogaMeasureFunction {
    /** Returns the size packed by YogaMeasureOutput.make. */
    long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
