/*
 * A FlexboxLayout subtype that addViewNode does not measure as a leaf view.
 */
package com.milelio.layout;

import android.content.Context;

import com.facebook.yoga.YogaNode;

public class ScrollFrameLayout extends FlexboxLayout {

    public ScrollFrameLayout(Context context, YogaNode node) {
        super(context, node);
    }
}
