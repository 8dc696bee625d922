/*
 * Wraps a DividerView as a component and turns loosely typed line props into calls on it.
 */
package com.milelio.component.divider;

import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.DividerView;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;

/**
 * Line primitive backed by a DividerView; setters cast getView() to DividerView, so the view must come
 * from onCreateView.
 */
public class MaxUILine extends Component {

    public MaxUILine() {}

    public MaxUILine(MaxUIContext context) {
        super(context);
    }

    /**
     * Any string other than "dashed" (in any case) becomes "solid"; non-string values, including
     * null, leave the line type unchanged.
     */
    public void setLineStyle(Object lineStyle) {
        if (lineStyle instanceof String) {
            if ("dashed".equalsIgnoreCase((String) lineStyle)) {
                ((DividerView) getView()).setLineType("dashed");
            } else {
                ((DividerView) getView()).setLineType("solid");
            }
        }
    }

    /**
     * An Integer is used directly as a color int, and a String is converted by ViewUtils.getColor;
     * any other type, including null, is ignored.
     */
    public void setLineColor(Object lineColor) {
        if (lineColor instanceof Integer) {
            ((DividerView) getView()).setColor((Integer) lineColor);
        } else if (lineColor instanceof String) {
            ((DividerView) getView()).setColor(ViewUtils.getColor((String) lineColor));
        }
    }

    @Override
    public View onCreateView() {
        return new DividerView(getAndroidContext());
    }
}
