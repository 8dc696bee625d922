/*
 * A numeric stepper laid out in a row as minus button, number input, plus button. Every change to
 * the number (button clicks, losing input focus, disabling) ends in updateState. updateState
 * clamps value into minValue..maxValue, enables or disables each button and syncs the input text.
 * When the number really changed and notify is set, it also pushes the number through two-way
 * binding and valueChangeListener. lastValue holds the last accepted number, buildChildren runs
 * from init, and add needs the FlexboxLayout from onCreateView.
 */
package com.milelio.component.stepper;

import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.common.utils.PatternUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.atom.input.Input;
import com.milelio.component.atom.input.MaxUIEditText;
import com.milelio.component.StepperPropsParser;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public final class MaxUIStepper extends ComponentLayout implements View.OnFocusChangeListener {

    public MaxFunction focusListener;
    public MaxFunction blurListener;
    public MaxFunction valueChangeListener;

    // ui
    public MaxUIStepperButton minusButton;
    public MaxUIStepperButton plusButton;
    public Input input;
    public String borderColor = "#EDEDEE";
    public String focusBorderColor = "#EDEDEE";
    public String backgroundColor = "#EDEDEE";
    public String focusBackgroundColor = "#EDEDEE";

    // value
    public int value = -1;
    /**
     * Value starts at -1, below minValue 1, so the first updateState in buildChildren clamps it to
     * 1 and stores that in lastValue without notifying anyone.
     */
    public int lastValue = -1;
    public int minValue = 1;
    public int maxValue = 999;

    // config

    public Boolean hideKeyboardOnFocus = false;
    public boolean enabled = true;

    // state

    public boolean disabled = false;

    /**
     * Order matters: setButtonColor needs both buttons built, and the closing updateState needs
     * input, minusButton and plusButton all set.
     */
    public final void buildChildren() {
        minusButton = new MaxUIStepperButton(this.getMaxUIContext(), "kit-minus");
        minusButton.setHeightPercent(100.0F);

        plusButton = new MaxUIStepperButton(this.getMaxUIContext(), "kit-add");
        plusButton.setHeightPercent(100.0F);

        plusButton.setPaddingLeft(MaxUIDensityHelper.cal4AdaptScreen(16.0F));
        minusButton.setPaddingRight(MaxUIDensityHelper.cal4AdaptScreen(16.0F));

        input = new Input(this.getMaxUIContext());
        input.setWidth(MaxUIDensityHelper.cal4AdaptScreen(68.0F, 76.0F));
        input.setHeight(MaxUIDensityHelper.cal4AdaptScreen(68.0F, 44.0F));
        ((MaxUIEditText) input.getView()).setOnFocusChangeListener(this);

        minusButton.setOnClickListener(this::onDecrement);
        plusButton.setOnClickListener(this::onIncrement);

        this.setButtonColor("#FF6000");

        // Indexes 0, 1 and 2 fix the row order as minus, input, plus in both the child list and
        // the native view.
        add(minusButton, 0);
        add(input, 1);
        add(plusButton, 2);

        input.setInputMode("number");
        input.setMaxLines(Integer.valueOf(1));
        input.setTextGravity("center");
        input.setTextColor("#1B202A");
        input.setBackgroundColor("#EDEDEE");
        input.setBorderColor(borderColor);
        input.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2));
        input.setTextSize(Float.valueOf(MaxUIDensityHelper.cal4AdaptScreen(24.0F, 14.0F)));

        updateState(false);
    }

    /**
     * Mirrors each child into the native FlexboxLayout at the same index so both orders agree;
     * getView() must already return the FlexboxLayout made in onCreateView.
     */
    @Override
    public void add(Component component, int index) {
        super.add(component, index);
        ((FlexboxLayout) this.getView()).addViewNode(component.getViewNode(), index);
    }

    @Override
    public void init() {
        super.init();
        this.buildChildren();
    }

    @Override
    public View onCreateView() {
        this.disabled = false;
        FlexboxLayout flexbox = new FlexboxLayout(this.getAndroidContext(), this.getNode());
        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setWidthAuto();
        return flexbox;
    }

    private void onIncrement(View view) {
        if (disabled) {
            return;
        }
        // Steps from lastValue, the last accepted number; lastValue 5 gives 6, and at maxValue 999
        // the 1000 is clamped back to 999 by updateState.
        value = lastValue + 1;
        updateState(true);
    }

    private void onDecrement(View view) {
        if (disabled) {
            return;
        }
        value = lastValue - 1;
        updateState(true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The boxed Boolean field is unboxed here.
            if (hideKeyboardOnFocus) {
                KeyboardUtils.hideSoftInput(v);
            } else {
                KeyboardUtils.showSoftInput(v);
            }

            input.setBackgroundColor(ViewUtils.getColor(focusBackgroundColor));
            input.setBorderColor(focusBorderColor);
            if (focusListener != null) {
                focusListener.call(null);
            }

        } else {
            input.setBackgroundColor(ViewUtils.getColor(backgroundColor));
            input.setBorderColor(borderColor);
            try {
                // Text that does not parse as an int, such as an empty field or "abc", leaves
                // value unchanged; updateState then rewrites the input with that value, replacing
                // the typed text.
                value = Integer.parseInt(String.valueOf(input.getText()));
            } catch (NumberFormatException ignore) {
            }
            updateState(true);
            if (blurListener != null) {
                blurListener.call(null);
            }
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return StepperPropsParser.class;
    }

    @Override
    public void setDisable(Object disable) {
        super.setDisable(disable);
        // The flag must be stored before updateState runs, because updateState reads disabled to
        // lock both buttons and the input.
        this.disabled = PatternUtils.parseBoolean(disable);

        // 更新按钮的状态
        this.updateState(false);
    }

    /**
     * Any non-String, null included, falls back to the default orange; the colour goes to both
     * buttons through setIcon.
     */
    public void setButtonColor(final Object color) {
        if (color instanceof String) {
            plusButton.setIcon(color);
            minusButton.setIcon(color);
        } else {
            plusButton.setIcon("#FF6000");
            minusButton.setIcon("#FF6000");
        }
    }

    public final void updateState(boolean notify) {
        input.setDisable(disabled);
        // When disabled, both checks pass, so value is clamped into range and both buttons are
        // disabled whatever the number is.
        if (disabled || value <= minValue) {
            this.value = Math.max(value, minValue);
            minusButton.setDisable(true);
        } else {
            minusButton.setDisable(false);
        }

        if (disabled || value >= maxValue) {
            this.value = Math.min(value, maxValue);
            plusButton.setDisable(true);
        } else {
            plusButton.setDisable(false);
        }

        // Writes the input only when its text differs from the clamped number.
        if (!String.valueOf(value).equals(input.getText())) {
            input.setValue(String.valueOf(value));
        }

        // An unchanged number stops here with no binding update and no listener call; pressing
        // plus at 999, for example, clamps back to 999 and notifies nothing.
        if (value == this.lastValue) {
            return;
        }
        lastValue = value;

        if (!String.valueOf(value).equals(input.getText())) {
            input.setValue(String.valueOf(lastValue));
        }

        // notify is false for the build-time call and for setDisable, so those only clamp and
        // sync; clicks and blur pass true.
        if (notify) {
            this.twoWayBindingDataChange("value", lastValue, 0);
            if (this.valueChangeListener != null) {
                valueChangeListener.call(null, lastValue);
            }
        }
    }
}
