/*
 * Extends the text component so that occurrences of configured keywords get character styles and,
 * optionally, click handling. Each setValue sets the text through the parent class, then schedules
 * applyHighlights on the main thread after a short delay. A new call cancels any pass still
 * waiting, so a burst of updates results in one pass. applyHighlights rebuilds the spans from the
 * plain current text using the rule maps in keywordRules, then replaces the view text and requests
 * layout.
 */
package com.milelio.component.text.paragraph;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.ParagraphPropsParser;
import com.milelio.component.StrokeStyleSpan;
import com.milelio.component.ValueConverter;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaxUIParagraph extends MaxUIText {
    /**
     * Each map holds a "keyword" entry (a string or a list) plus the style keys that
     * applyHighlights recognizes.
     */
    public final List<Map> keywordRules = new ArrayList<>(0);
    /**
     * Stored as one Runnable instance so that removeCallbacks can find and cancel the pending
     * post.
     */
    public final Runnable highlightTask = this::applyHighlights;
    /**
     * While non-null, each styled match also gets a clickable span.
     */
    public OnKeywordClickListener listener;

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ParagraphPropsParser.class;
    }

    /**
     * The second argument is the zero-based number of the styled match for that keyword, not a
     * character offset.
     */
    public static interface OnKeywordClickListener {
        void onKeywordClicked(String keyword, int indexInWholeText);
    }


    public final void applyHighlights() {
        // toString drops existing spans, so each pass starts from plain text and repeated passes
        // do not stack styles.
        String strContent = ((TextView) getView()).getText().toString();
        if (StringUtils.isEmpty(strContent) || keywordRules.isEmpty()) {
            return;
        }
        int ruleCount = keywordRules.size();
        SpannableStringBuilder sb = new SpannableStringBuilder(strContent);
        for (int rule = 0; rule < ruleCount; rule++) {
            Map ruleMap = keywordRules.get(rule);
            // A null rule ends the method before the text is replaced, so no spans from any rule
            // are applied.
            if (ruleMap == null) {
                return;
            }
            ArrayList<String> keyWords = new ArrayList<>(0);
            Object keywordO = ruleMap.get("keyword");
            if (keywordO instanceof String) {
                keyWords.add((String) keywordO);
            } else if (keywordO instanceof List) {
                for (Object item : (List) keywordO) {
                    // List items are converted to text one by one, so non-string keywords are
                    // matched by their text form.
                    keyWords.add(ValueConverter.toText(item));
                }
            }
            if (keyWords.isEmpty()) {
                continue;
            }
            for (String keyword : keyWords) {
                // Keywords are quoted before compiling, so metacharacters match literally.
                Pattern pattern = Pattern.compile(Pattern.quote(keyword));
                // Matching always runs on the plain string. Spans from several rules, or from
                // overlapping keywords, are all added to the same range.
                Matcher matcher = pattern.matcher(strContent);
                // The counter restarts for each keyword and advances only for matches that receive
                // a style.
                int findKeywordIndex = 0;
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    List<CharacterStyle> characterStyles = new ArrayList<>(0);
                    // Every entry of the rule is checked, including "keyword"; keys that are not
                    // recognized add no style.
                    for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) ruleMap.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        CharacterStyle style = null;
                        if (!StringUtils.isEmpty(key)) {
                            switch (key) {
                                case "fontSize":
                                    int fontSize = ValueConverter.toInt(value);
                                    // The size is scaled the same way as in setFontSize; zero or
                                    // negative sizes are skipped.
                                    if (fontSize > 0) {
                                        style = new AbsoluteSizeSpan((int) MaxUIDensityHelper.scale2px(getDisplay(), fontSize));
                                    }
                                    break;
                                case "color":
                                    if (value instanceof String) {
                                        style = new ForegroundColorSpan(ViewUtils.getColor((String) value));
                                    }
                                    break;
                                case "fontWeight":
                                    if ("bold".equals(value)) {
                                        style = new StrokeStyleSpan(Typeface.BOLD, false);
                                    } else if ("medium".equals(value)) {
                                        style = new StrokeStyleSpan(Typeface.NORMAL, true);
                                    } else if ("normal".equals(value)) {
                                        style = new StrokeStyleSpan(Typeface.NORMAL, false);
                                    }
                                    break;
                                case "fontStyle":
                                    if ("italic".equals(value)) {
                                        style = new StyleSpan(Typeface.ITALIC);
                                    }
                                    break;
                                case "textDecoration":
                                    if ("underline".equals(value)) {
                                        style = new UnderlineSpan();
                                    } else if ("line-through".equals(value)) {
                                        style = new StrikethroughSpan();
                                    }
                                    break;
                                case "backgroundColor":
                                    if (value instanceof String) {
                                        style = new BackgroundColorSpan(ViewUtils.getColor((String) value));
                                    }
                                    break;
                            }
                        }
                        if (style != null) {
                            characterStyles.add(style);
                        }
                    }
                    if (characterStyles.isEmpty()) {
                        // A match with no usable style gets no click span and does not advance the
                        // counter.
                        continue;
                    }
                    for (CharacterStyle characterStyle : characterStyles) {
                        sb.setSpan(characterStyle, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (listener != null) {
                        // For example, keyword "a" in "a b a" with a color rule gets spans at 0–1
                        // with index 0 and at 4–5 with index 1.
                        ClickableSpan clickableSpan = new KeywordClickableSpan(keyword, findKeywordIndex);
                        sb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    findKeywordIndex++;
                }
            }
        }
        ((TextView) getView()).setText(sb);
        invalidate();
        // Size spans can change the measured text, so layout is requested as well as a redraw.
        requestLayout();
        updateVisibility();
    }

    public class KeywordClickableSpan extends ClickableSpan {
        public final String keyword;
        public final int index;

        public KeywordClickableSpan(String keyword, int index) {
            this.index = index;
            this.keyword = keyword;
        }

        @Override
        public void onClick(View widget) {
            // The listener is read at click time, so clearing it afterwards turns off existing
            // spans.
            if (listener != null) {
                listener.onKeywordClicked(keyword, index);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    public final void scheduleHighlight() {
        // Cancels the pending pass before posting a new one, so only one pass runs, 32 ms after
        // the latest call.
        ThreadUtils.getMainHandler().removeCallbacks(highlightTask);
        ThreadUtils.getMainHandler().postDelayed(highlightTask, 32);
    }

    @Override
    public void setValue(Object o) {
        // The text is set first, so the delayed pass reads the new content; a money value still
        // has to arrive through its callback.
        super.setValue(o);
        scheduleHighlight();
    }
}
