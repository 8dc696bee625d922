/*
 * Lays out a steps indicator as a flex row or column of StepsItem children built from a list of
 * maps. scheduleRebuild debounces changes by reposting one runnable 10 ms later, so a burst of
 * updates causes one rebuild. rebuildSteps discards all children and recreates one item per map.
 * It colors each item by its index relative to stepCount, then by its own status, and sizes it
 * from this layout's current size. A final pass colors each item's leading line from the previous
 * item's status.
 */
package com.milelio.component.dsl.steps;

import android.text.TextUtils;
import android.view.View;

import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.StepsPropsParser;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Steps extends ComponentLayout {
    /**
     * Created once and reused, so removeCallbacks can cancel a rebuild that is still pending.
     */
    public Runnable refreshTask;
    /**
     * 1-based index of the current step; rebuildSteps compares each item index against stepCount -
     * 1.
     */
    public int stepCount;
    /**
     * Filled in the same order as items, so index i here matches items.get(i).
     */
    public final List<StepsItem> itemViews = new ArrayList<>();
    public List<Map> items;
    public String orientation;

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return StepsPropsParser.class;
    }

    @Override
    public View onCreateView() {
        this.getNode().setWidthPercent(100f);
        return new FlexboxLayout(getAndroidContext(), this.getNode());
    }

    @Override
    public void add(Component child, int index) {
        super.add(child, index);
        ((FlexboxLayout) getView()).addViewNode(child.getViewNode(), index);
    }

    public final void scheduleRebuild() {
        // This guard gives rebuildSteps a non-null orientation and at least one item.
        if (orientation == null || items == null || items.isEmpty()) {
            return;
        }
        if (refreshTask == null) {
            refreshTask = this::rebuildSteps;
        }
        ((FlexboxLayout) getView()).removeCallbacks(refreshTask);
        ((FlexboxLayout) getView()).postDelayed(refreshTask, 10);
    }

    public final void rebuildSteps() {
        itemViews.clear();
        removeAll();

        // orientation must be non-null since a switch on a null String throws; any value other
        // than vertical lays out as a row.
        switch (orientation) {
            case "vertical":
                getNode().setFlexDirection(YogaFlexDirection.COLUMN);
                break;
            case "horizontal":
            default:
                getNode().setFlexDirection(YogaFlexDirection.ROW);
                break;
        }

        // Each item gets an equal share of the current layout size, e.g. 600 px wide with 3 items
        // gives 200 px each before px2scale converts it.
        float itemWidth = getLayoutWidth() / items.size();
        float itemHeight = getLayoutHeight() / items.size();

        for (int i = 0; i < items.size(); i++) {
            StepsItem stepsItem = new StepsItem(getMaxUIContext(), orientation);
            Map data = items.get(i);
            if (data.containsKey("title")) {
                stepsItem.titleText.setValue(data.get("title"));
            } else {
                stepsItem.titleText.setValue("");
            }
            if (data.containsKey("description")) {
                stepsItem.descriptionText.setValue(data.get("description"));
            } else {
                stepsItem.descriptionText.setValue("");
            }
            // Only a String status is copied; otherwise status stays null and only position-based
            // colors apply.
            if (data.containsKey("status") && data.get("status") instanceof String) {
                stepsItem.status = (String) data.get("status");
            }

            int size = items.size();
            int stepCount = this.stepCount;

            stepsItem.first = i == 0;
            stepsItem.last = i == size - 1;
            // With stepCount 2 and four items, index 0 is mid, index 1 is end and indexes 2 and 3
            // are out.
            if (i == stepCount - 1) {
                stepsItem.position = StepsItem.POSITION_END;
            } else if (i < stepCount - 1) {
                stepsItem.position = StepsItem.POSITION_MID;
            } else {
                stepsItem.position = StepsItem.POSITION_OUT;
            }

            // colors holds leading line, dot with text, and trailing line; the end item keeps its
            // trailing line in the wait color.
            switch (stepsItem.position){
                case StepsItem.POSITION_OUT:{
                    stepsItem.colors[0]=stepsItem.waitColor;
                    stepsItem.colors[1]=stepsItem.waitColor;
                    stepsItem.colors[2]=stepsItem.waitColor;
                    break;
                }
                case StepsItem.POSITION_MID:{
                    stepsItem.colors[0]=stepsItem.activeColor;
                    stepsItem.colors[1]=stepsItem.activeColor;
                    stepsItem.colors[2]=stepsItem.activeColor;
                    break;
                }
                case StepsItem.POSITION_END:{
                    stepsItem.colors[0]=stepsItem.activeColor;
                    stepsItem.colors[1]=stepsItem.activeColor;
                    stepsItem.colors[2]=stepsItem.waitColor;
                    break;
                }
            }
            stepsItem.applyColors();

            String status = stepsItem.status;
            if (!TextUtils.isEmpty(status)) {
                // A recognised status overrides the dot and trailing line set by position but not
                // the leading line; an unknown status leaves the colors unchanged yet they are
                // applied again.
                switch (status) {
                    case "finish":
                        stepsItem.colors[1]=stepsItem.activeColor;
                        stepsItem.colors[2]=stepsItem.activeColor;
                        break;
                    case "error":
                        stepsItem.colors[1]=stepsItem.errorColor;
                        stepsItem.colors[2]=stepsItem.errorColor;
                        break;
                    case "wait":
                        stepsItem.colors[1] = stepsItem.waitColor;
                        stepsItem.colors[2] = stepsItem.waitColor;
                        break;
                    case "process":
                        stepsItem.colors[1] = stepsItem.activeColor;
                        stepsItem.colors[2] = stepsItem.waitColor;
                        break;
                }
                stepsItem.applyColors();
            }

            if ("horizontal".equals(orientation)) {
                stepsItem.setWidth(MaxUIDensityHelper.px2scale(getDisplay(), itemWidth));
                stepsItem.setHeightAuto();
            } else {
                stepsItem.setWidthAuto();
                // Before the first layout the height can be 0, so a fixed adaptive height of 270
                // is used instead.
                if (itemHeight > 0) {
                    stepsItem.setHeight(MaxUIDensityHelper.px2scale(getDisplay(), itemHeight));
                } else {
                    stepsItem.setHeight(MaxUIDensityHelper.cal4AdaptScreen(270));
                }
            }
            add(stepsItem);
            itemViews.add(stepsItem);
        }

        // Runs after all items exist so each item from the second on takes its leading line color
        // from its predecessor's status.
        for (int i = 0; i < items.size() - 1; i++) {
            itemViews.get(i + 1).applyBeforeNodeColor(itemViews.get(i).status);
        }
    }

    @Override
    public void removeAll() {
        super.removeAll();
        ((FlexboxLayout) getView()).removeAllViews();
    }
}
