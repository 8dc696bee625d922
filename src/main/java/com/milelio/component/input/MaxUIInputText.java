/*
 * Builds a form text-input component as a column of three rows: a top label row, an input row, and
 * a helper/error row. The input row holds an optional left label and a bordered box with an inner
 * label, prefix text, the editable field with an overlaid clear icon, and trailing text.
 * onCreateView builds this tree, calling setupBorderBox partway through to create input and
 * clearIcon, and then attaches the input's text, focus-lost and focus-gained listeners. The set*
 * methods parse raw property values into fields and re-run updateLabelVisibility,
 * updateStatusStyle or updateClearIconPadding so the views match. setFocusFlag schedules
 * updateFocus; notifyChange and notifyFocus are cleared briefly to mute callbacks during
 * programmatic focus changes.
 */
package com.milelio.component.input;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.blankj.utilcode.util.KeyboardUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaPositionType;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.FlexLayoutView;
import com.milelio.component.InputTextPropsParser;
import com.milelio.component.R;
import com.milelio.component.ValueConverter;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.input.Input;
import com.milelio.component.atom.input.MaxUIEditText;
import com.milelio.component.image.MaxUIImage;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public final class MaxUIInputText extends ComponentLayout<FlexLayoutView> {

    /**
     * 输入框失去焦点时回调当前文本
     */
    public interface TextChangeListener {
        /**
         * Only the focus-lost listener calls this, and only while notifyChange is true, so a blur
         * made by updateFocus does not reach it.
         */
        void onTextChange(String text);
    }

    /**
     * Boxed, but the focus-gained listener and requestFocusAndShowKeyboard unbox it directly, so
     * it must not become null.
     */
    public Boolean hideKeyboard = false;
    /**
     * The text listener null-checks this value, but the focus-gained listener unboxes it directly.
     */
    public Boolean clearable = true;
    /**
     * updateFocus sets this to false around its clearFocus call, so that the focus-lost listener
     * skips textChangeListener for that blur.
     */
    public boolean notifyChange = true;
    /**
     * requestFocusAndShowKeyboard sets this to false while it moves focus itself, so focusListener
     * is not told about that focus gain.
     */
    public boolean notifyFocus = true;

    /**
     * applySelectAll pushes its parsed value to the edit text; requestFocusAndShowKeyboard only
     * sets this field.
     */
    public boolean selectAllOnFocus = false;
    /**
     * When true, the clear icon stays hidden, touching it clears nothing, and updateStatusStyle
     * draws no border.
     */
    public boolean readOnly = false;
    /**
     * Holds the string given to setEnterKeyAction. While it is "none", applySelectAll may change
     * the IME option. It is also the third argument passed to actionFunction.
     */
    public String imeAction = "none";

    public String placeholder;
    public String hint;

    /**
     * updateStatusStyle treats any value other than "warning" or "error" like "normal": grey
     * colour and no border.
     */
    public String status = "normal";

    /**
     * "money" never reports value changes. "number" holds back any text that ends with "." until
     * more is typed.
     */
    public String inputType = null;

    // 聚焦时的边框色
    public String focusBorderColor = "#FF6000";

    //label
    public Boolean labelEnabled = null;
    /**
     * Only "left", "top" and "inner" are accepted. While labels are enabled, any other non-null
     * string makes updateLabelVisibility throw.
     */
    public String labelPosition = null;
    public String labelText = null;
    public Boolean required = null;

    // 根布局：列
    public MaxUIFlexbox rootColumn;

    // 第一行：标签行
    public MaxUIFlexbox labelRow;
    /**
     * Set visible whenever required is true, but it lives in labelRow, which is shown only in
     * "top" mode.
     */
    public MaxUIText requiredMark;
    public MaxUIText topLabel;

    // 第二行：输入框行
    public MaxUIFlexbox leftLabelRow;

    /**
     * Shown only in "left" mode. leftRequiredMark inside it is set visible whenever required is
     * true, but it only shows with this container.
     */
    public MaxUIFlexbox leftLabelContainer;
    public MaxUIText leftRequiredMark;
    public MaxUIText leftLabel;

    // 边框容器
    public MaxUIFlexbox borderBox;

    // 内部标签（仅 inner 模式）
    public MaxUIText innerRequiredMark;
    /**
     * Sits inside borderBox ahead of the prefix text; shown only in "inner" mode.
     */
    public MaxUIText innerLabel;

    //后缀文字
    public MaxUIText trailingText;
    //前缀文字
    public MaxUIText suffixText;

    // 输入框
    public Input input;
    /**
     * Positioned absolutely at the right edge of the input's flexbox. Its visibility decides the
     * input's right padding through updateClearIconPadding.
     */
    public MaxUIImage clearIcon;

    // 第三行
    public MaxUIFlexbox errorRow;
    /**
     * errorRow stays gone until setRequiredMsg receives a non-empty message.
     */
    public MaxUIText errorMark;
    public MaxUIText errorText;
    public MaxUIText helperText;

    public TextChangeListener textChangeListener;
    public Input.OnValueListener inputListener;
    public Input.OnFocusGainedListener focusListener;
    /**
     * Called with (null, current text, imeAction) for every editor action whose low byte is
     * non-zero.
     */
    public MaxFunction actionFunction;

    //超过10个字符时截断并追加省略号
    public final void setTruncatedText(MaxUIText maxUIText, String truncatedText) {
        // The 13-character filter fits 10 characters plus the three-character "...". For example,
        // "ABCDEFGHIJKL" (12 characters) becomes "ABCDEFGHIJ...", while a 10-character text passes
        // unchanged. truncatedText must not be null.
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter.LengthFilter(13);
        maxUIText.textView.setFilters(inputFilters);
        if (truncatedText.length() > 10) {
            truncatedText = truncatedText.substring(0, 10) + "...";
            maxUIText.setValue(truncatedText);
        } else {
            maxUIText.setValue(truncatedText);
        }
    }

    @Override
    public void add(Component<? extends View> component, int index) {
        super.add(component, index);
        // Besides registering the child, its view node is attached to this component's
        // FlexLayoutView so it takes part in the layout. onCreateView instead attaches rootColumn
        // directly, with layout.addViewNode.
        getView().addViewNode(component.getViewNode());
    }

    @Override
    public FlexLayoutView onCreateView() {
        FlexLayoutView layout = new FlexLayoutView(this.getAndroidContext(), this.getNode());
        // The component's width is fixed at 618 design units, scaled through cal4AdaptScreen.
        setWidth(MaxUIDensityHelper.cal4AdaptScreen(618));

        // ========== 根布局：列 ==========
        rootColumn = new MaxUIFlexbox(getMaxUIContext());
        rootColumn.setWidthPercent(100);
        rootColumn.getNode().setFlexDirection(YogaFlexDirection.COLUMN);

        // ========== 第一行：标签行=====================
        labelRow = new MaxUIFlexbox(getMaxUIContext());
        labelRow.setWidthPercent(100);
        labelRow.setMarginBottom(MaxUIDensityHelper.cal4AdaptScreen(8));
        labelRow.getNode().setFlexDirection(YogaFlexDirection.ROW);

        requiredMark = new MaxUIText(getMaxUIContext());
        requiredMark.setValue("*");
        requiredMark.setTextColor("#F95151");
        requiredMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));

        topLabel = new MaxUIText(getMaxUIContext());
        topLabel.setTextColor("#1B202A");
        topLabel.setFontWeight("bold");
        topLabel.setMaxLines(1);
        topLabel.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));

        labelRow.add(requiredMark);
        labelRow.add(topLabel);

        rootColumn.add(labelRow);
        //end  标签行====================================

        // ========== 第二行：输入框行 ==========
        leftLabelRow = new MaxUIFlexbox(getMaxUIContext());
        leftLabelRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        leftLabelRow.setWidthPercent(100);
        // 68 is the same "middle" height that setSize falls back to.
        leftLabelRow.setHeight(MaxUIDensityHelper.cal4AdaptScreen(68));
        leftLabelRow.getNode().setAlignItems(YogaAlign.CENTER);

        //左标签
        {
            leftLabelContainer = new MaxUIFlexbox(getMaxUIContext());
            leftLabelContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
            leftLabelContainer.setWidthAuto();

            leftRequiredMark = new MaxUIText(getMaxUIContext());
            leftRequiredMark.setValue("*");
            leftRequiredMark.setTextColor("#F95151");
            leftRequiredMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));

            leftLabel = new MaxUIText(getMaxUIContext());
            leftLabel.setTextColor("#1B202A");
            leftLabel.setFontWeight("bold");
            leftLabel.setMaxLines(1);
            leftLabel.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));
            leftLabel.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(24));

            leftLabelContainer.add(leftRequiredMark);
            leftLabelContainer.add(leftLabel);
            leftLabelRow.add(leftLabelContainer);
        }

        //开始输入框部分
        setupBorderBox();

        // setupBorderBox, just above, appends borderBox to leftLabelRow after leftLabelContainer,
        // so the left label sits before the box. It also creates input and clearIcon, which the
        // listeners below dereference.
        rootColumn.add(leftLabelRow);
        //end

        // ========== 第三行 ==========
        errorRow = new MaxUIFlexbox(getMaxUIContext());
        errorRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        errorRow.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(8));
        errorRow.setWidthPercent(100);
        // Hidden at first; setRequiredMsg shows the row only when its message is non-empty.
        errorRow.setVisibility("gone");

        errorMark = new MaxUIText(getMaxUIContext());
        errorMark.setValue("*");
        errorMark.setTextColor("#F95151");
        errorMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));
        errorMark.setHeight(Integer.valueOf(0));


        errorText = new MaxUIText(getMaxUIContext());
        errorText.setTextColor("#1B202A");
        errorText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));
        errorText.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(24));
        errorText.setHeight(Integer.valueOf(0));

        helperText = new MaxUIText(getMaxUIContext());
        helperText.setTextColor("#929499");
        helperText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(16, 12));

        errorRow.add(errorMark);
        errorRow.add(errorText);
        errorRow.add(helperText);

        // updateLabelVisibility must run only after errorMark and errorText exist, because it
        // touches them. With labelEnabled still null, it just hides every label piece.
        rootColumn.add(errorRow);
        //标签显示
        updateLabelVisibility();


        // ========== 设置监听器 ==========
        input.textListener = v -> {
            //money 类型及以 . 结尾的 number 类型不回调onValue
            if (!"money".equals(inputType) && (!"number".equals(inputType) || v != null && !v.endsWith("."))) {
                // Example: with inputType "number", "12." is held back and "12.5" is reported.
                // With "money", nothing is reported. With any other type, every change goes to
                // twoWayBindingDataChange under "value" and then to inputListener.
                twoWayBindingDataChange("value", v, 0);
                if (inputListener != null) {
                    inputListener.onValue(v);
                }
            }
            // The icon appears only for editable, clearable, non-empty text. Padding is recomputed
            // on both branches because it reads the icon's new visibility.
            if (!readOnly && clearable != null && clearable && v != null && v.length() > 0) {
                clearIcon.setVisibility("visible");
                updateClearIconPadding();
            } else {
                clearIcon.setVisibility("gone");
                updateClearIconPadding();
            }
        };

        input.focusLostListener = () -> {
            if (textChangeListener != null && notifyChange) {
                // Order on blur: report the text, hide the clear icon through DataStreamScheduler,
                // restore the status border, then hide the keyboard.
                textChangeListener.onTextChange(input.getText());
            }
            DataStreamScheduler.handler(() -> {
                clearIcon.setVisibility("gone");
                updateClearIconPadding();
            });
            // Warning and error re-apply the same colours as updateStatusStyle, but this listener
            // does not check readOnly.
            if ("normal".equals(status)) {
                borderBox.setBorderWidth(0.0F);
            } else if ("warning".equals(status)) {
                borderBox.setBorderWidth(2.0F);
                borderBox.setBorderColor("#FA9E3B");
                helperText.setTextColor("#FA9E3B");
            } else if ("error".equals(status)) {
                borderBox.setBorderWidth(2.0F);
                borderBox.setBorderColor("#F95151");
                helperText.setTextColor("#F95151");
            }
            KeyboardUtils.hideSoftInput(input.getView());
        };

        input.focusGainedListener = () -> {

            if (focusListener != null && notifyFocus) {
                focusListener.onFocusGained();
            }

            // hideKeyboard keeps the soft keyboard closed even when the field gains focus by
            // touch.
            if (hideKeyboard) {
                KeyboardUtils.hideSoftInput(input.getView());
            } else {
                KeyboardUtils.showSoftInput(input.getView());
            }

            // clearable is unboxed here without the null check used in the text listener.
            if (!readOnly && clearable && input.getText().length() > 0) {
                clearIcon.setVisibility("visible");
                updateClearIconPadding();
            } else {
                clearIcon.setVisibility("gone");
                updateClearIconPadding();
            }

            borderBox.setBorderWidth(2.0F, false);
            // focusBorderColor is read on each focus gain, so a change from setInputFocusColor
            // shows from the next focus on.
            borderBox.setBorderColor(focusBorderColor);
        };

        layout.addViewNode(rootColumn.getViewNode());
        return layout;
    }


    /**
     * Must be called after each clearIcon.setVisibility, because it reads the Android view's
     * visibility: VISIBLE gives 42 and anything else gives 0. The 42 is passed as is, not scaled
     * through cal4AdaptScreen. The icon's view must be a FlexboxLayout.
     */
    public final void updateClearIconPadding() {
        //清除图标可见时为其预留右侧内边距
        int right = ((FlexboxLayout) clearIcon.getView()).getVisibility() == View.VISIBLE ? 42 : 0;
        input.setPaddingRight(right);
    }


    /**
     * Example: status "error" with readOnly true gives red border and helper colour, but a border
     * width of 0. An unknown status gives grey and 0.
     */
    public final void updateStatusStyle() {
        String color = "#929499";
        int borderWidth = 0;
        if ("warning".equals(status)) {
            color = "#FA9E3B";
            borderWidth = 2;
        } else if ("error".equals(status)) {
            color = "#F95151";
            borderWidth = 2;
        }

        // 只读时无边框
        if (readOnly) {
            borderWidth = 0;
        }
        borderBox.setBorderColor(color);
        borderBox.setBorderWidth(borderWidth);
        helperText.setTextColor(color);
    }


    public final void updateLabelVisibility() {
        // Every piece is hidden first, so each call starts from the same state no matter which
        // setter changed a field.
        labelRow.setVisibility("gone");
        requiredMark.setVisibility("gone");
        topLabel.setVisibility("gone");
        leftLabelContainer.setVisibility("gone");
        leftRequiredMark.setVisibility("gone");
        leftLabel.setVisibility("gone");
        innerRequiredMark.setVisibility("gone");
        innerLabel.setVisibility("gone");
        errorMark.setVisibility("gone");
        errorText.setVisibility("gone");
        // When labels are disabled, unset, or have no position, the method ends here with all
        // label pieces hidden.
        if (labelEnabled == null || !labelEnabled) {
            return;
        }
        if (labelPosition == null) {
            return;
        }
        switch (labelPosition) {
            case "left":
                leftLabelContainer.setVisibility("visible");
                leftLabel.setVisibility("visible");
                // "left" mode also copies labelText into errorText in the third row.
                errorText.setVisibility("visible");
                leftLabel.setValue(labelText);
                errorText.setValue(labelText);
                break;
            case "top":
                labelRow.setVisibility("visible");
                topLabel.setVisibility("visible");
                topLabel.setValue(labelText);
                break;
            case "inner":
                innerLabel.setVisibility("visible");
                innerLabel.setValue(labelText);
                innerLabel.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(24));
                break;
            default:
                // None of the setters that call this method catch the exception, so a bad position
                // fails the setter call.
                throw new IllegalStateException("Unexpected value: " + labelPosition);
        }

        // The required marks are set for every mode, but each one only shows if its parent row or
        // container is visible in that mode.
        if (required != null && required) {
            leftRequiredMark.setVisibility("visible");
            errorMark.setVisibility("visible");
            requiredMark.setVisibility("visible");
            if ("inner".equalsIgnoreCase(labelPosition)) {

                innerRequiredMark.setVisibility("visible");
            }
        } else {
            // innerRequiredMark needs no reset here, because the top of the method already hid it.
            leftRequiredMark.setVisibility("gone");
            errorMark.setVisibility("gone");
            requiredMark.setVisibility("gone");
        }
    }


    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // A result of 1 makes this component's own view focusable and focused. A result of 0 on a
        // MaxUIDisplay moves focus to the display's root view instead. Other results do nothing.
        if (getUnderContainer() == 1) {
            getView().setFocusableInTouchMode(true);
            getView().setFocusable(true);
            getView().requestFocus();
        } else if (getUnderContainer() == 0
                && getDisplay() instanceof MaxUIDisplay) {
            getDisplay().setRootViewFocus();
        }
    }


    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return InputTextPropsParser.class;
    }


    @Override
    public void setBackgroundColor(int color) {
        // All four background setters go to borderBox rather than the outer layout, so only the
        // input box is painted.
        borderBox.setBackgroundColor(color);
    }

    /**
     * 设置背景drawable
     * @param drawable drawable
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        borderBox.setBackgroundDrawable(drawable);
    }

    /**
     * 设置背景图片
     */
    @Override
    public void setBackgroundImage(String imageName) {
        borderBox.setBackgroundImage(imageName);
    }


    @Override
    public void setBackgroundColor(String color) {
        borderBox.setBackgroundColor(color);
    }

    /**
     * A null value turns select-all off. Any other value uses the parsed flag. The IME option is
     * changed only while imeAction is "none": GO for a non-null value, NONE for null. An explicit
     * enter-key action is left alone.
     */
    public void applySelectAll(Object value) {
        selectAllOnFocus = PatternUtils.parseBoolean(value);
        if (value != null) {
            ((MaxUIEditText) input.getView()).setSelectAllOnFocus(selectAllOnFocus);
            if ("none".equals(imeAction)) {
                input.editText.setImeOptions(EditorInfo.IME_ACTION_GO);
            }
        } else {
            ((MaxUIEditText) input.getView()).setSelectAllOnFocus(false);
            if ("none".equals(imeAction)) {
                input.editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
            }
        }
    }


    /**
     * Must run after leftLabelRow exists, since it ends by appending borderBox to it. Children go
     * in this order: inner mark, inner label, prefix text, the input flexbox, trailing text.
     */
    public final void setupBorderBox() {
        borderBox = new MaxUIFlexbox(getMaxUIContext());
        borderBox.setFlex(1);
        borderBox.setPaddingLeft(MaxUIDensityHelper.cal4AdaptScreen(24));
        borderBox.setPaddingRight(MaxUIDensityHelper.cal4AdaptScreen(24));
        borderBox.getNode().setAlignItems(YogaAlign.CENTER);
        borderBox.setBackgroundColor("#EDEDEE");
        borderBox.setHeightPercent(100);
        borderBox.getNode().setFlexDirection(YogaFlexDirection.ROW);

        innerRequiredMark = new MaxUIText(getMaxUIContext());
        innerRequiredMark.setValue("*");
        innerRequiredMark.setTextColor("#F95151");
        innerRequiredMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));

        innerLabel = new MaxUIText(getMaxUIContext());
        innerLabel.setTextColor("#1B202A");
        innerLabel.setFontWeight("bold");
        innerLabel.setMaxLines(1);
        innerLabel.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(24));
        innerLabel.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));

        suffixText = new MaxUIText(getMaxUIContext());
        suffixText.setMaxEms(10);
        suffixText.setMaxLines(1);
        suffixText.setTextColor("#1B202A");
        suffixText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));

        MaxUIFlexbox flexbox = new MaxUIFlexbox(getMaxUIContext());
        flexbox.setFlex(1);
        flexbox.setHeightPercent(100);
        flexbox.getNode().setFlexDirection(YogaFlexDirection.ROW);
        flexbox.getNode().setAlignItems(YogaAlign.CENTER);

        input = new Input(getMaxUIContext());
        input.setWidthPercent(100);
        input.setTextSize(MaxUIDensityHelper.cal4AdaptScreen(24));
        input.setMaxLines(1);
        input.setAlignSelf(YogaAlign.STRETCH);
        input.editText.clearFocus();
        ((MaxUIEditText) input.getView()).setOnEditorActionListener((textView, actionId, event) -> {
            // Masking with 0xff keeps the action bits (the value of EditorInfo.IME_MASK_ACTION),
            // so an unspecified action (0) is ignored. Example: NEXT calls actionFunction but
            // leaves the keyboard open, while DONE calls it and hides the keyboard.
            if ((actionId & 0xff) > 0) {
                if (actionFunction != null) {
                    actionFunction.call(null, input.getText(), imeAction);
                }
                if (
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_GO
                ){
                    KeyboardUtils.hideSoftInput(input.getView());
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        });

        clearIcon = new MaxUIImage(getMaxUIContext());
        clearIcon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(36));
        clearIcon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(36));
        clearIcon.getNode().setPositionType(YogaPositionType.ABSOLUTE);
        clearIcon.getNode().setPosition(YogaEdge.RIGHT, 0);
        // The margin of 2 is not scaled, unlike the icon's 36-unit size.
        clearIcon.setMarginRight(2);
        clearIcon.imageView.setImageResource(R.drawable.icon_input_clear);
        clearIcon.setVisibility("gone");
        updateClearIconPadding();
        ((FlexboxLayout) clearIcon.getView()).setOnTouchListener((view, event) -> {
            // Clearing happens on ACTION_DOWN, and the touch is not consumed.
            if (!readOnly && event.getAction() == MotionEvent.ACTION_DOWN) {
                input.setValue("");
            }
            return false;
        });

        flexbox.add(input);
        flexbox.add(clearIcon);

        trailingText = new MaxUIText(getMaxUIContext());
        trailingText.setTextColor("#1B202A");
        trailingText.setMaxEms(10);
        trailingText.setMaxLines(1);
        trailingText.setMarginLeft(0);
        trailingText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));

        borderBox.add(innerRequiredMark);
        borderBox.add(innerLabel);
        borderBox.add(suffixText);
        borderBox.add(flexbox);
        borderBox.add(trailingText);

        leftLabelRow.add(borderBox);
    }

    public void setShowTitle(Object value) {
        // The four label setters each store one field and rebuild visibility, so they can be
        // called in any order.
        labelEnabled = PatternUtils.parseBoolean(value);
        updateLabelVisibility();
    }

    public void setTitlePosition(Object value) {
        // A non-String value clears the position, which hides all labels.
        labelPosition = value instanceof String ? (String) value : null;
        updateLabelVisibility();
    }

    public void setTitle(Object value) {
        labelText = ValueConverter.toText(value);
        updateLabelVisibility();
    }

    public void setRequired(Object value) {
        required = PatternUtils.parseBoolean(value);
        updateLabelVisibility();
    }

    /**
     * The message shows in the third row; an empty one hides the row.
     */
    public void setRequiredMsg(Object value) {
        // ValueConverter.toText must return a non-null string here, because isEmpty is called on
        // it.
        String msg = ValueConverter.toText(value);
        helperText.setValue(msg);
        errorRow.setVisibility(msg.isEmpty() ? "gone" : "visible");
    }

    public void setDisabled(Object value) {
        input.setDisable(PatternUtils.parseBoolean(value));
    }

    public void setReadOnly(Object value) {
        readOnly = PatternUtils.parseBoolean(value);
        // input.setDisable is called again with its current disabled value after input.readOnly
        // changes, so Input re-applies its state under the new flag.
        input.readOnly = readOnly;
        input.setDisable(input.disabled);
        updateStatusStyle();
    }

    public void setPlaceholder(Object value) {
        placeholder = ValueConverter.toText(value);
        input.setHint(placeholder);
    }

    public void setPlaceholderColor(Object value) {
        input.setHintColor(value);
    }

    public void setMaxLength(Object value) {
        input.setMaxLength(ValueConverter.toInteger(value));
    }

    public void setInputType(Object value) {
        inputType = value instanceof String ? (String) value : null;
        input.setInputMode(inputType);
    }

    /**
     * small, middle (the default) and large set the height of the input row.
     */
    public void setSize(Object value) {
        // Example: "small" gives 56, "large" gives 80, and anything else, including null, gives
        // 68, the default from onCreateView.
        float height = "small".equals(value) ? 56 : "large".equals(value) ? 80 : 68;
        leftLabelRow.setHeight(MaxUIDensityHelper.cal4AdaptScreen(height));
    }

    public void setStatus(Object value) {
        // A non-String value falls back to "normal".
        status = value instanceof String ? (String) value : "normal";
        updateStatusStyle();
    }

    public void setAllowClear(Object value) {
        clearable = PatternUtils.parseBoolean(value);
        // Turning this off hides the icon at once. Turning it on shows nothing until the next text
        // change or focus gain.
        if (!clearable) {
            clearIcon.setVisibility("gone");
            updateClearIconPadding();
        }
    }

    public void setAddonBefore(Object value) {
        // Both addons go through setTruncatedText, so a text longer than 10 characters is cut to
        // 10 plus "...".
        setTruncatedText(suffixText, ValueConverter.toText(value));
    }

    public void setAddonAfter(Object value) {
        setTruncatedText(trailingText, ValueConverter.toText(value));
    }

    public void setHideKeyboard(Object value) {
        // Read at the next focus gain or requestFocusAndShowKeyboard; an open keyboard is not
        // closed here.
        hideKeyboard = PatternUtils.parseBoolean(value);
    }

    /**
     * search, done, send, go and next give that IME action; anything else gives none.
     */
    public void setEnterKeyAction(Object value) {
        // A non-String value becomes "none". This replaces any IME option set by applySelectAll,
        // and a later applySelectAll only changes it while imeAction is "none".
        imeAction = value instanceof String ? (String) value : "none";
        int action = EditorInfo.IME_ACTION_NONE;
        if ("search".equals(imeAction)) {
            action = EditorInfo.IME_ACTION_SEARCH;
        } else if ("done".equals(imeAction)) {
            action = EditorInfo.IME_ACTION_DONE;
        } else if ("send".equals(imeAction)) {
            action = EditorInfo.IME_ACTION_SEND;
        } else if ("go".equals(imeAction)) {
            action = EditorInfo.IME_ACTION_GO;
        } else if ("next".equals(imeAction)) {
            action = EditorInfo.IME_ACTION_NEXT;
        }
        input.editText.setImeOptions(action);
    }

    public void setTextColor(Object value) {
        if (value instanceof String) {
            input.setTextColor((String) value);
        }
    }

    public void setTextFontSize(Object value) {
        input.setTextSize(ValueConverter.toInteger(value));
    }

    public void setInputHeight(Object value) {
        // Unlike setSize, the raw value goes to leftLabelRow unscaled.
        leftLabelRow.setHeight(value);
    }

    public void setDefaultBgColor(Object value) {
        if (value instanceof String) {
            borderBox.setBackgroundColor((String) value);
        }
    }

    public void setCustomBorderRadius(Object value) {
        borderBox.setBorderRadiusAll(value);
    }

    public void setInputFocusColor(Object value) {
        if (value instanceof String) {
            // The stored colour is only applied by the focus-gained listener, so a field that
            // already has focus keeps its current border.
            focusBorderColor = (String) value;
        }
    }

    public void setSelectionBgColor(Object value) {
        input.setHighlightColor(value);
    }

    /**
     * Stays null until the first setFocusFlag, so that first call always schedules updateFocus.
     */
    public Boolean focusRequested = null;

    public boolean autoFocus = true;
    public void setFocusFlag(Object objVal) {
        boolean focusFlag = PatternUtils.parseBoolean(objVal);
        // Repeated identical flags are dropped. For example, true then true schedules updateFocus
        // only once, while true then false schedules it twice.
        if (focusRequested != null && focusFlag == focusRequested) {
            return;
        }
        focusRequested = focusFlag;
        DataStreamScheduler.handler(this::updateFocus);
    }

    private void updateFocus() {
        try {
            // Focus is requested only if the edit text is focusable both normally and in touch
            // mode; otherwise the request is silently dropped.
            if (focusRequested != null && focusRequested) {
                if (!input.editText.isFocusable() || !input.editText.isFocusableInTouchMode()) {
                    return;
                }
                // 延迟请求焦点并弹出键盘
                ((MaxUIEditText) input.getView()).postDelayed(this::requestFocusAndShowKeyboard, 50);
            } else {
                // 失焦后把焦点交给根布局，期间不回调文本变化
                if (input.editText.hasFocus()) {
                    // Both flag changes surround only these calls, so only a focus-lost callback
                    // that runs during them is muted. getView() then takes focus from touch
                    // instead of the input.
                    notifyChange = false;
                    input.editText.clearFocus();
                    getView().requestFocusFromTouch();
                    notifyChange = true;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, leaving focusRequested set even though focus
            // may not have changed.
            e.printStackTrace();
        }
    }

    private void requestFocusAndShowKeyboard() {
        // The focus-gained listener still runs its keyboard, clear icon and border steps; only
        // focusListener is muted.
        notifyFocus = false;
        input.editText.requestFocusFromTouch();
        // The keyboard is shown again afterwards unless hideKeyboard is set. selectAllOnFocus is
        // only stored here, not pushed to the edit text.
        selectAllOnFocus = true;
        if (!hideKeyboard) {
            KeyboardUtils.showSoftInput(input.getView());
        }
        notifyFocus = true;
    }
}
