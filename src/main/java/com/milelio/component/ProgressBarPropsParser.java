/*
 * Applies ProgressBar props to the inner Android progress bar of a MaxUIProgressBar once the base
 * parser has run.
 */
package com.milelio.component;

import android.content.res.ColorStateList;
import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.progressbar.MaxUIProgressBar;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

/**
 * Props of a ProgressBar: percent (0 to 100), strokeColor (the done part) and trailColor (the
 * rest).
 */
public class ProgressBarPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        MaxUIProgressBar bar = (MaxUIProgressBar) component;
        if ("percent".equals(name)) {
            // The value is clamped after conversion, so 150 sets 100 and -5 sets 0.
            bar.progressBar.setProgress(Math.max(0, Math.min(100, ValueConverter.toInt(value))));
        } else if ("strokeColor".equals(name) && value instanceof String) {
            bar.progressBar.setProgressTintList(ColorStateList.valueOf(ViewUtils.getColor((String) value)));
        } else if ("trailColor".equals(name) && value instanceof String) {
            bar.progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ViewUtils.getColor((String) value)));
        }
    }
}
