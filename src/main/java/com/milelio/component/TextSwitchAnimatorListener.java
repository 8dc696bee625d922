package com.milelio.component;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener of the title switch animation of {@link TextSwitchAnimator}; it overrides only the
 * callbacks it needs.
 */
public class TextSwitchAnimatorListener extends AnimatorListenerAdapter {
}
