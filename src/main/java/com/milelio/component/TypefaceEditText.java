/*
 * Edit text that fills in the app's typefaces when it is given a null typeface: an exact BOLD
 * style gets the bold typeface and any other style, including BOLD_ITALIC, gets the default. A
 * non-null typeface, or no configured default, passes through unchanged.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Typeface;

import com.milelio.component.atom.input.Input;
import com.milelio.component.atom.input.MaxUIEditText;
import com.milelio.core.res.TypefaceContext;

public class TypefaceEditText extends MaxUIEditText {

    public TypefaceEditText(Input input, Context context) {
        super(context);
    }
    @Override
    public void setTypeface(Typeface tf, int style) {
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
