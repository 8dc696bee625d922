/*
 * A FlexboxLayout subclass that just forwards its Android context and Yoga node to the superclass.
 */
package com.milelio.component;

import android.content.Context;

import com.facebook.yoga.YogaNode;
import com.milelio.layout.FlexboxLayout;

public class FlexboxWrapper extends FlexboxLayout {

    public FlexboxWrapper(Context context, YogaNode node) {
        super(context, node);
    }
}
