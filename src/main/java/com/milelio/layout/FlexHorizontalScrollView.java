/*
 * Adds no behaviour to the platform HorizontalScrollView: both constructors pass straight to it,
 * so its own type is what other code can test for.
 */
package com.milelio.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal scroller that hosts a FlexboxLayout; FlexboxLayout lays its content out with an auto
 * height and width when its parent is one of these.
 */
public class FlexHorizontalScrollView extends android.widget.HorizontalScrollView {

    public FlexHorizontalScrollView(Context context) {
        super(context);
    }

    public FlexHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
