/*
 * Text view that replaces a null typeface with the default typefaces from TypefaceContext when a
 * default is set, using the bold one only for style BOLD, so BOLD_ITALIC gets the default. A
 * non-null typeface passes through unchanged, and the constructor ignores its MaxUIText argument.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.milelio.component.text.MaxUIText;
import com.milelio.core.res.TypefaceContext;

public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(MaxUIText maxUIText, Context context) {
        super(context);
    }

    @Override
    public void setTypeface(final Typeface typeface, final int style) {
        if ((typeface == null) && (TypefaceContext.getDefaultTypeface() != null)) {
            if (Typeface.BOLD == style) {
                super.setTypeface(TypefaceContext.getBoldTypeface(), style);
            } else {
                super.setTypeface(TypefaceContext.getDefaultTypeface(), style);
            }
        } else {
            super.setTypeface(typeface, style);
        }

    }
}
