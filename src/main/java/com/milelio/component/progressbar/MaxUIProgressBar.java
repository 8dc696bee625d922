/*
 * Shows a horizontal Android progress bar inside a flex container built on this component's own
 * layout node. The bar gets its own Yoga node sized to 100% width and height, so it fills whatever
 * size the container is given. Props are read through ProgressBarPropsParser.
 */
package com.milelio.component.progressbar;

import android.view.View;
import android.widget.ProgressBar;

import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaNodeFactory;
import com.milelio.component.ProgressBarPropsParser;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.ViewNode;

public class MaxUIProgressBar extends Component {

    public ProgressBar progressBar;
    public YogaNode barNode;

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ProgressBarPropsParser.class;
    }

    @Override
    public View onCreateView() {
        // The default height goes on the component's node before the container is built, because
        // the container wraps this same node.
        this.getNode().setHeight(5);//默认高度

        FlexboxLayout progressBarContainer = new FlexboxLayout(getAndroidContext(), getNode());
        progressBar = new ProgressBar(this.getAndroidContext(), null, android.R.attr.progressBarStyleHorizontal);
        // A separate node for the bar, so its percent sizes are taken relative to the container
        // rather than to the component.
        barNode = YogaNodeFactory.create();
        barNode.setWidthPercent(100);
        barNode.setHeightPercent(100);

        progressBarContainer.addViewNode(new ViewNode(progressBar, barNode));
        return progressBarContainer;
    }

}
