/*
 * Wraps an editable text field as a component whose attributes arrive through annotated setters.
 * onCreateView must run first: it builds the edit view, attaches the plain watcher and focus
 * listener, and records the default text size and gravity that later setters fall back to.
 * setInputMode and setValueQuietly share inputMode and the two watchers, reattaching the money
 * watcher only for "money". The disabled and readOnly flags drive enablement and, through
 * updateColors, the text and hint colors.
 */
package com.milelio.component.atom.input;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.annotation.MaxUIAttributeAnnotation;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.InputTagPropsParser;
import com.milelio.component.InputTextWatcher;
import com.milelio.component.InputPlainTextWatcher;
import com.milelio.component.TypefaceEditText;
import com.milelio.component.ValueConverter;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.res.TypefaceContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

public class Input extends Component implements View.OnFocusChangeListener{
    public MaxUIEditText editText;
    /**
     * Read only by setDisable, so a change takes effect at the next setDisable call, which then
     * locks the field even when not disabled.
     */
    public boolean readOnly = false;
    public OnTextListener textListener;
    /**
     * True only after setDisable received Boolean.TRUE; selects the disabled colors in
     * updateColors.
     */
    public boolean disabled = false;
    public int disabledTextColor;
    /**
     * Kept as a color string and converted each time it is applied, so updateColors can restore it
     * after re-enabling.
     */
    public String textColor;
    /**
     * Holds only "normal" or "money", since setInputMode stores every other mode as "normal";
     * setValueQuietly reads it to choose the watcher to reattach.
     */
    public String inputMode = "normal";

    public OnFocusGainedListener focusGainedListener;
    public OnFocusLostListener focusLostListener;

    public String defaultText = "";
    public int hintColor;

    public float textSize;
    public int gravity;

    public TextWatcher textWatcher;
    public TextWatcher moneyWatcher;
    public Input(MaxUIContext context) {
        super(context);
    }

    public Input() {}

    public interface OnValueListener {
        void onValue(Object text);
    }

    public interface OnTextListener {
        void onText(String text);
    }

    public interface OnFocusGainedListener {
        void onFocusGained();
    }

    public interface OnFocusLostListener {
        void onFocusLost();
    }

    public static void markDirty(Input input) {
        input.setDirty();
    }

    public static void markDirtyForWatcher(Input input) {
        input.setDirty();
    }

    public void reset() {

    }

    @Override
    public View onCreateView() {
        moneyWatcher = new InputTextWatcher(this);
        textWatcher = new InputPlainTextWatcher(this);
        disabledTextColor = Color.parseColor("#D1D2D4");
        textColor = "#1B202A";
        // Held as a MaxUIEditText, so its recorded watchers can later be cleared by setInputMode
        // and setValueQuietly.
        editText = new TypefaceEditText(this, getAndroidContext());
        editText.setPadding(0, 0, 0, 0);
        editText.setIncludeFontPadding(true);
        editText.setBackground(null);
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(this);
        editText.clearFocus();
        editText.setTextColor(ViewUtils.getColor(textColor));
        editText.getPaintFlags();
        editText.getInputType();
        // Records the default pixel text size and default gravity; setTextSize restores the size
        // for null or negative input, and setTextGravity restores the gravity for an empty value.
        textSize = editText.getTextSize();

        editText.getLetterSpacing();
        gravity = editText.getGravity();


        hintColor = Color.parseColor("#A5A5A6");
        editText.setHintTextColor(hintColor);
        // Under container value 1 the field takes focus at creation; under 0 on a MaxUIDisplay the
        // root view takes focus instead; other values change nothing.
        if (getUnderContainer() == 1) {
            ((MaxUIEditText) getView()).setFocusableInTouchMode(true);
            ((MaxUIEditText) getView()).setFocusable(true);
            ((MaxUIEditText) getView()).requestFocus();
        } else if (getUnderContainer() == 0 && getDisplay() instanceof MaxUIDisplay) {
            getDisplay().setRootViewFocus();
        }
        Typeface face = TypefaceContext.getDefaultTypeface();
        if (face != null) {
            editText.setTypeface(face);
        }

        return editText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // On both gain and loss the caret moves to the end of the text, or to 0 when there is
        // none, before the matching listener, if set, is called.
        Editable text = editText.getText();
        if (text == null ){
            editText.setSelection(0,0);
        }else {
            editText.setSelection(text.length(), text.length());
        }
        if (hasFocus) {
            if (this.focusGainedListener != null) {
                this.focusGainedListener.onFocusGained();
            }
        } else {
            if (this.focusLostListener != null) {
                this.focusLostListener.onFocusLost();
            }
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return InputTagPropsParser.class;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public void setDisable(Object disable) {
        // Only a Boolean true disables, so the string "true" or null leaves the field enabled
        // unless readOnly is set; either flag makes it disabled and unfocusable, and clearing both
        // makes it editable again.
        super.setDisable(disable);
        this.disabled = disable instanceof Boolean && (Boolean) disable;
        if (readOnly || disabled) {
            ((MaxUIEditText) getView()).setEnabled(false);
            ((MaxUIEditText) getView()).setFocusable(false);
            ((MaxUIEditText) getView()).setFocusableInTouchMode(false);
        } else {
            ((MaxUIEditText) getView()).setEnabled(true);
            ((MaxUIEditText) getView()).setFocusable(true);
            ((MaxUIEditText) getView()).setFocusableInTouchMode(true);
        }
        this.updateColors();
    }

    /**
     * With notOnChange false, every recorded watcher is detached during setValue so none sees the
     * change, then one is reattached: money for "money", plain otherwise. With notOnChange true
     * the attached watchers stay and see it.
     */
    public void setValueQuietly(Object text, boolean notOnChange) {
        if (!notOnChange) {
            editText.clearWatchers();
        }

        setValue(text);

        if (!notOnChange) {
            if("money".equals(inputMode)){
                editText.addTextChangedListener(moneyWatcher);
            }else {
                editText.addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * While disabled both text and hint use disabledTextColor; otherwise the stored color string
     * and hintColor are applied again.
     */
    public final void updateColors() {
        if (disabled) {
            ((MaxUIEditText) getView()).setTextColor(disabledTextColor);
            editText.setHintTextColor(disabledTextColor);
        } else {
            ((MaxUIEditText) getView()).setTextColor(ViewUtils.getColor(textColor));
            editText.setHintTextColor(hintColor);
        }
    }

    /**
     * Accepts a color string or an int; any other type keeps hintColor but still reapplies the
     * colors.
     */
    public void setHintColor(Object color) {
        if (color instanceof String) {
            hintColor = ViewUtils.getColor((String) color);
        } else if (color instanceof Integer) {
            hintColor = (Integer) color;
        }
        updateColors();
    }

    public void setHighlightColor(Object color) {
        if (color instanceof String) {
            editText.setHighlightColor(ViewUtils.getColor((String) color));
        }
    }

    public void setValue(@MaxUIAttributeAnnotation Object text) {
        String value = ValueConverter.toText(text);
        // Text is replaced only when it differs, so an equal value neither fires watchers nor
        // moves the caret. The caret is clamped to the stored text: with a length filter of 4,
        // "123456" is stored as "1234" and the caret goes to 4.
        if (((MaxUIEditText) getView()).getText() != null
                && !StringUtils.equals(value, ((MaxUIEditText) getView()).getText().toString())) {
            ((MaxUIEditText) getView()).setText(value);
            ((MaxUIEditText) getView()).setSelection(
                    Math.min(value.length(), ((MaxUIEditText) getView()).getText().toString().length()));
        }

    }

    public void setHint(@MaxUIAttributeAnnotation Object text) {
        setDirty();
        String value = ValueConverter.toText(text);
        editText.setHint(value);
    }

    public String getText() {

        // Returns an empty string, not null, when the view is not created or holds no text.
        if (getView() != null) {
            if (((MaxUIEditText) getView()).getText() != null) {
                return ((MaxUIEditText) getView()).getText().toString();
            }
        }

        return "";
    }


    public void setTextColor(@MaxUIAttributeAnnotation String color) {
        // An empty or null color keeps the current one; while disabled the new color is only
        // stored, and updateColors applies it once the field is enabled.
        if (!TextUtils.isEmpty(color)) {
            textColor = color;
            if (!disabled) {
                ((MaxUIEditText) getView()).setTextColor(ViewUtils.getColor(color));
            }
        }
    }

    public void setTextSize(@MaxUIAttributeAnnotation Number textSize) {
        setDirty();
        // Null or negative restores the recorded size; other values are truncated to an int and
        // scaled to pixels, so 14.7 is scaled as 14.
        if (textSize == null || textSize.intValue() < 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MaxUIDensityHelper.scale2px(getDisplay(), textSize.intValue()));
        }
    }

    public void setMaxLength(@MaxUIAttributeAnnotation Integer maxLength) {
        setDirty();
        // Null or negative calls setMaxEms with Integer.MAX_VALUE and does not touch the filters;
        // any other value replaces all filters with one length filter, so 0 accepts no characters.
        if (maxLength == null || maxLength < 0) {
            ((MaxUIEditText) getView()).setMaxEms(Integer.MAX_VALUE);
        } else {
            InputFilter filter = new InputFilter.LengthFilter(maxLength);
            ((MaxUIEditText) getView()).setFilters(new InputFilter[]{filter});
        }

    }

    public void setTextGravity(@MaxUIAttributeAnnotation String gravity) {
        // An unrecognised name leaves the current gravity unchanged.
        if (TextUtils.isEmpty(gravity)) {
            ((MaxUIEditText) getView()).setGravity(this.gravity);
        } else if ("top".equals(gravity)) {
            ((MaxUIEditText) getView()).setGravity(Gravity.TOP);
        } else if ("left".equals(gravity)) {
            ((MaxUIEditText) getView()).setGravity(Gravity.LEFT);
        } else if ("bottom".equals(gravity)) {
            ((MaxUIEditText) getView()).setGravity(Gravity.BOTTOM);
        } else if ("right".equals(gravity)) {
            ((MaxUIEditText) getView()).setGravity(Gravity.RIGHT);
        } else if ("center".equals(gravity)) {
            ((MaxUIEditText) getView()).setGravity(Gravity.CENTER);
        } else if ("centerVertical".equals(gravity)) {
            ((MaxUIEditText) getView()).setGravity(Gravity.CENTER_VERTICAL);
        } else if ("centerHorizontal".equals(gravity)) {
            ((MaxUIEditText) getView()).setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void setInputMode(@MaxUIAttributeAnnotation String inputMode) {
       // Reset first so only the money branch leaves inputMode as something other than "normal".
       this.inputMode = "normal";
        // Every recorded watcher is removed; each branch below reattaches exactly one, except an
        // unrecognised mode, which leaves none and keeps the input type.
        editText.clearWatchers();
        if (TextUtils.isEmpty(inputMode)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.addTextChangedListener(textWatcher);
        } else if ("numberPassword".equals(inputMode)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // A password input type can change the typeface, so the default one is applied after
            // it.
            editText.setTypeface(TypefaceContext.getDefaultTypeface());
            editText.addTextChangedListener(textWatcher);
        } else {
            // Modes handled here drop a password transformation left from an earlier mode; the
            // password branches set it again below.
            if (((MaxUIEditText) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                ((MaxUIEditText) view).setTransformationMethod(null);
            }
            // Only money uses the money watcher; number gets the same decimal keyboard with the
            // plain watcher.
            if ("money".equals(inputMode)) {
                this.inputMode = inputMode;
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.addTextChangedListener(moneyWatcher);

            } else if ("number".equals(inputMode)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.addTextChangedListener(textWatcher);

            } else if ("phone".equals(inputMode) || "tel".equals(inputMode)) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.addTextChangedListener(textWatcher);

            } else if ("text".equals(inputMode)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.addTextChangedListener(textWatcher);

            } else if ("textEmailAddress".equals(inputMode) || "email".equals(inputMode)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                editText.addTextChangedListener(textWatcher);

            } else if ("textPassword".equals(inputMode) || "password".equals(inputMode)) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(TypefaceContext.getDefaultTypeface());
                editText.addTextChangedListener(textWatcher);

            } else if ("textVisiblePassword".equals(inputMode)) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Re-measures and redraws the text after a text style change.
     */
    public void updateTextStyle() {
        setDirty();
        editText.invalidate();
    }

    //设置最大行数
    public void setMaxLines(@MaxUIAttributeAnnotation Integer maxLine) {
        setDirty();
        // Zero, negative or null lifts the line limit but keeps any ellipsize or single-line
        // setting from before; a positive value ellipsizes at the end, and 1 also makes the field
        // single-line.
        if (maxLine == null || maxLine <= 0) {
            editText.setMaxLines(Integer.MAX_VALUE);
        } else {
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setMaxLines(maxLine);
            if (maxLine == 1) {
                editText.setSingleLine(true);
            }
        }

    }
    //设置行间距
    public void setLineSpacing(@MaxUIAttributeAnnotation Number spacing) {
        setDirty();
        // Null restores no extra spacing; a value gives scaled extra pixels. The multiplier stays 1.
        if (spacing == null) {
            editText.setLineSpacing(0, 1);
        } else {
            // intValue truncates, so 2.5 is scaled as 2.
            editText.setLineSpacing(MaxUIDensityHelper.scale2px(getDisplay(), spacing.intValue()), 1);
        }
    }

}
