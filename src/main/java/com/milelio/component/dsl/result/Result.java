/*
 * Builds a centred result panel: a square icon above a bold title and a lighter description,
 * stacked in a full-width column that clips overflow. The icon is a plain ImageView given its own
 * Yoga node, while the texts are MaxUIText components whose view nodes are appended after it. The
 * public fields keep references to all three, and props are handled by ResultPropsParser.
 */
package com.milelio.component.dsl.result;

import android.view.View;
import android.widget.ImageView;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaOverflow;
import com.milelio.component.ResultPropsParser;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

public class Result extends Component {
    public MaxUIText titleText;
    public MaxUIText descriptionText;
    public ImageView iconView;

    @Override
    public View onCreateView() {
        FlexboxLayout view = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setWidthPercent(100);
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setJustifyContent(YogaJustify.CENTER);
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setOverflow(YogaOverflow.HIDDEN);

        this.iconView = new ImageView(getAndroidContext());
        YogaNode iconNode = WebNodeFactory.create();
        // The icon side is 144 design units, adapted to the screen with cal4AdaptScreen and then
        // converted with scale2px for this display; the same length sets width and height.
        float iconSize = MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(144));
        iconNode.setWidth(iconSize);
        iconNode.setHeight(iconSize);

        view.addViewNode(new ViewNode(this.iconView, iconNode));

        this.titleText = new MaxUIText(getMaxUIContext());
        // Text sizes and margins are adapted with cal4AdaptScreen only, unlike the icon, which
        // also goes through scale2px.
        this.titleText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(36));
        this.titleText.setFontWeight("bold");
        this.titleText.setTextColor("#262626");
        // Title and description are each capped at two lines.
        this.titleText.setMaxLines(2);
        this.titleText.setMarginVertical(MaxUIDensityHelper.cal4AdaptScreen(10));

        this.descriptionText = new MaxUIText(getMaxUIContext());
        this.descriptionText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));
        this.descriptionText.setTextColor("#8c8c8c");
        this.descriptionText.setMaxLines(2);
        this.descriptionText.setMarginVertical(MaxUIDensityHelper.cal4AdaptScreen(6));

        // Append order fixes the column order: icon, title, description.
        view.addViewNode(this.titleText.getViewNode());
        view.addViewNode(this.descriptionText.getViewNode());

        return view;
    }


    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ResultPropsParser.class;
    }
}
