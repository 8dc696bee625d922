/*
 * A TextView that fills in the app's default typeface from TypefaceContext whenever a caller
 * passes a null typeface, and uses the bold typeface for bold style.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.milelio.component.button.MaxUIButtonNew;
import com.milelio.core.res.TypefaceContext;

/**
 * 未指定字体时，使用应用的默认字体（加粗样式使用加粗字体）
 */
public class BoldFallbackTextView extends TextView {

    public BoldFallbackTextView(MaxUIButtonNew button, Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // A passed typeface, or a missing default, goes to TextView unchanged. BOLD_ITALIC is not
        // equal to BOLD, so it gets the default typeface rather than the bold one.
        if (tf == null && TypefaceContext.getDefaultTypeface() != null) {
            if (Typeface.BOLD == style) {
                super.setTypeface(TypefaceContext.getBoldTypeface(), style);
            } else {
                super.setTypeface(TypefaceContext.getDefaultTypeface(), style);
            }
        } else {
            super.setTypeface(tf, style);
        }

    }
}
