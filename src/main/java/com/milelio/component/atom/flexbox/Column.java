/*
 * A flexbox component that stacks its children vertically: it reuses the parent's layout with its
 * press and release handling, then sets the node to column direction, visible overflow and start
 * alignment, and turns off child clipping.
 */
package com.milelio.component.atom.flexbox;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaOverflow;
import com.milelio.component.FlexboxPropsParser;
import com.milelio.core.MaxUIContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

public class Column extends MaxUIFlexbox {
    public Column() {
        super();
    }

    public Column(MaxUIContext context) {
        super(context);
    }

    @Override
    public FlexboxLayout createFlexboxLayout() {
        // The parent runs first, so its press and release listeners are already on the layout
        // before the column settings are applied.
        FlexboxLayout layout = super.createFlexboxLayout();

        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setOverflow(YogaOverflow.VISIBLE);
        getNode().setAlignItems(YogaAlign.FLEX_START);

        // Unclipped children match the visible overflow on the node, so content past the bounds is
        // still drawn.
        layout.setClipChildren(false);

        return layout;
    }

    @Override
    public View onCreateView() {
        return createFlexboxLayout();
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return FlexboxPropsParser.class;
    }
}
