/*
 * Adds no behaviour to the platform class of the same simple name, so code that uses both must
 * name the platform one in full, as the extends clause does.
 */
package com.milelio.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal scroller that hosts a FlexboxLayout; FlexboxLayout lays its content out with an auto
 * height and width when its parent is one of these.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
