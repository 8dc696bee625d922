/*
 * Builds a checkbox group: a hidden title row (a "*" mark plus a title), a container of checkbox
 * items and a hidden tip row. addItem, refreshItems and the width setters all use the child rows
 * that onCreateView creates. Items are added through addItem and report user toggles back through
 * onItemCheckedChange. That method keeps checkedValues current, pushes the list through two-way
 * binding and notifies changeListener. refreshItems applies the group's styling and state to every
 * item, then scheduleRefresh posts a task that re-syncs each item's checked, partial or unchecked
 * status from checkedValues and partialValues.
 */
package com.milelio.component.checkbox;

import android.os.Handler;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaWrap;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.CheckBoxGroupPropsParser;
import com.milelio.component.CheckChangeListener;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Group of checkbox items with a hidden title row and a hidden tip row, laid out with Yoga.
 */
public class MaxUICheckBoxGroup extends ComponentLayout implements CheckChangeListener {

    public MaxUIText requiredMark;
    public MaxUIText titleText;
    public MaxUIFlexbox optionsContainer;
    public MaxUIFlexbox titleRow;
    /**
     * Null until setVertical first gets a String, so the first call always applies a layout.
     */
    public Boolean vertical = null;

    public final ArrayList<MaxUICheckBoxItem> items = new ArrayList<>();
    /**
     * Values of checked items, compared against MaxUICheckBoxItem.getValue(); the group passes
     * this list itself, not a copy, to binding and to the listener.
     */
    public final ArrayList<String> checkedValues = new ArrayList<>(0);
    public final ArrayList<String> partialValues = new ArrayList<>(0);
    public boolean disabled = false;
    public String checkedColor = "#FF6000";
    public String uncheckedColor = "#FFBB91";
    public Object itemTag = null;
    public String labelStyle = null;
    public String fontStyle = null;
    /**
     * Set by setVertical and applied in refreshItems to every item except the last.
     */
    public float itemMarginBottom = 0;
    public float itemMarginRight = 0;
    /**
     * Per-item props applied in refreshItems: "alignItems" and "width" go to the item, and any
     * other key goes to the label.
     */
    public Map styleProps;
    public Runnable refreshTask;
    public Type valueType;
    public MaxUIFlexbox tipContainer;
    public MaxUIText tipText;

    public OnSelectionChangeListener changeListener;

    /**
     * Reads the "label", "value" and "disabled" keys from data; null or empty data gives an item
     * with no label or value.
     */
    public final void addItem(Map data) {
        MaxUICheckBoxItem item = new MaxUICheckBoxItem(getMaxUIContext());
        if (data != null && !data.isEmpty()) {
            item.label.setTextValue(data.get("label"));
            item.label.pendingValue = data.get("value");
            item.disabled = PatternUtils.parseBoolean(data.get("disabled"));
            // setDisable ORs its argument with item.disabled, so passing the current applied state
            // just applies the item's own flag, e.g. "disabled": "true" disables it.
            item.setDisable(item.disabledApplied);
        }
        // fromUser is false, so this reset neither fires binding nor calls back into the group.
        item.setChecked(false, false);
        item.group = this;
        items.add(item);
        optionsContainer.add(item);
    }

    public final void refreshItems() {
        // With no items the delayed status refresh is not scheduled either.
        if (items.isEmpty()) return;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            MaxUICheckBoxItem item = items.get(i);
            // The item stays disabled when its own flag is set, even if the group is enabled.
            item.setDisable(disabled);
            Map map = this.styleProps;
            if (map != null && !map.isEmpty()) {
                Set<Map.Entry> set = map.entrySet();
                Iterator<Map.Entry> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Only the five listed String values are mapped; other values, or non-String
                    // values, leave the item's alignment unchanged.
                    if ("alignItems".equals(key)) {
                        if (value instanceof String) {
                            String align = (String) value;
                            if ("flex-start".equals(align)) {
                                item.getNode().setAlignItems(YogaAlign.FLEX_START);
                            } else if ("center".equals(align)) {
                                item.getNode().setAlignItems(YogaAlign.CENTER);
                            } else if ("flex-end".equals(align)) {
                                item.getNode().setAlignItems(YogaAlign.FLEX_END);
                            } else if ("stretch".equals(align)) {
                                item.getNode().setAlignItems(YogaAlign.STRETCH);
                            } else if ("space-between".equals(align)) {
                                item.getNode().setAlignItems(YogaAlign.SPACE_BETWEEN);
                            }
                        }
                    } else if ("width".equals(key)) {
                        item.setWidthObject(value);
                    } else {
                        item.label.applyProp(key, value);
                    }
                }
            }
            item.checkBox.setBorderRadius(itemTag);
            item.checkBox.setCheckedColor(checkedColor);
            item.checkBox.setCheckedDisabledColor(uncheckedColor);
            item.label.setColorValue(labelStyle);
            item.label.textView.setFontWeight(fontStyle);
            // Syncs the check mark silently; partial marks are restored later by the scheduled
            // task.
            item.setChecked(checkedValues.contains(item.getValue()), false);
            // The last item gets no trailing right or bottom margin, so spacing appears only
            // between items.
            if (i != size - 1) {
                item.getNode().setMargin(YogaEdge.RIGHT, itemMarginRight);
                item.getNode().setMargin(YogaEdge.BOTTOM, itemMarginBottom);
            }
        }
        scheduleRefresh();
    }

    /**
     * The task is created once and reused, so removeCallbacks can find the pending copy; several
     * calls within 30 ms run it only once.
     */
    public final void scheduleRefresh() {
        if (refreshTask == null) {
            refreshTask = () -> {
                if (items.isEmpty()) return;
                int size = items.size();
                for (int i = 0; i < size; ++i) {
                    MaxUICheckBoxItem item = items.get(i);
                    // Checked wins over partial: a value in both lists shows as checked.
                    if (checkedValues.contains(item.getValue())) {
                        item.setChecked(true, false);
                    } else if (partialValues.contains(item.getValue())) {
                        item.setStatus(CheckBoxStatus.PART, false);
                    } else {
                        item.setStatus(CheckBoxStatus.UNCHECKED, false);
                    }
                }
            };
        }
        Handler mainHandler = ThreadUtils.getMainHandler();
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, 30);
    }

    @Override
    public View onCreateView() {
        // Children are added in this order: title row, options container, then tip row.
        FlexboxLayout root = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setJustifyContent(YogaJustify.FLEX_START);
        getNode().setAlignItems(YogaAlign.FLEX_START);
        getNode().setAlignContent(YogaAlign.SPACE_BETWEEN);
        getNode().setAlignSelf(YogaAlign.AUTO);
        getNode().setOverflow(YogaOverflow.HIDDEN);

        titleRow = new MaxUIFlexbox(getMaxUIContext());
        titleRow.setWidthAuto();
        titleRow.setMarginBottom(MaxUIDensityHelper.cal4AdaptScreen(8));
        titleRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        // Hidden until something sets it visible.
        titleRow.setVisibility("gone");

        requiredMark = new MaxUIText(getMaxUIContext());
        requiredMark.setTextContent("*");
        requiredMark.setTextColor("#F95151");
        requiredMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen((float) 24));
        titleText = new MaxUIText(getMaxUIContext());
        titleText.setTextColor("#1B202A");
        titleText.setFontWeight("bold");
        titleText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen((float) 24));
        titleText.setTextContent("多选");
        titleRow.add(requiredMark);
        titleRow.add(titleText);
        root.addViewNode(titleRow.getViewNode());

        optionsContainer = new MaxUIFlexbox(getMaxUIContext());
        optionsContainer.setWidthAuto();
        root.addViewNode(optionsContainer.getViewNode());

        tipContainer = new MaxUIFlexbox(getMaxUIContext());
        tipContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
        tipContainer.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(8));
        tipContainer.setWidthPercent(100);
        tipText = new MaxUIText(getMaxUIContext());
        tipText.setTextColor("#929499");
        tipText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen((float) 16));
        tipContainer.add(tipText);
        tipContainer.setVisibility("gone");
        root.addViewNode(tipContainer.getViewNode());
        return root;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return CheckBoxGroupPropsParser.class;
    }

    /**
     * A fixed or percent group width makes the title and option rows span the full width; auto
     * width makes them size to content.
     */
    @Override
    public void setWidth(float w) {
        super.setWidth(w);
        titleRow.setWidthPercent(100);
        optionsContainer.setWidthPercent(100);
    }

    @Override
    public void setWidthAuto() {
        super.setWidthAuto();
        titleRow.setWidthAuto();
        optionsContainer.setWidthAuto();
    }

    @Override
    public void setWidthPercent(float w) {
        super.setWidthPercent(w);
        titleRow.setWidthPercent(100);
        optionsContainer.setWidthPercent(100);
    }

    /**
     * Called by an item only for user-initiated changes; non-item components are ignored.
     */
    @Override
    public void onItemCheckedChange(Component<?> component, boolean checked) {
        if (component instanceof MaxUICheckBoxItem) {
            MaxUICheckBoxItem item = (MaxUICheckBoxItem) component;
            if (checked) {
                checkedValues.add(item.getValue());
            } else {
                // Removes only the first matching entry.
                checkedValues.remove(item.getValue());
            }
            this.twoWayBindingDataChange("value", checkedValues, 0);
            // A user toggle clears that value's partial state; this happens after the binding push
            // but before the listener sees both lists.
            partialValues.remove(item.getValue());
            if (changeListener != null) {
                changeListener.onSelectionChanged(checkedValues, partialValues);
            }
        }
    }

    /**
     * Non-String values are ignored. "vertical" stacks items in a column with a bottom margin, and
     * any other string lays them out in a wrapping row with a right margin. Nothing changes when
     * the orientation is the same as before; e.g. a first call with "horizontal" sets row and
     * wrap, sets itemMarginRight and refreshes the items.
     */
    public void setVertical(Object valObj) {
        if (valObj instanceof String) {
            boolean value = "vertical".equals(valObj);
            if (vertical == null || value != vertical) {
                // Assigns and tests in one step, so the stored orientation is updated before the
                // branch runs.
                if ((vertical = value)) {
                    optionsContainer.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
                    itemMarginBottom = MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(28));
                } else {
                    optionsContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
                    optionsContainer.getNode().setWrap(YogaWrap.WRAP);
                    itemMarginRight = MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(48));
                }
                refreshItems();
            }
        }
    }

    /**
     * Joins with commas, e.g. ["a","b"] builds "a,b," and the trailing comma is then dropped to
     * give "a,b"; null or an empty list gives "".
     */
    public final String joinValues(List<String> values) {
        if (values == null || values.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append(v).append(",");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Components passed here are ignored; items enter the group only through addItem.
     */
    @Override
    public void addComponent(Component component, int position) {
        // no-op
    }

    /**
     * Receives the group's own checkedValues and partialValues lists after each user toggle.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(List<String> selectedValues, List<String> partialValues);
    }
}
