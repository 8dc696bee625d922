/*
 * Draws one step of a steps indicator: a dot with a line on each side, plus a centered column of
 * title and description text. The orientation given at construction is fixed. Vertical puts the
 * dot beside the text in a row; any other value puts it above the text in a column. The colors
 * array is state the parent writes into, and applyColors pushes it to the dot paints and both text
 * views.
 */
package com.milelio.component.dsl.steps;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;
import com.milelio.component.DotIndicatorView;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

public class StepsItem extends ComponentLayout {

    // Position of this item relative to the current step
    protected static final int POSITION_MID = 1;
    protected static final int POSITION_END = 2;
    protected static final int POSITION_OUT = 3;

    /**
     * Set by the parent to POSITION_MID, POSITION_END or POSITION_OUT.
     */
    public int position;

    public final String orientation;

    public DotIndicatorView dotView;
    public MaxUIFlexbox contentBox;
    public MaxUIText titleText, descriptionText;
    public YogaNode dotNode;
    /**
     * Null unless the parent copies a String status from the item's data.
     */
    public String status;

    public int errorColor = Color.parseColor("#D44B45");
    public int activeColor = Color.parseColor("#FF6000");
    public int waitColor = Color.parseColor("#A4A6AA");

    public boolean first = false;
    public boolean last = false;
    /**
     * Index 0 is the leading line, 1 the dot and text, 2 the trailing line; it starts from
     * waitColor because that field is initialized before this one.
     */
    public final int[] colors = new int[]{waitColor, waitColor, waitColor};


    public StepsItem(MaxUIContext context, String orientation) {
        super(context);
        this.orientation = orientation;
        // Runs after orientation is assigned, since setupViews switches on it and a null
        // orientation would throw.
        setupViews();
    }

    @Override
    public View onCreateView() {
        return new FlexboxLayout(getAndroidContext(), getNode());
    }

    public final void setupViews() {
        dotView = new DotIndicatorView(getAndroidContext());
        // Dot size 16 and stroke width 4 are adaptive-screen units converted to pixels for the dot
        // view.
        dotView.setDotSize(MaxUIDensityHelper.scale2px(getDisplay(),MaxUIDensityHelper.cal4AdaptScreen(16)));
        dotView.setStrokeWidth(MaxUIDensityHelper.scale2px(getDisplay(),MaxUIDensityHelper.cal4AdaptScreen(4)));
        dotNode = WebNodeFactory.create();

        titleText = new MaxUIText(getMaxUIContext());
        descriptionText = new MaxUIText(getMaxUIContext());
        titleText.setFontSize(Float.valueOf(MaxUIDensityHelper.cal4AdaptScreen(28)));
        descriptionText.setFontSize(Float.valueOf(MaxUIDensityHelper.cal4AdaptScreen(24)));
        contentBox = new MaxUIFlexbox(getMaxUIContext());
        contentBox.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        contentBox.getNode().setAlignItems(YogaAlign.CENTER);
        contentBox.add(titleText);
        contentBox.add(descriptionText);

        getNode().setAlignItems(YogaAlign.CENTER);

        // The dot's node is added before the content box, so the dot comes first in either
        // direction.
        ViewNode dotViewNode = new ViewNode(dotView, dotNode);
        ((FlexboxLayout) getView()).addViewNode(dotViewNode);
        ((FlexboxLayout) getView()).addViewNode(contentBox.getViewNode());

        switch (orientation) {
            case "vertical": {
                getNode().setFlexDirection(YogaFlexDirection.ROW);

                contentBox.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(10));
                contentBox.setMarginTop(0);
                contentBox.setWidthAuto();
                // In vertical steps the dot fills a 40-unit-wide column spanning the item's full
                // height, with the text 10 units to its right.
                dotNode.setWidth(MaxUIDensityHelper.cal4AdaptScreen(40));
                dotNode.setHeightPercent(100);
                dotView.setDirection("vertical");
                break;
            }
            case "horizontal":
            default: {
                getNode().setFlexDirection(YogaFlexDirection.COLUMN);

                contentBox.setMarginLeft(0);
                contentBox.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(10));
                contentBox.setWidthPercent(100);
                // Otherwise the dot fills a 40-unit-high band across the full width, with the text
                // 10 units below.
                dotNode.setWidthPercent(100);
                dotNode.setHeight(MaxUIDensityHelper.cal4AdaptScreen(40));
                dotView.setDirection("horizontal");
                break;
            }
        }
    }

    /**
     * Colors only the leading line from the previous step's status: finish gives active, error
     * gives error, wait and process give wait. A null or empty status returns without repainting,
     * while an unrecognised one repaints unchanged colors.
     */
    void applyBeforeNodeColor(String status) {

        if (TextUtils.isEmpty(status)) return;
        switch (status) {
            case "finish":
                colors[0] = activeColor;
                break;
            case "error":
                colors[0] = errorColor;
                break;
            case "wait":
            case "process":
                colors[0] = waitColor;
                break;
        }
        applyColors();
    }

    /**
     * 作用颜色
     */
    public final void applyColors() {
        //首尾特殊处理
        if (first) {
            // Transparent is written into colors itself, so later calls keep the line hidden; the
            // first item has no leading line, and otherwise the last has no trailing line.
            this.colors[0] = Color.TRANSPARENT;
        } else if (last) {
            this.colors[2] = Color.TRANSPARENT;
        }
        dotView.firstLinePaint.setColor(this.colors[0]);
        dotView.dotPaint.setColor(this.colors[1]);
        dotView.secondLinePaint.setColor(this.colors[2]);
        // Requests a redraw so the dot view shows the new paint colors.
        dotView.postInvalidate();

        // Both texts share the dot color.
        titleText.textView.setTextColor(this.colors[1]);
        descriptionText.textView.setTextColor(this.colors[1]);
    }

}
