/*
 * Extends StyleSpan so that, when stroke is set, glyphs are drawn filled and outlined with a
 * 0.5-pixel stroke, which thickens them on top of the chosen typeface style.
 */
package com.milelio.component;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Span to apply a text style such as bold and italic.
 */
public class StrokeStyleSpan extends StyleSpan {

    public boolean stroke;

    public StrokeStyleSpan(int style, boolean stroke) {
        super(style);
        this.stroke = stroke;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The stroke is set before the base class applies the typeface style. When stroke is false
        // the paint is left as the base class sets it.
        if (stroke) {
            ds.setStyle(Paint.Style.FILL_AND_STROKE);
            ds.setStrokeWidth(0.5f);
        }
        super.updateDrawState(ds);
    }
}
