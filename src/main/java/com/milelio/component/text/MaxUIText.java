/*
 * Binds a text component to a TextView that onCreateView builds, giving it default color, hint
 * color, size and typeface and recording its starting paint flags and gravity. The attribute
 * setters turn loosely typed values into view calls, and those that can change the measured size
 * mark the layout node dirty. Text reaches the view through setValue and its aliases: it is either
 * formatted as money through a FormatHelper callback or passed straight to applyText, and both
 * paths finish in updateVisibility. Colors are kept as state and resolved together in applyColors.
 * Every setter uses textView, so onCreateView must run first.
 */
package com.milelio.component.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaUnit;
import com.milelio.annotation.MaxUIAttributeAnnotation;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.FormatHelper;
import com.milelio.component.TextPropsParser;
import com.milelio.component.TypefaceTextView;
import com.milelio.component.ValueConverter;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.res.TypefaceContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

public class MaxUIText extends Component {

    /**
     * Flags of the fresh view, used as the base in setTextDecoration so a new decoration replaces
     * the previous one rather than adding to it.
     */
    public int paintFlags;
    /**
     * Gravity of the fresh view, restored by setTextAlign for a missing or non-string value and
     * for "justify".
     */
    public int defaultGravity;
    public TextView textView;
    /**
     * Last applied weight; setFontWeight returns early when the same string arrives again.
     */
    public String fontWeight;
    public int hintColor;
    /**
     * setMaxLines adds an END ellipsis for a single line only while this is still empty.
     */
    public String ellipsize;
    /**
     * Kept as a color string rather than a resolved int, so applyColors can resolve it again
     * whenever the disabled state changes.
     */
    public String textColor;
    public String format;
    /**
     * While false, updateVisibility returns without touching the node or the view.
     */
    public boolean layoutReady = false;
    /**
     * When true, applyColors paints both text and hint in a fixed gray instead of textColor and
     * hintColor.
     */
    public boolean disabled = false;

    public MaxUIText(MaxUIContext context) {
        super(context);
    }

    /**
     * Static entry point so the anonymous format callback can mark the outer instance dirty.
     */
    public static void markDirty(MaxUIText text) {
        text.setDirty();
    }

    @Override
    public String toString() {
        // Reads textView, so it is only usable after onCreateView.
        return super.toString() + " text: '" + textView.getText() + "'";
    }

    public void updateVisibility() {
        if (!layoutReady) {
            return;
        }
        // An auto-height text with no text and no hint collapses to zero space, while a fixed
        // height keeps its box even when empty. For example, an empty auto-height text is hidden
        // even when visibility is "visible".
        if (getNode().getHeight().unit == YogaUnit.AUTO && StringUtils.isEmpty(textView.getText())
                && StringUtils.isEmpty(textView.getHint())) {
            getNode().setDisplay(YogaDisplay.NONE);
            ((TextView) getView()).setVisibility(View.GONE);
        } else if (condition && StringUtils.equalsIgnoreCase(getVisibility(), "visible")) {
            getNode().setDisplay(YogaDisplay.FLEX);
            ((TextView) getView()).setVisibility(View.VISIBLE);
        } else {
            getNode().setDisplay(YogaDisplay.NONE);
            ((TextView) getView()).setVisibility(View.GONE);
        }
    }

    @Override
    public void resetStyle() {
    }

    public void setFontSize(@MaxUIAttributeAnnotation Object o) {
        Integer fontSize = ValueConverter.toInteger(o);
        // The node is marked dirty before either branch, because any size change alters the
        // measurement.
        setDirty();
        if (fontSize != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MaxUIDensityHelper.scale2px(getDisplay(), fontSize));
        } else {
            // A value that cannot be converted is logged, and the size falls back to the same
            // adapted 24 that onCreateView sets.
            MaxStyleParser.parseFieldErrorLog(this, "fontSize", o);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MaxUIDensityHelper.scale2px(getDisplay(),
                    MaxUIDensityHelper.cal4AdaptScreen(24f)));
        }
    }

    public void setFontWeight(@MaxUIAttributeAnnotation Object o) {
        // Non-string values are ignored and leave the current weight in place.
        if (o instanceof String) {
            String weight = (String) o;
            if (StringUtils.equals(fontWeight, weight)) {
                return;
            }
            fontWeight = weight;
            textView.getPaint().setStyle(Paint.Style.FILL);
            textView.getPaint().setStrokeWidth(0f);
            // Any unrecognized weight string is treated as "normal".
            switch (fontWeight) {
                case "bold":
                    textView.setTypeface(null, Typeface.BOLD);
                    break;
                case "medium":
                    // medium weight is simulated with a thin stroke around the glyphs
                    textView.setTypeface(null, Typeface.NORMAL);
                    // The paint style and stroke width are reset before the switch, so only medium
                    // keeps the stroke on the paint.
                    textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                    textView.getPaint().setStrokeWidth(0.4f);
                    break;
                case "normal":
                default:
                    textView.setTypeface(null, Typeface.NORMAL);
                    break;
            }
            // A new weight changes glyph widths, so only a dimension sized by its content needs to
            // be measured again.
            if (getNode().getWidth().unit == YogaUnit.AUTO || getNode().getHeight().unit == YogaUnit.AUTO) {
                invalidate();
                setDirty();
            }
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return TextPropsParser.class;
    }

    public void setHint(Object hint) {
        // A null hint becomes empty, so updateVisibility treats it as no hint.
        if (hint == null) {
            textView.setHint("");
        } else {
            textView.setHint(String.valueOf(hint));
        }
    }

    public void setHintColor(Object hint) {
        // A value that is neither a String nor an Integer leaves hintColor unchanged, but the
        // colors are still applied again.
        if (hint instanceof String) {
            hintColor = ViewUtils.getColor((String) hint);
        } else if (hint instanceof Integer) {
            hintColor = (int) hint;
        }
        applyColors();
    }

    public void setMaxEms(@MaxUIAttributeAnnotation Object o) {
        Integer emsValue = null;
        // Accepts digit-only strings or numbers; anything else, including an empty or too long digit
        // string, means no limit.
        if (o instanceof String && TextUtils.isDigitsOnly((String) o)) {
            try {
                emsValue = Integer.parseInt((String) o);
            } catch (NumberFormatException ignored) {
            }
        } else if (o instanceof Number) {
            emsValue = ((Number) o).intValue();
        }
        if (emsValue != null) {
            textView.setMaxEms(emsValue);
        } else {
            // Integer.MAX_VALUE acts as the "no limit" value.
            textView.setMaxEms(Integer.MAX_VALUE);
        }
    }

    public void setMaxLines(@MaxUIAttributeAnnotation Object o) {
        Integer linesValue = null;
        if (o instanceof String && TextUtils.isDigitsOnly((String) o)) {
            try {
                linesValue = Integer.parseInt((String) o);
            } catch (NumberFormatException ignored) {
            }
        } else if (o instanceof Number) {
            linesValue = ((Number) o).intValue();
        }
        // A null, zero or negative value makes the view unlimited and multiline with no minimum
        // line count.
        if (linesValue == null || linesValue <= 0) {
            textView.setSingleLine(false);
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setMinLines(0);
        } else {
            // For example, "1" gives a single line with an END ellipsis unless setEllipsize ran
            // first, and "3" gives up to three wrapped lines.
            textView.setSingleLine(linesValue == 1);
            textView.setMaxLines(linesValue);
            if (linesValue == 1 && TextUtils.isEmpty(ellipsize)) {
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    public void setValue(@MaxUIAttributeAnnotation Object o) {
        // Only the "money" format is handled specially; any other format, including null, shows
        // the converted text unchanged.
        if ("money".equals(format)) {
            // the formatted text is delivered through the callback
            FormatHelper.formatMoney(o, null, this, 0, new TextFormatCallback<String>(this, o) {
                @Override
                public void onFormatted(String orgText, String result, String extra) {
                    textView.setText(result);
                    invalidate();
                    // This path marks the node dirty only when both width and height are auto,
                    // just as applyText does.
                    if (getNode().getWidth().unit == YogaUnit.AUTO && getNode().getHeight().unit == YogaUnit.AUTO) {
                        markDirty(MaxUIText.this);
                    }
                    updateVisibility();
                }
            });
        } else {
            applyText(o);
        }

    }

    /**
     * Callback of FormatHelper for a text: it keeps the text and the value to show unformatted
     * when formatting fails.
     */
    public abstract static class TextFormatCallback<T> implements FormatHelper.FormatCallback<T> {
        public final MaxUIText maxUIText;
        public final Object value;

        public TextFormatCallback(MaxUIText maxUIText, Object value) {
            this.maxUIText = maxUIText;
            this.value = value;
        }
    }

    /**
     * "underline" and "line-through" add their line to the view's original paint flags; any other
     * value removes the line.
     */
    public void setTextDecoration(Object value) {
        // Starting from the baseline means that switching from "underline" to "line-through" drops
        // the underline.
        int flags = paintFlags;
        if ("underline".equals(value)) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        } else if ("line-through".equals(value)) {
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        textView.setPaintFlags(flags);
        invalidate();
    }

    public final void applyText(Object value) {
        String strClickText = ValueConverter.toText(value);
        // If the text is unchanged nothing is set or measured. An unchanged empty text still
        // refreshes visibility, so an empty value can hide the node once layout is ready.
        if (StringUtils.equals(strClickText, textView.getText().toString())) {
            if (StringUtils.isEmpty(strClickText)) {
                updateVisibility();
            }
            return;
        }
        textView.setText(strClickText);
        invalidate();
        // A size is measured again only when both dimensions follow the content.
        if (getNode().getWidth().unit == YogaUnit.AUTO && getNode().getHeight().unit == YogaUnit.AUTO) {
            setDirty();
        }
        updateVisibility();
    }

    public MaxUIText() {
    }

    /**
     * All three aliases call the overridable setValue, so a subclass override also sees text set
     * through them.
     */
    public void setText(Object o) { setValue(o); }

    public void setTextValue(Object o) { setValue(o); }

    public void setTextContent(Object o) { setValue(o); }

    public void setTextAlign(@MaxUIAttributeAnnotation Object align) {
        String gravity = null;
        // A non-string value resets the view to defaultGravity.
        if (align instanceof String) {
            gravity = (String) align;
        }
        if (gravity != null) {
            if ("justify".equals(gravity)) {
                // Justification mode 1 is inter-word justification, available from API 26; on
                // older devices "justify" only restores the default gravity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    textView.setJustificationMode(1);
                }
                textView.setGravity(defaultGravity);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Any other alignment clears justification, so a previous "justify" does not
                    // persist.
                    textView.setJustificationMode(0);
                }
                TextView v = textView;
                switch (gravity) {
                    case "left":
                        // START and END follow layout direction, so "left" and "right" swap in
                        // right-to-left locales.
                        v.setGravity(Gravity.START);
                        break;
                    case "center":
                        v.setGravity(Gravity.CENTER);
                        break;
                    case "right":
                        v.setGravity(Gravity.END);
                        break;
                    case "centerHorizontal":
                        v.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case "top":
                        v.setGravity(Gravity.TOP);
                        break;
                    case "centerVertical":
                        v.setGravity(Gravity.CENTER_VERTICAL);
                        break;
                    case "bottom":
                        v.setGravity(Gravity.BOTTOM);
                        break;
                    default:
                        // An unknown string throws instead of keeping the old gravity.
                        throw new IllegalArgumentException("unknown enum value: " + align);
                }
            }
        } else {
            textView.setGravity(this.defaultGravity);
        }
    }

    public void setEllipsize(@MaxUIAttributeAnnotation Object value) {
        // Non-string values leave both the field and the view unchanged.
        if (value instanceof String) {
            ellipsize = (String) value;
            switch (ellipsize) {
                case "clip":
                    textView.setEllipsize(null);
                    break;
                case "ellipsis":
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                // Unknown values behave like "clip" and remove the ellipsis.
                default:
                    textView.setEllipsize(null);
                    break;
            }
        }
    }

    @Override
    public View onCreateView() {
        textView = new TypefaceTextView(this, getAndroidContext());
        // The flags and gravity are read before any styling, so they reflect the view's own
        // defaults.
        paintFlags = textView.getPaintFlags();
        defaultGravity = textView.getGravity();
        textView.getLetterSpacing();
        textColor = "#1B202A";
        textView.setTextColor(ViewUtils.getColor("#1B202A"));
        // Turning off font padding removes the extra space above and below the glyphs, so the
        // height follows the text size.
        textView.setIncludeFontPadding(false);

        hintColor = ViewUtils.getColor("#A5A5A6");
        textView.setHintTextColor(hintColor);

        // Same default size that setFontSize falls back to.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MaxUIDensityHelper.scale2px(getDisplay(),
                MaxUIDensityHelper.cal4AdaptScreen(24f)));

        Typeface typeface = TypefaceContext.getDefaultTypeface();
        // Without a default typeface the view keeps its own.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        return textView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // First visibility pass; it has no effect until layoutReady is true.
        updateVisibility();
    }

    public final void applyColors() {
        // The disabled gray overrides both colors without changing textColor or hintColor, so
        // re-enabling restores them.
        if (disabled) {
            textView.setTextColor(ViewUtils.getColor("#D1D2D4"));
            textView.setHintTextColor(ViewUtils.getColor("#D1D2D4"));
        } else {
            textView.setHintTextColor(hintColor);
            textView.setTextColor(ViewUtils.getColor(textColor));
        }
    }

    public void setTextColor(@MaxUIAttributeAnnotation Object color) {
        // Non-string colors are ignored, including resolved int values.
        if (!(color instanceof String)) {
            return;
        }
        textColor = (String) color;
        applyColors();
    }

    @Override
    public void setDisable(Object disable) {
        // Only a Boolean true disables; null, false or any other type enables.
        disabled = disable instanceof Boolean && (boolean) disable;
        // Runs the stored color back through setTextColor, so applyColors picks up the new
        // disabled state.
        setTextColor(textColor);
        super.setDisable(disable);
    }

    public String readText() {
        // String.valueOf turns the displayed CharSequence into a String without its spans.
        return String.valueOf(textView.getText());
    }
}
