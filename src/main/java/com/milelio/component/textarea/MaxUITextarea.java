/*
 * Builds a form textarea out of nested flexbox and text atoms: an optional label row above or to
 * the left, a box holding an Input with a character counter beneath it, and an error row under
 * that box. init builds this tree once and has to run before any other method, because each one
 * dereferences the child fields it creates. The component listens to its own edit text. Edits go
 * through afterTextChanged into the two-way bindings and changeListener, then into updateCount,
 * while focus changes swap background and border colours and notify the focus and blur listeners.
 * The dispatchChanges flag is shared by applyValue and afterTextChanged, so values set in code
 * refresh the counter without being reported back out as user edits.
 */
package com.milelio.component.textarea;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.annotation.MaxUIAttributeAnnotation;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.TextareaPropsParser;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.input.Input;
import com.milelio.component.atom.input.MaxUIEditText;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public class MaxUITextarea extends ComponentLayout implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Only "top" or "left", compared ignoring case, shows a label row; any other value with
     * showLabel true leaves both rows hidden.
     */
    public String labelPosition = "top";
    public boolean showLabel = false;
    /**
     * Holds the last applied size key. It is null until init calls applySize, and applySize
     * compares against it to skip reapplying the same size.
     */
    public String size;

    public MaxUIFlexbox root;
    public MaxUIFlexbox topLabelRow;
    public MaxUIText requiredMark;
    public MaxUIText labelText;

    public MaxUIFlexbox rowContainer;
    public MaxUIFlexbox leftLabelRow;
    public MaxUIText leftRequiredMark;
    public MaxUIText leftLabelText;

    public MaxUIFlexbox contentColumn;
    public MaxUIFlexbox borderBox;
    /**
     * When false, afterTextChanged skips the bindings and changeListener but still refreshes the
     * counter; applyValue clears it around its own write.
     */
    public boolean dispatchChanges = true;
    public Input input;

    public MaxUIFlexbox errorRow;
    public MaxUIText errorText;

    public MaxUIFlexbox counterRow;
    public MaxUIText currentCount;
    public MaxUIText maxCount;

    public Boolean hasValue;
    public String hint;

    /**
     * An empty value means no border at all while unfocused (see updateBorder).
     */
    public String idleBorderColor = "";
    public String focusBorderColor = "#FF6000";
    public boolean multiline = false;
    /**
     * Serves both as the input's length cap (unless unlimited is set) and as the threshold that
     * turns the counter red.
     */
    public int maxLength = Integer.MAX_VALUE;
    /**
     * Lifts only the input's cap; updateCount still compares the text length against maxLength.
     */
    public boolean unlimited = false;
    public boolean showWordCount = false;
    public String blurBackgroundColor = "#EDEDEE";
    public String focusBackgroundColor = "#EDEDEE";
    public boolean disabled = false;

    public Input.OnTextListener changeListener;
    public Input.OnFocusLostListener blurListener;
    public Input.OnFocusGainedListener focusListener;


    @Override
    public void add(Component child, int position) {
        // The child's view node is also attached to the FlexboxLayout directly, so the child takes
        // part in this view's layout.
        super.add(child, position);
        ((FlexboxLayout) this.getView()).addViewNode(child.getViewNode());
    }

    @Override
    public View onCreateView() {
        FlexboxLayout container = new FlexboxLayout(this.getAndroidContext(), this.getNode());
        // The container fills its parent's width but is capped at a max width computed from 618
        // through the density helper.
        setWidthPercent(100);
        getNode().setMaxWidth(MaxUIDensityHelper.scale2px(getDisplay(),
                MaxUIDensityHelper.cal4AdaptScreen(618F)));
        return container;
    }

    @Override
    public void init() {
        super.init();
        root = new MaxUIFlexbox(this.getMaxUIContext());
        root.setWidthPercent(100);
        root.getNode().setFlexDirection(YogaFlexDirection.COLUMN);

        // 顶部 label/required 行
        topLabelRow = new MaxUIFlexbox(this.getMaxUIContext());
        topLabelRow.setWidthPercent(100);
        topLabelRow.setPaddingTop(MaxUIDensityHelper.cal4AdaptScreen(5F));
        topLabelRow.setMarginBottom(MaxUIDensityHelper.cal4AdaptScreen(10F));
        topLabelRow.getNode().setFlexDirection(YogaFlexDirection.ROW);

        requiredMark = new MaxUIText(this.getMaxUIContext());
        requiredMark.setTextValue("*");
        requiredMark.setTextColor("#F95151");

        labelText = new MaxUIText(this.getMaxUIContext());
        labelText.setTextColor("#1B202A");
        labelText.setFontWeight("bold");

        topLabelRow.add(requiredMark);
        topLabelRow.add(labelText);
        root.add(topLabelRow);

        // 主行（group）：左侧 label（可选），内容列（textarea + error/counter）
        rowContainer = new MaxUIFlexbox(this.getMaxUIContext());
        rowContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
        rowContainer.setWidthPercent(100);

        // 左侧 label 行
        leftLabelRow = new MaxUIFlexbox(this.getMaxUIContext());
        leftLabelRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        leftLabelRow.setWidthAuto();
        leftLabelRow.setPaddingTop(MaxUIDensityHelper.cal4AdaptScreen(14F));

        leftRequiredMark = new MaxUIText(this.getMaxUIContext());
        leftRequiredMark.setTextValue("*");
        leftRequiredMark.setTextColor("#F95151");

        leftLabelText = new MaxUIText(this.getMaxUIContext());
        leftLabelText.setTextColor("#1B202A");
        leftLabelText.setFontWeight("bold");
        leftLabelText.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(25F));

        leftLabelRow.add(leftRequiredMark);
        leftLabelRow.add(leftLabelText);
        rowContainer.add(leftLabelRow);

        // 内容列
        contentColumn = new MaxUIFlexbox(this.getMaxUIContext());
        contentColumn.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        contentColumn.setFlex(1);
        contentColumn.setWidthAuto();

        // Textarea 容器
        borderBox = new MaxUIFlexbox(this.getMaxUIContext());
        // borderBox gets this component as its parent directly, even though it is added under
        // contentColumn.
        borderBox.setParent(this);
        borderBox.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        borderBox.setBackgroundColor("#EDEDEE"); // 默认背景色

        input = new com.milelio.component.atom.input.Input(this.getMaxUIContext());
        input.setTextColor("#363B44");
        input.setHint((Object) "\u8bf7\u8f93\u5165");
        ((MaxUIEditText) input.getView()).setHintTextColor(ViewUtils.getColor("#B6B8BB"));
        input.setFlex(1);
        input.setWidthPercent(100);
        input.setTextGravity("top");

        borderBox.add(input);
        ((MaxUIEditText) input.getView()).addTextChangedListener(this);
        ((MaxUIEditText) input.getView()).setOnFocusChangeListener(this);

        // counter row
        counterRow = new MaxUIFlexbox(this.getMaxUIContext());
        counterRow.setMarginTop(4);
        counterRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        counterRow.getNode().setAlignItems(YogaAlign.FLEX_END);
        counterRow.getNode().setJustifyContent(YogaJustify.FLEX_END);

        currentCount = new MaxUIText(this.getMaxUIContext());
        currentCount.setTextValue("0");
        currentCount.setTextColor("#929499");
        maxCount = new MaxUIText(this.getMaxUIContext());
        maxCount.setTextValue("");
        maxCount.setTextColor("#B6B8BB");

        counterRow.add(currentCount);
        counterRow.add(maxCount);
        // The counter row sits inside borderBox below the input, so it shares the box's
        // background, padding and border.
        borderBox.add(counterRow);

        contentColumn.add(borderBox);

        // error row
        errorRow = new MaxUIFlexbox(this.getMaxUIContext());
        errorRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        errorRow.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(8F));
        errorRow.setWidthPercent(100);
        // The error row starts hidden and takes no space in layout while gone.
        errorRow.setVisibility("gone");

        errorText = new MaxUIText(this.getMaxUIContext());
        errorText.setTextColor("#929499");
        errorText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(16F));
        errorRow.add(errorText);

        contentColumn.add(errorRow);

        rowContainer.add(contentColumn);
        root.add(rowContainer);

        this.add(root);
        // size is still null here, so the early return in applySize cannot fire and the middle
        // metrics are always applied. With showLabel false by default, updateLabelVisibility then
        // hides both label rows.
        applySize("middle");
        updateLabelVisibility();
    }

    public final void updateLabelVisibility() {
        // Both rows are hidden first, so changing labelPosition never leaves the old row visible
        // next to the new one.
        topLabelRow.setVisibility("gone");
        leftLabelRow.setVisibility("gone");

        if (!showLabel) return;

        if ("top".equalsIgnoreCase(labelPosition)) {
            topLabelRow.setVisibility("visible");
        } else if ("left".equalsIgnoreCase(labelPosition)) {
            leftLabelRow.setVisibility("visible");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (dispatchChanges) {
            if (s != null) {
                // The same string is pushed under both the "value" and the "text" binding keys.
                twoWayBindingDataChange("value", s.toString(), 0);
                twoWayBindingDataChange("text", s.toString(), 0);
            }
            if (changeListener != null) {
                changeListener.onText(s.toString());
            }
        }
        // The counter runs outside the dispatch check, so it stays in step with programmatic
        // writes as well.
        updateCount();
    }

    public void applyValue(@MaxUIAttributeAnnotation Object value) {
        // A null value is ignored and leaves the current text in place.
        if (value != null) {
            ((FlexboxLayout) this.getView()).post(() -> {
                        this.dispatchChanges = false;
                        input.setValue(value);
                        updateCount();
                        this.dispatchChanges = true;
                    }
            );
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus applies the focus background and the focus border before notifying
        // focusListener. Losing focus does the same with the blur colours and blurListener.
        if (hasFocus) {
            borderBox.setBackgroundColor(focusBackgroundColor);
            updateBorder(true);
            if (this.focusListener != null) {
                focusListener.onFocusGained();
            }
        } else {
            borderBox.setBackgroundColor(blurBackgroundColor);
            updateBorder(false);
            if (this.blurListener != null) {
                blurListener.onFocusLost();
            }
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return TextareaPropsParser.class;
    }

    @Override
    public void setDisable(Object disabled) {
        // Only a Boolean true disables the component; any other value, such as the string "true"
        // or null, yields false.
        this.disabled = disabled instanceof Boolean && (Boolean) disabled;
        super.setDisable(this.disabled);
        input.setDisable(this.disabled);
        // The counter colours depend on disabled, so they are recomputed here.
        updateCount();
        // The border is recomputed with the current focus state, so disabling an unfocused field
        // drops its idle border right away.
        updateBorder(input.editText.hasFocus());
    }

    public final void updateBorder(boolean isFocused) {
        // Focus takes precedence: a focused field shows the focus border even when disabled.
        if (isFocused) {
            borderBox.setBorderWidth(2, false);
            borderBox.setBorderStyle("solid");
            borderBox.setBorderColor(focusBorderColor);
        } else if (disabled || StringUtils.isEmpty(idleBorderColor)) {
            borderBox.setBorderWidth(0);
        } else {
            borderBox.setBorderWidth(2, false);
            borderBox.setBorderStyle("solid");
            borderBox.setBorderColor(idleBorderColor);
        }
    }

    public void applySize(Object sizeVal) {
        // Any non-String value falls back to "middle". An unknown string reaches the default
        // branch and gets middle metrics, but the raw string is still stored in size.
        String sizeStr = sizeVal instanceof String ? (String) sizeVal : "middle";
        if (StringUtils.equals(sizeStr, size)) return;
        size = sizeStr;
        // These starting values match the middle case; the switch assigns all five in every branch
        // anyway.
        float contentHeight = 216;
        float fontSize = 24;
        float textSize = 24;
        float horizontalPadding = 24;
        float verticalPadding = 16;
        switch (size) {
            case "large":
                contentHeight = 298;
                horizontalPadding = 28;
                verticalPadding = 21;
                fontSize = 28;
                textSize = 24;
                break;
            case "small":
                contentHeight = 216;
                horizontalPadding = 16;
                verticalPadding = 8;
                fontSize = 24;
                textSize = 20;
                break;
            case "middle":
            default:
                contentHeight = 216;
                horizontalPadding = 24;
                verticalPadding = 16;
                fontSize = 24;
                textSize = 24;
                break;
        }
        // Labels use fontSize while the input and counter use textSize. For example, "large" gives
        // labels 28 and input text 24, and "small" gives labels 24 and input text 20, each passed
        // through cal4AdaptScreen.
        requiredMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(fontSize));
        labelText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(fontSize));
        leftRequiredMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(fontSize));
        leftLabelText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(fontSize));
        // The box height is fixed, and the input fills what the vertical padding and counter row
        // leave over, because it has flex 1.
        borderBox.setHeight(MaxUIDensityHelper.cal4AdaptScreen(contentHeight));
        borderBox.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(horizontalPadding));
        borderBox.setPaddingVertical(MaxUIDensityHelper.cal4AdaptScreen(verticalPadding));

        input.setTextSize(MaxUIDensityHelper.cal4AdaptScreen(textSize));

        currentCount.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(textSize));
        maxCount.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(textSize));
    }

    public final void updateCount() {
        // The length cap is pushed to the input on every update, so changes to unlimited or
        // maxLength take effect the next time the counter refreshes.
        if (unlimited) {
            input.setMaxLength(Integer.MAX_VALUE);
        } else {
            input.setMaxLength(this.maxLength);
        }
        // If the view's text is null, the count is 0.
        int count = ((MaxUIEditText) input.getView()).getText() != null ? ((MaxUIEditText) input.getView()).getText().length() : 0;
        currentCount.setTextValue(String.valueOf(count));
        // Over-limit red wins over the disabled grey. For example, with unlimited true, maxLength
        // 100 and 120 characters, the counter shows 120 in red even while disabled.
        if (count > this.maxLength) {
            currentCount.setTextColor("#eb3223");
            maxCount.setTextColor("#eb3223");
            return;
        }
        // Within the limit, both counter texts turn light grey when disabled and return to their
        // normal greys otherwise.
        if (disabled) {
            currentCount.setTextColor("#D1D2D4");
            maxCount.setTextColor("#D1D2D4");
        } else {
            currentCount.setTextColor("#929499");
            maxCount.setTextColor("#B6B8BB");
        }
    }

}
