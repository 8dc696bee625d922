/*
 * Flexbox layout view that only forwards its context and Yoga node to FlexboxLayout, adding no
 * behavior of its own.
 */
package com.milelio.component;

import android.content.Context;

import com.facebook.yoga.YogaNode;
import com.milelio.layout.FlexboxLayout;

public class FlexLayoutView extends FlexboxLayout {
    public FlexLayoutView(Context context, YogaNode node) {
        super(context, node);
    }
}
