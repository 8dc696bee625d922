/*
 * Switches a calendar title TextView to the formatted text of a new date. The switch is either
 * instant or a two-phase slide: the old text fades out while sliding away, then the new text
 * slides in from the opposite side. The direction field picks the horizontal or vertical axis, and
 * currentValue keeps the last shown date, which decides which way the text slides.
 */
package com.milelio.component;

import android.animation.Animator;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

public class TextSwitchAnimator {
    public final TextView textView;
    /**
     * This formatter turns a CalendarDay into the title text.
     */
    public DateTitleFormatter mode = DateTitleFormatter.YEAR_MONTH_FORMATTER;

    public final Interpolator interpolator = new DecelerateInterpolator(2);
    /**
     * The slide distance is 20dp in pixels; at a density of 3 that is 60px.
     */
    public final int offset;
    public final int duration;
    /**
     * Each of the two phases lasts half of the platform's short animation time.
     */
    public final int halfDuration;
    // 1 表示水平方向切换，其它为垂直方向
    public int direction = 0;

    public long lastTimestamp = 0;
    public CalendarDay currentValue = null;

    public TextSwitchAnimator(final TextView textView) {

        this.textView = textView;
        final Resources resources = this.textView.getResources();

        this.duration = 400;
        this.halfDuration = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
        this.offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
    }

    public void setDirection(final int direction) {
        this.direction = direction;
    }

    public final void animateTextChange(final long timestamp, final CalendarDay value, final boolean up) {
        // Cancelling fires the previous listener's onAnimationCancel, and the resets below ensure
        // a new switch always starts from rest.
        textView.animate().cancel();
        if (direction == 1) {
            textView.setTranslationX(0);
        } else {
            textView.setTranslationY(0);
        }
        textView.setAlpha(1f);

        this.lastTimestamp = timestamp;

        final CharSequence text = this.mode.format(value);

        // Without animation the text is set at once, and currentValue is still updated below.
        if (!up) {
            this.textView.setText(text);
        } else {
            // currentValue must already be set when up is true. A later date gives dir 1, so with
            // a 60px offset the old text moves to -60 and the new text enters from +60; an earlier
            // or equal date reverses this.
            int dir = currentValue.date.isBefore(value.date) ? 1 : -1;
            final int distance = offset * dir;

            final ViewPropertyAnimator animator = textView.animate();
            if (direction == 1) {
                animator.translationX(distance * -1);
            } else {
                animator.translationY(distance * -1);
            }
            animator
                    .alpha(0f)
                    .setDuration(this.halfDuration)
                    .setInterpolator(this.interpolator)
                    .setListener(new TextSwitchAnimatorListener() {
                        @Override
                        public void onAnimationCancel(final Animator animation) {
                            // An interrupted fade-out leaves the old text fully visible at rest,
                            // and the new text is never set.
                            if (direction == 1) {
                                textView.setTranslationX(0);
                            } else {
                                textView.setTranslationY(0);
                            }
                            textView.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The text is swapped at the midpoint, while the view is transparent
                            // and at the opposite offset.
                            textView.setText(text);
                            if (direction == 1) {
                                textView.setTranslationX(distance);
                            } else {
                                textView.setTranslationY(distance);
                            }

                            final ViewPropertyAnimator slideInAnimator = textView.animate();
                            if (direction == 1) {
                                slideInAnimator.translationX(0);
                            } else {
                                slideInAnimator.translationY(0);
                            }
                            slideInAnimator
                                    .alpha(1f)
                                    .setDuration(halfDuration)
                                    .setInterpolator(interpolator)
                                    .setListener(new TextSwitchAnimatorListener())
                                    .start();
                        }
                    })
                    .start();
        }

        // Recorded in both branches so the next animated switch can compare dates.
        currentValue = value;
    }
}
