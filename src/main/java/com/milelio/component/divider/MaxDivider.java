/*
 * Draws a divider as a flexbox container that holds one line component, whose orientation, color
 * and thickness come from props. onCreateView builds the container with a transparent solid line
 * that fills it, a horizontal row layout, full width and height 2. applyStyle passes styleValue
 * and extraValue to the width and height handlers, then sets the flex direction and line
 * orientation from horizontal. It picks the line color from color, else backgroundColor, else a
 * fixed gray, and sets the thickness from strokeWidth or from the container's measured size.
 * scheduleUpdate coalesces calls to applyStyle by posting it 10 ms later on the view.
 */
package com.milelio.component.divider;

import android.graphics.Color;
import android.view.View;

import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.DividerHeightHandler;
import com.milelio.component.DividerPropsParser;
import com.milelio.component.DividerView;
import com.milelio.component.DividerWidthHandler;
import com.milelio.core.Component;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

public class MaxDivider extends Component {
    public MaxUILine line;
    public Integer strokeWidth;
    public Integer color = null;
    public Integer backgroundColor = null;
    public boolean horizontal = true;
    //当 style下设置 width 和 height 时， 会通过该字段 在外层View下设置，但是延迟才生效，需要进行处理
    public Object styleValue;
    public Object extraValue;

    /**
     * Kept as one Runnable instance so removeCallbacks in scheduleUpdate can find and cancel a
     * pending run.
     */
    public final Runnable updateTask = this::applyStyle;

    /**
     * Takes the thickness from the laid-out container, so it gives a real value only after
     * measurement: a horizontal divider uses its height, a vertical one its width.
     */
    private void updateStrokeWidth() {
        if (horizontal) {
            ((DividerView) line.getView()).setStrokeWidth(getView().getHeight());
        } else {
            ((DividerView) line.getView()).setStrokeWidth(getView().getWidth());
        }
    }

    public final void scheduleUpdate() {
        // Removing before posting means several prop changes within 10 ms produce a single
        // applyStyle run.
        getView().removeCallbacks(updateTask);
        getView().postDelayed(updateTask, 10);
    }

    public final void applyStyle() {
        MaxStyleParser.setSyntaxSugarValue(styleValue, new DividerWidthHandler(this));
        MaxStyleParser.setSyntaxSugarValue(extraValue, new DividerHeightHandler(this));

        if (horizontal) {
            getNode().setFlexDirection(YogaFlexDirection.ROW);
            ((DividerView) line.getView()).setHorizontal(true);
        } else {
            getNode().setFlexDirection(YogaFlexDirection.COLUMN);
            ((DividerView) line.getView()).setHorizontal(false);
        }

        // color takes precedence; backgroundColor alone also paints the container background, and
        // with neither set the line gets the default gray.
        if (color != null) {
            line.setLineColor(color);
        } else if (backgroundColor != null){
            line.setLineColor(backgroundColor);
            setBackgroundColor(backgroundColor.intValue());
        } else {
            line.setLineColor(Color.parseColor("#E4E4E5"));
        }

        if (strokeWidth != null) {
            ((DividerView) line.getView()).setStrokeWidth(strokeWidth.intValue());
        } else {
            // Fallback: After the size is determined, perform the update again:
            getView().post(this::updateStrokeWidth);
        }
    }

    @Override
    public View onCreateView() {
        // Clears values from a previous view so applyStyle falls back to its defaults until props
        // arrive.
        strokeWidth = null;
        color = null;
        FlexboxLayout view = new FlexboxLayout(getAndroidContext(), getNode());

        // 默认为 horizontal
        horizontal = true;
        getNode().setFlexDirection(YogaFlexDirection.ROW);

        line = new MaxUILine(getMaxUIContext());
        line.setLineStyle("solid");
        line.setLineColor(Color.TRANSPARENT);
        line.setFlex(1);
        view.addViewNode(line.getViewNode());

        // The default 100% width and height 2 match the default horizontal orientation.
        setWidthPercent(100);
        setHeightValue(2);
        return view;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return DividerPropsParser.class;
    }
}
