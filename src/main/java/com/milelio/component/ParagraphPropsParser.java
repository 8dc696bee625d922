/*
 * Adds two paragraph-specific entries on top of the general text parser: a "match" prop that fills
 * the paragraph's keyword rules and an "onMatchClick" event that makes matched keywords clickable.
 * Both entries end by calling scheduleHighlight, so the text is rebuilt once its rules or its
 * listener change. Every key goes to TextPropsParser first, so plain text props still apply to the
 * same component.
 */
package com.milelio.component;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.milelio.common.log.MaxUILogger;
import com.milelio.component.text.paragraph.MaxUIParagraph;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;

import java.util.List;
import java.util.Map;

public class ParagraphPropsParser extends TextPropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object value) {
        // The base text parser handles the key first. The "match" branch below only adds work on
        // top of it.
        super.handlerProp(component, key, value);
        MaxUIParagraph paragraph = (MaxUIParagraph) component;
        if ("match".equals(key)) {
            if (value != null) {
                // A non-null value replaces all earlier rules rather than appending to them. A
                // null value leaves the current rules and highlight untouched.
                paragraph.keywordRules.clear();
                if (value instanceof Map) {
                    paragraph.keywordRules.add((Map) value);
                } else {
                    // Only a single Map or a List of Maps is accepted. Any other type is logged,
                    // and the method returns without scheduling a highlight.
                    if (!(value instanceof List)) {
                        MaxUILogger.e("===>MaxUIParagraph " + paragraph.getId() + "setMathByProps unknown: " + value);
                        return;
                    }
                    // Entries in the list that are not maps are skipped silently. For example,
                    // [{…}, "x", {…}] yields two rules.
                    for (Object rule : (List) value) {
                        if (rule instanceof Map) {
                            paragraph.keywordRules.add((Map) rule);
                        }
                    }
                }
                paragraph.scheduleHighlight();
            }
        }
    }

    @Override
    public void handlerEvent(Component<? extends View> component, String key, MaxFunction function) {
        super.handlerEvent(component, key, function);
        MaxUIParagraph paragraph = (MaxUIParagraph) component;
        if ("onMatchClick".equals(key)) {
            // The listener passes the keyword and its index in the whole text to the script
            // function, with a null receiver. The view then gets LinkMovementMethod so clickable
            // spans receive taps, and highlight colour 0 keeps tapped spans from being tinted.
            paragraph.listener = new MaxUIParagraph.OnKeywordClickListener() {
                @Override
                public void onKeywordClicked(String keyword, int indexInWholeText) {
                    function.call(null, keyword, indexInWholeText);
                }
            };
            ((TextView) paragraph.getView()).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) paragraph.getView()).setHighlightColor(0);
            paragraph.scheduleHighlight();
        }
    }
}
