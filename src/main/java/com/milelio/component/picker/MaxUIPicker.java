/*
 * Lays out one wheel per option column side by side over a grey band that marks the selected row,
 * and moves wheels to wanted values. columns holds the options and wheels the matching
 * MaxUIWheelView2D views. When the column count changes, setColumns rebuilds every wheel on the
 * main thread; otherwise it pushes only the changed columns into existing wheels.
 * applySelectedValues moves each wheel to the option whose value matches selectedValues, and
 * getSelectedIndexes and getSelectedOptions read the positions back. onCreateView must run first,
 * since it creates the band and the wheel container.
 */
package com.milelio.component.picker;

import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.PickerPropsParser;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.picker.view.MaxUIWheelView2D;
import com.milelio.component.select.SelectOption;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxUIPicker extends ComponentLayout implements MaxUIWheelView2D.PickerCallback {

    /**
     * Index-aligned with wheels once rebuildWheels has run; setColumns compares both sizes to know
     * whether that still holds.
     */
    public final List<List<SelectOption>> columns = new ArrayList<>(0);
    /**
     * Reused result list, cleared and refilled by each getSelectedIndexes call.
     */
    public final List<Integer> selectedIndexes = new ArrayList<>(0);
    public final List<MaxUIWheelView2D> wheels = new ArrayList<>(0);
    public float textSize;
    public int textColor;
    public int selectedTextColor;
    /**
     * Kept unscaled: itemHeight is converted to pixels for wheel rows, and both values size the
     * band in updateContainerSize.
     */
    public float itemWidth;
    public float itemHeight;
    public MaxUIFlexbox dividerBar;
    public MaxUIFlexbox wheelContainer;
    /**
     * Wanted value per column, matched by position; a shorter list leaves later wheels untouched.
     */
    public List<String> selectedValues;

    public MaxUIPicker() {
    }

    public MaxUIPicker(MaxUIContext maxUIContext) {
        super(maxUIContext);
    }

    public void setColumns(List<List<SelectOption>> overrideOptions) {
        // A null list, a change in column count, or wheels not yet matching the columns forces a
        // full rebuild; it is posted to the main thread, so columns changes at once but the wheels
        // change later.
        if (overrideOptions == null || columns.size() != overrideOptions.size() || columns.size() != wheels.size()) {
            columns.clear();
            if (overrideOptions != null) {
                columns.addAll(overrideOptions);
            }
            ThreadUtils.getMainHandler().post(this::rebuildWheels);
            return;
        }
        // Same count: lists are compared with equals, and only columns that differ get new
        // options, leaving the other wheels alone.
        for (int i = 0; i < columns.size(); i++) {
            List<SelectOption> options = columns.get(i);
            List<SelectOption> overrideOption = overrideOptions.get(i);
            if (options.equals(overrideOption)) {
                continue;
            }
            wheels.get(i).setOptions(overrideOption);
            columns.set(i, overrideOption);
        }
        // Re-aims the wheels at selectedValues, since new options may shift indexes.
        applySelectedValues();
    }

    public final void rebuildWheels() {
        wheelContainer.removeAll();
        wheels.clear();
        if (columns.isEmpty()) {
            // With no columns the container gets a fixed height, so the component keeps its size.
            wheelContainer.setHeight(MaxUIDensityHelper.cal4AdaptScreen(360f, 200f));
            updateContainerSize();
            return;
        }
        wheelContainer.setHeightAuto();
        // 24 units of horizontal padding on each side of every wheel, converted to pixels.
        float deltaWidth = MaxUIDensityHelper.scale2px(getDisplay(), (24f));

        int lineHeightPx = (int) MaxUIDensityHelper.scale2px(getDisplay(), itemHeight);
        for (int i = 0; i < columns.size(); i++) {
            MaxUIWheelView2D wheel = new MaxUIWheelView2D(getMaxUIContext(), i);
            wheel.setFlex(1);
            wheel.setPaddingLeft(deltaWidth);
            wheel.setPaddingRight(deltaWidth);
            wheel.bindPicker(this);
            wheel.getView().setTextSize((int) textSize);
            // Five visible rows, no wrap-around and a fully transparent divider; the grey band
            // marks the selection instead.
            wheel.getView().setItemsVisibleCount(5);
            wheel.getView().setItemHeight(lineHeightPx);
            wheel.getView().setTextColor(textColor);
            wheel.getView().setSelectedTextColor(selectedTextColor);
            wheel.getView().setCyclic(false);
            wheel.getView().setDividerColor(0x00000000);
            wheelContainer.add(wheel);
            wheels.add(wheel);
            wheel.setOptions(columns.get(i));
        }
        updateContainerSize();
        applySelectedValues();
    }


    public OnSelectChangeListener listener;

    /**
     * Returns the shared selectedIndexes list itself, so a caller keeping it sees it change on the
     * next call.
     */
    public List<Integer> getSelectedIndexes() {
        if (columns.isEmpty()) {
            selectedIndexes.clear();
            return selectedIndexes;
        }

        selectedIndexes.clear();

        for (int i = 0; i < wheels.size(); i++) {
            MaxUIWheelView2D wheel = wheels.get(i);
            selectedIndexes.add(wheel.getView().getCurrentIndex());
        }
        return selectedIndexes;
    }

    /**
     * The option each wheel stands on, column by column.
     */
    public List<SelectOption> getSelectedOptions() {
        List<SelectOption> selected = new ArrayList<>(wheels.size());
        List<Integer> indexes = getSelectedIndexes();
        // Stops at the shorter of wheels and columns; an empty or null column yields null rather
        // than an option.
        for (int i = 0; i < indexes.size() && i < columns.size(); i++) {
            List<SelectOption> options = columns.get(i);
            selected.add(options == null || options.isEmpty() ? null : options.get(indexes.get(i)));
        }
        return selected;
    }

    public final void applySelectedValues() {
        // Does nothing unless columns, built wheels and selectedValues are all present.
        if (columns.isEmpty()) {
            return;
        }

        if (wheels.isEmpty()) {
            return;
        }

        if (selectedValues == null || selectedValues.isEmpty()) {
            return;
        }

        for (int i = 0; i < wheels.size(); i++) {
            if (i >= selectedValues.size()) {
                continue;
            }

            MaxUIWheelView2D wheel = wheels.get(i);

            String value = selectedValues.get(i);
            // A null value moves the wheel to its first option.
            if (value == null) {
                wheel.getView().setCurrentIndex(0);
                if (wheel.options == null || wheel.options.isEmpty()) {
                    continue;
                }
                List<SelectOption> wheelOption = wheel.options;
                SelectOption select = wheelOption.get(0);
                continue;
            }

            // Moves to the first option whose value equals the wanted string; with no match the
            // wheel stays where it was.
            for (int j = 0; j < wheel.options.size(); j++) {
                if (value.equals(wheel.options.get(j).getValue())) {
                    wheel.getView().setCurrentIndex(j);
                    SelectOption selectOption = wheel.options.get(j);
                    break;
                }
            }
        }

        // Refreshes the cached index list to the new positions.
        this.getSelectedIndexes();
    }

    public final void updateContainerSize() {
        ((FlexboxLayout) getView()).post(() -> {
            dividerBar.setHeight(itemHeight);
            if (this.getNode().getWidth().unit == YogaUnit.AUTO) {
                dividerBar.setWidth(wheels.size() * itemWidth);
            } else {
                dividerBar.setWidthPercent(100f);
            }
        });
    }

    @Override
    public View onCreateView() {

        textColor = ViewUtils.getColor("#6f6f6f");

        selectedTextColor = 0xFF000000;
        // Text size becomes pixels here, while item sizes stay unscaled until they are used.
        textSize = MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(24f, 14f));

        itemWidth = MaxUIDensityHelper.cal4AdaptScreen(190f, 110f);
        MaxUIDensityHelper.scale2px(getDisplay(), itemWidth);

        itemHeight = MaxUIDensityHelper.cal4AdaptScreen(72f, 40f);
        FlexboxLayout layout = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setAlignContent(YogaAlign.STRETCH);
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setJustifyContent(YogaJustify.CENTER);
        setWidthPercent(100f);

        dividerBar = new MaxUIFlexbox(getMaxUIContext());
        dividerBar.setBackgroundColor("#E4E4E5");
        dividerBar.setWidth(0f);
        dividerBar.setHeight(itemHeight);
        // Absolute position lets the band overlap the wheel container instead of stacking in the
        // column.
        dividerBar.getNode().setPositionType(YogaPositionType.ABSOLUTE);

        wheelContainer = new MaxUIFlexbox(getMaxUIContext());
        wheelContainer.setWidthPercent(100f);
        wheelContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
        wheelContainer.getNode().setAlignItems(YogaAlign.CENTER);
        wheelContainer.getNode().setJustifyContent(YogaJustify.CENTER);

        layout.addViewNode(dividerBar.getViewNode());
        layout.addViewNode(wheelContainer.getViewNode());

        return layout;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return PickerPropsParser.class;
    }

    @Override
    public void removeAll() {
        // Also clears the layout's Android child views, not only the component children.
        super.removeAll();
        ((FlexboxLayout) getView()).removeAllViews();
    }

    /**
     * Callback shape for selection changes, with per-column indexes, values and item maps.
     */
    public interface OnSelectChangeListener {
        void onSelectChanged(List<Integer> selectedIndex, List<String> selectedVal, List<Map<String, String>> selectedItem);
    }
}
