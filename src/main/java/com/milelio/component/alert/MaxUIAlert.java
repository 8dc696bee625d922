/*
 * Builds an alert view as a flexbox layout on the component's own node, holding one message text,
 * and names the alert props parser so the framework can apply the alert's properties.
 */
package com.milelio.component.alert;

import android.view.View;

import com.milelio.component.AlertPropsParser;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public final class MaxUIAlert extends ComponentLayout {
    public MaxUIText messageText;

    @Override
    public View onCreateView() {
        FlexboxLayout resultLayout = new FlexboxLayout(getAndroidContext(), getNode());
        messageText = new MaxUIText(getMaxUIContext());
        messageText.setTextColor("#A5000000");
        // The message starts hidden, so the alert shows no text until its visibility is changed.
        messageText.setVisibility("gone");
        // The 14 size is scaled by the density helper before it becomes the font size.
        float scaleText = MaxUIDensityHelper.cal4AdaptScreen(14.0F);
        messageText.setFontSize(Float.valueOf(scaleText));
        // The message spans the full width of the alert layout.
        messageText.setWidthPercent(100.0F);
        resultLayout.addViewNode(messageText.getViewNode());
        return resultLayout;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return AlertPropsParser.class;
    }
}
