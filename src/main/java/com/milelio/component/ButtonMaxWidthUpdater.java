/*
 * Runnable that caps a button label's width as a percentage of the button so a visible icon keeps
 * its room; with the icon hidden the cap goes back to 100 percent.
 */
package com.milelio.component;

import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaUnit;
import com.milelio.component.button.MaxUIButtonNew;
import com.milelio.layout.FlexboxLayout;

public class ButtonMaxWidthUpdater implements Runnable {
    public final MaxUIButtonNew button;

    public ButtonMaxWidthUpdater(MaxUIButtonNew button) {
        this.button = button;
    }
    @Override
    public void run() {
        if (button.iconNode.getDisplay() == YogaDisplay.FLEX) {
            if (button.getWidthUnit() != YogaUnit.AUTO){
                // 文本最大宽度 = 90% 减去图标所占比例
                float labelMaxWidthPercent = (0.9f - (float) button.icon.getWidth() / ((FlexboxLayout) button.getView()).getWidth()) * 100;
                // Example: an icon 30 wide in a 300-wide button gives (0.9 - 0.1) * 100 = 80;
                // auto-width buttons keep their current cap.
                button.labelNode.setMaxWidthPercent(labelMaxWidthPercent);
            }
        } else {
            button.labelNode.setMaxWidthPercent(100);
        }

    }
}
