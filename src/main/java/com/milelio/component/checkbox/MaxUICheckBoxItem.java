/*
 * Shows one checkbox in a row with a text label; a click anywhere on the row toggles it. A user
 * toggle goes through setChecked with fromUser true, which updates the box unless controlled mode
 * is on, then reports the new state through two-way binding "checked" and to the group. The
 * effective disabled state is the argument to setDisable ORed with the item's own disabled flag
 * and cached in disabledApplied. getValue gives the label's value as text; the group compares it
 * against its lists.
 */
package com.milelio.component.checkbox;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.component.CheckBoxPropsParser;
import com.milelio.component.CheckChangeListener;
import com.milelio.component.ImageCheckBox;
import com.milelio.component.TextComponentHelper;
import com.milelio.component.ValueConverter;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

/**
 * A single checkbox with a text label, laid out in a row.
 */
public class MaxUICheckBoxItem extends Component<FlexboxLayout> {
    public ImageCheckBox checkBox;
    public TextComponentHelper label;
    public CheckChangeListener group;
    /**
     * The item's own disable flag; while true, setDisable(false) cannot enable the item.
     */
    public boolean disabled = false;
    /**
     * Effective disabled state last applied; setDisable compares against it to skip repeated work.
     */
    public boolean disabledApplied = false;
    /**
     * When true, user clicks still report but do not change the visual state.
     */
    public boolean controlMode = false;

    public MaxUICheckBoxItem(MaxUIContext context) {
        super(context);
    }

    private void onItemClick(View v) {
        setChecked(!checkBox.checked, true);
    }

    @Override
    public FlexboxLayout onCreateView() {
        FlexboxLayout container = new FlexboxLayout(getAndroidContext(),getNode());
        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setAlignItems(YogaAlign.CENTER);
        checkBox = new ImageCheckBox(getMaxUIContext());
        container.addViewNode(checkBox.container.getViewNode());
        label = new TextComponentHelper(getMaxUIContext());
        container.addViewNode(label.textView.getViewNode());
        container.setOnClickListener(this::onItemClick);
        // Returns at once unless disabled is already true, because disabledApplied starts false.
        setDisable(Boolean.FALSE);
        this.setChecked(false, false);
        // Refreshed explicitly because the calls above may return early without redrawing.
        checkBox.updateColors();
        checkBox.updateVisibility();
        return container;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return CheckBoxPropsParser.class;
    }

    @Override
    public void setBorderRadiusAll(Object value) {
        super.setBorderRadiusAll(value);
        checkBox.container.setBorderRadiusAll(value);
        checkBox.getDot().setBorderRadiusAll(value);
    }

    @Override
    public void setDisable(Object disable) {
        boolean parsed = PatternUtils.parseBoolean(disable);
        boolean newDisable = parsed || disabled;
        if (disabledApplied == newDisable) return;
        super.setDisable(newDisable);
        disabledApplied = newDisable;
        // A non-clickable container stops onItemClick from firing while disabled.
        getView().setClickable(!disabledApplied);
        label.disabled = disabledApplied;
        label.applyTextColor();
        checkBox.disabled = disabledApplied;
        checkBox.updateColors();
        checkBox.updateVisibility();
    }

    /**
     * With a fixed or percent width the label flexes to fill the space beside the box; auto width
     * sizes the label to its text.
     */
    @Override
    public void setWidth(float w) {
        super.setWidth(w);
        label.textView.setFlex(1);
    }

    @Override
    public void setWidthAuto() {
        super.setWidthAuto();
        label.textView.setWidthAuto();
    }

    @Override
    public void setWidthPercent(float p) {
        super.setWidthPercent(p);
        label.textView.setFlex(1);
    }

    public void setChecked(boolean newState, boolean fromUser) {
        // A PART status never returns early, so setChecked can replace a partial mark even when
        // the checked flag already matches.
        if (checkBox.checked == newState && checkBox.getStatus() != CheckBoxStatus.PART) return;
        // Controlled and user-driven: the box keeps its look, but the requested state is still
        // reported below. For example, clicking an unchecked item adds its value to the group's
        // checkedValues while the box stays unchecked.
        if (controlMode && fromUser) {
            MaxUILogger.d("CheckItem is control mode,new status ===>>> " + newState);
        } else {
            checkBox.setChecked(newState);
            label.applyTextColor();
        }
        if (fromUser) {
            this.twoWayBindingDataChange("checked", newState, 0);
            if (group != null) {
                group.onItemCheckedChange(this, newState);
            }
        }
    }

    public MaxUICheckBoxItem() {
    }

    /**
     * Controlled mode: null leaves it; any other value is applied later on the main thread.
     */
    public void setControlChecked(Object checked) {
        if (checked == null) {
            controlMode = false;
            return;
        }
        controlMode = true;
        // Posted to the main handler and applied with fromUser false, so it updates the visual
        // state without reporting back to binding or the group.
        ThreadUtils.getMainHandler().post(() -> setChecked(PatternUtils.parseBoolean(checked), false));
    }

    public void setDefaultChecked(Object checked) {
        setChecked(PatternUtils.parseBoolean(checked), false);
    }

    public void setCheckboxBorderRadius(Object radius) {
        checkBox.setBorderRadius(radius);
    }

    public String getValue() {
        // A pending value takes priority over the displayed one.
        Object raw = label.pendingValue == null ? label.displayedValue : label.pendingValue;
        return ValueConverter.toText(raw);
    }

    /**
     * Sets status and the checked flag directly and redraws the box; the label colour is not
     * reapplied, and fromUser is unused, so nothing is reported.
     */
    public void setStatus(CheckBoxStatus newStatus, boolean fromUser) {
        if (checkBox.getStatus() == newStatus) return;
        checkBox.status = newStatus;
        // Ordinals 0 and 2 leave the box unchecked and 1 checks it; any other ordinal keeps the
        // current flag.
        switch (newStatus.ordinal()) {
            case 0:
                checkBox.checked = false;
                break;
            case 1:
                checkBox.checked = true;
                break;
            case 2:
                checkBox.checked = false;
                break;
        }
        checkBox.updateColors();
        checkBox.updateVisibility();
    }
}
