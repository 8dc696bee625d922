/*
 * Applies grid item props after the base parser has run. The "span" prop sets the item's width as
 * a share of a twelve-column row, and background colors go to the item's inner flexbox.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.gridLayout.GridItem;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

public class GridItemPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerProp(Component component, String property, Object value) {
        super.handlerProp(component, property, value);
        GridItem gridItem = ((GridItem) component);
        if ("span".equals(property)) {
            if (value instanceof String) {
                // Span over 12, times 100, gives a percent: "3" yields 25 and "12" yields 100.
                // Non-string spans are ignored.
                gridItem.setWidthPercent((float) (Double.parseDouble((String) value) / 12) * 100);
            }
        }
    }

    @Override
    public void handlerStyle(Component component, String property, Object value) {
        super.handlerStyle(component, property, value);
    }

    /**
     * Does not call super, so the color is set only on the inner flexbox.
     */
    @Override
    public void setBackgroundColor(Component<? extends View> component, String property, Object value) {
        GridItem gridItem = (GridItem)component;
        gridItem.flexbox.setBackgroundColorObject(value);
    }
}
