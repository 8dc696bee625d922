/*
 * Applies props, styles and event handlers to a MaxUITextarea by routing each name to the matching
 * inner part: the border box, the input, the labels, the counter row or the error row. Most
 * handlers let MaxBasePropsParser do its generic handling first, then add textarea-specific
 * behaviour. setBackgroundColor and setPadding skip the base and target the border box instead.
 * Some props, such as textareaFocusColor, only store a value on the textarea without redrawing
 * anything here. Every component passed in must be a MaxUITextarea, or the cast throws
 * ClassCastException.
 */
package com.milelio.component;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.atom.input.Input;
import com.milelio.component.atom.input.MaxUIEditText;
import com.milelio.component.textarea.MaxUITextarea;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.res.TypefaceContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

public class TextareaPropsParser extends MaxBasePropsParser {
    /**
     * Wraps the function in the textarea's listener fields: focus and blur call it with no extra
     * argument, while change passes the new value. Registering the same event again replaces the
     * previous listener.
     */
    @Override
    public void handlerEvent(Component<? extends View> component, String propName, MaxFunction func) {
        super.handlerEvent(component, propName, func);
        MaxUITextarea textarea = (MaxUITextarea) component;
        if ("onFocus".equals(propName)) {
            textarea.focusListener = () -> func.call(null);
        } else if ("onBlur".equals(propName)) {
            textarea.blurListener = () -> func.call(null);
        } else if ("onChange".equals(propName)) {
            textarea.changeListener = (value) -> func.call(null, value);
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object originValue) {
        super.handlerProp(component, name, originValue);
        MaxUITextarea textarea = (MaxUITextarea) component;
        // disabled, size and value reach the textarea unconverted; its own methods interpret them.
        if ("disabled".equals(name)) {
            textarea.setDisable(originValue);
        } else if ("size".equals(name)) {
            textarea.applySize(originValue);
        } else if ("autoSize".equals(name)) {
            // Only a Boolean true enables auto sizing. False leaves any earlier auto height and
            // minimum height on the border box untouched.
            textarea.multiline = originValue instanceof Boolean && (Boolean) originValue;
            if (textarea.multiline) {
                textarea.borderBox.setHeightAuto();
                // The minimum height is chosen from textarea.size at the moment this prop arrives,
                // so a later size change does not update it here. Any size other than large,
                // including middle, gets 216.
                switch (textarea.size) {
                    case "large":
                        textarea.borderBox.setMinHeight(298.0F);
                        break;
                    case "middle":
                    default:
                        textarea.borderBox.setMinHeight(216.0F);
                        break;
                }
            }
        } else if ("title".equals(name)) {
            // Both labels receive the same text, whichever of them is currently shown.
            textarea.labelText.setValue(originValue);
            textarea.leftLabelText.setValue(originValue);
        } else if ("value".equals(name) || "text".equals(name)) {
            textarea.applyValue(originValue);
        } else if ("rows".equals(name) || "maxLines".equals(name)) {
            // The value caps the number of lines, and the scrolling movement method lets text
            // beyond that many lines scroll inside the input. When toInteger yields null, the prop
            // is ignored and the previous limit stays.
            Integer rows = ValueConverter.toInteger(originValue);
            if (rows != null) {
                textarea.input.setMaxLines(rows);
                ((MaxUIEditText) textarea.input.getView()).setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        } else if ("maxLength".equals(name)) {
            // A missing or unconvertible value resets the limit to Integer.MAX_VALUE and clears
            // the suffix; otherwise 200 shows as "/200". updateCount runs in both cases so the
            // counter reflects the new limit.
            Integer maxLength = ValueConverter.toInteger(originValue);
            if (maxLength != null) {
                textarea.maxLength = maxLength;
                textarea.maxCount.setValue("/" + maxLength);
            } else {
                textarea.maxLength = Integer.MAX_VALUE;
                textarea.maxCount.setValue("");
            }
            textarea.updateCount();
        } else if ("showWordCount".equals(name)) {
            // Any value other than Boolean true hides the counter row.
            textarea.showWordCount = originValue instanceof Boolean && (Boolean) originValue;
            if (textarea.showWordCount) {
                textarea.counterRow.setVisibility("visible");
            } else {
                textarea.counterRow.setVisibility("gone");
            }
            textarea.updateCount();
        } else if ("required".equals(name)) {
            // Only Boolean values change the marks: true shows both required marks and false hides
            // both. The flag itself is stored in hasValue.
            if (originValue instanceof Boolean) {
                textarea.hasValue = (Boolean) originValue;
                if (textarea.hasValue) {
                    textarea.requiredMark.setVisibility("visible");
                    textarea.leftRequiredMark.setVisibility("visible");
                } else {
                    textarea.requiredMark.setVisibility("gone");
                    textarea.leftRequiredMark.setVisibility("gone");
                }
            }
        } else if ("requiredMsg".equals(name)) {
            // The message is stored as hint and shown in the error row, and an empty string hides
            // that row. A non-String value also hides the row but keeps the previous hint.
            if (originValue instanceof String) {
                textarea.hint = (String) originValue;
                textarea.errorText.setValue(textarea.hint);
                if (StringUtils.isEmpty(textarea.hint)) {
                    textarea.errorRow.setVisibility("gone");
                } else {
                    textarea.errorRow.setVisibility("visible");
                }
            } else {
                textarea.errorRow.setVisibility("gone");
            }
        } else if ("status".equals(name)) {
            if (originValue instanceof String) {
                // warning and error set both the idle border color and the message color. Any
                // other string clears the idle border color to empty and uses the neutral message
                // color. updateBorder(false) then redraws, and non-String values change nothing.
                switch ((String) originValue) {
                    case "warning":
                        textarea.idleBorderColor = "#FA9E3B";
                        textarea.errorText.setTextColor("#FA9E3B");
                        break;
                    case "error":
                        textarea.idleBorderColor = "#F95151";
                        textarea.errorText.setTextColor("#F95151");
                        break;
                    default:
                        textarea.idleBorderColor = "";
                        textarea.errorText.setTextColor("#929499");
                        break;
                }
                textarea.updateBorder(false);
            }
        } else if ("textareaBorderRadius".equals(name)) {
            // Accepts either a String or a Float radius; other numeric types such as Integer or
            // Double are ignored.
            if (originValue instanceof String) {
                textarea.borderBox.setBorderRadiusAll((String) originValue);
            }
            if (originValue instanceof Float) {
                textarea.borderBox.setBorderRadiusAll((Float) originValue);
            }
        } else if ("textareaFocusColor".equals(name)) {
            // Only stored here; this handler does not redraw the border.
            if (originValue instanceof String) {
                textarea.focusBorderColor = (String) originValue;
            }
        } else if ("selectionBackgroundColor".equals(name)) {
            if (originValue instanceof String) {
                textarea.input.setHighlightColor(originValue);
            }
        } else if ("placeholder".equals(name)) {
            textarea.input.setHint(originValue);
        } else if ("showTitle".equals(name)) {
            // Any value other than Boolean true sets showLabel to false before visibility is
            // recomputed.
            textarea.showLabel = originValue instanceof Boolean && (Boolean) originValue;
            textarea.updateLabelVisibility();
        } else if ("titlePosition".equals(name)) {
            // Non-String positions are ignored and the previous position is kept.
            if (originValue instanceof String) {
                textarea.labelPosition = (String) originValue;
                textarea.updateLabelVisibility();
            }
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object originValue) {
        super.handlerStyle(component, name, originValue);
        MaxUITextarea textarea = (MaxUITextarea) component;
        // inputType arrives as a style here and sets the input mode.
        if ("inputType".equals(name)) {
            if (originValue instanceof String) {
                textarea.input.setInputMode((String) originValue);
            }
        } else if ("fontSize".equals(name)) {
            // When conversion yields null, the current size stays.
            Integer fontSize = ValueConverter.toInteger(originValue);
            if (fontSize != null) {
                textarea.input.setTextSize((Number) fontSize);
            }
        } else if ("color".equals(name)) {
            if (originValue instanceof String) {
                textarea.input.setTextColor((String) originValue);
            }
        } else if ("fontWeight".equals(name)) {
            // An empty weight falls back to the default normal typeface. Weights other than normal
            // or bold, such as numeric ones, leave the typeface unchanged.
            if (originValue instanceof String) {
                Input input = textarea.input;
                String fontWeight = (String) originValue;
                if (TextUtils.isEmpty(fontWeight)) {
                    input.editText.setTypeface(TypefaceContext.getDefaultTypeface(), Typeface.NORMAL);
                } else if ("normal".equals(fontWeight)) {
                    input.editText.setTypeface(TypefaceContext.getDefaultTypeface(), Typeface.NORMAL);
                } else if ("bold".equals(fontWeight)) {
                    input.editText.setTypeface(TypefaceContext.getBoldTypeface(), Typeface.BOLD);
                }
            }
        } else if ("textAlign".equals(name)) {
            if (originValue instanceof String) {
                textarea.input.setTextGravity((String) originValue);
            }
        } else if ("strikeTrue".equals(name)) {
            // For this name and letterSpacing, only a Boolean triggers updateTextStyle, and the
            // value itself is not passed to it.
            if (originValue instanceof Boolean) {
                textarea.input.updateTextStyle();
            }
        } else if ("letterSpacing".equals(name)) {
            if (originValue instanceof Boolean) {
                textarea.input.updateTextStyle();
            }
        } else if ("lineSpacing".equals(name)) {
            if (originValue instanceof Number) {
                textarea.input.setLineSpacing((Number) originValue);
            }
        } else if ("cursorColor".equals(name)) {
            // SRC_IN keeps the cursor's shape while replacing its color. getTextCursorDrawable
            // exists only from API 29 (Q), so older devices keep the default cursor color.
            if (originValue instanceof String) {
                EditText view = (EditText) textarea.input.getView();
                int color = ViewUtils.getColor((String) originValue);
                PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    view.getTextCursorDrawable().setColorFilter(filter);
                }
            }
        } else if ("activeBgColor".equals(name)) {
            // A non-String value copies the current blur background, so focusing shows no
            // background change. Because the copy is taken now, backgroundColor should be applied
            // before this style.
            if (originValue instanceof String) {
                textarea.focusBackgroundColor = (String) originValue;
            } else {
                textarea.focusBackgroundColor = textarea.blurBackgroundColor;
            }
        } else if ("placeholderColor".equals(name)) {
            textarea.input.setHintColor(originValue);
        }
    }

    /**
     * Replaces the base handling entirely: the color goes on the border box and is remembered as
     * blurBackgroundColor, which activeBgColor falls back to. Non-String colors are ignored.
     */
    @Override
    public void setBackgroundColor(Component<? extends View> component, String name, Object originValue) {
        MaxUITextarea textarea = (MaxUITextarea) component;
        if (originValue instanceof String) {
            textarea.blurBackgroundColor = (String) originValue;
            textarea.borderBox.setBackgroundColor((String) originValue);
        }
    }

    /**
     * After the base applies the height, the border box switches to auto height, and it and
     * rowContainer flex with root at 100 percent. This lets the inner parts stretch to the
     * component's height instead of keeping heights of their own.
     */
    @Override
    public void setHeight(Component<? extends View> component, String name, Object originValue) {
        super.setHeight(component, name, originValue);
        MaxUITextarea textarea = (MaxUITextarea) component;
        textarea.borderBox.setHeightAuto();

        textarea.borderBox.setFlex(1);
        textarea.rowContainer.setFlex(1);
        textarea.root.setHeightPercent(100);
    }

    /**
     * Padding goes on the border box instead of the outer component; the base handler is not
     * called.
     */
    @Override
    public void setPadding(Component<? extends View> component, String name, Object originValue) {
        MaxUITextarea textarea = (MaxUITextarea) component;
        textarea.borderBox.setPaddingAll(originValue);
    }

    @Override
    public void setWidth(Component<? extends View> component, String name, Object originValue) {
        super.setWidth(component, name, originValue);

        // 未指定宽度时占满父容器，最大宽度限制为适配后的 618
        MaxUITextarea textarea = (MaxUITextarea) component;
        // A non-empty String width lifts the cap to Integer.MAX_VALUE so an explicit width is not
        // limited. Any other value, including a number, is treated as unspecified. The 618 cap
        // goes through cal4AdaptScreen and then scale2px for the current display.
        if (originValue instanceof String && !TextUtils.isEmpty((String) originValue)) {
            textarea.getNode().setMaxWidth((float) Integer.MAX_VALUE);
        } else {
            textarea.getNode().setWidthPercent(100);
            textarea.getNode().setMaxWidth(MaxUIDensityHelper.scale2px(textarea.getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(618f)));
        }
    }
}
