/*
 * A concrete FlexboxLayout that adds no behaviour; the constructor passes the context and Yoga
 * node straight to the parent.
 */
package com.milelio.component;

import android.content.Context;

import com.facebook.yoga.YogaNode;
import com.milelio.layout.FlexboxLayout;

public class FlexboxContainer extends FlexboxLayout {

    public FlexboxContainer(Context context, YogaNode node) {
        super(context, node);
    }
}
