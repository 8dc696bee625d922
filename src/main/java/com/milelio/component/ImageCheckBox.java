/*
 * Check-box indicator that draws its mark as an image filling the container, with checked, partly
 * checked and unchecked states. status holds that three-state value and checked holds the parent's
 * plain flag; getStatus falls back to checked while status is null. setChecked keeps the two in
 * step and repaints. updateColors and updateVisibility both read getStatus, so they can show PART,
 * which checked alone cannot express.
 */
package com.milelio.component;

import com.milelio.component.checkbox.CheckBoxStatus;
import com.milelio.component.image.MaxUIImage;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.MaxUIDensityHelper;

public class ImageCheckBox extends RadioIndicator {

    public MaxUIImage image;
    public CheckBoxStatus status;

    public ImageCheckBox(MaxUIContext context) {
        super(context);
        // Runs setChecked so that status is set and the colors and image match the initial checked
        // flag.
        setChecked(isChecked());
    }

    @Override
    public void buildDot(MaxUIContext context) {
        image = new MaxUIImage(context);
        image.getNode().setWidthPercent(100);
        image.getNode().setHeightPercent(100);

        // Square corners and one full-size image replace whatever the container held.
        container.setBorderRadiusAll("0px");
        container.removeAll();
        container.add(image);
    }

    @Override
    public void resetState() {
        super.resetState();
        status = CheckBoxStatus.UNCHECKED;
    }

    @Override
    public void updateColors() {
        // Checked and partly checked boxes are filled with no border, while unchecked boxes get a
        // 2-unit border; each case has a disabled variant.
        if (disabled) {
            if (getStatus() == CheckBoxStatus.CHECKED || getStatus() == CheckBoxStatus.PART) {
                container.setBackgroundColor(checkedDisabledBgColor);
                container.setBorderWidth(0f);
            } else {
                container.setBackgroundColor(disabledBgColor);
                container.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2f));
                container.setBorderColor(disabledBorderColor);
            }
        } else {
            if (getStatus() == CheckBoxStatus.CHECKED || getStatus() == CheckBoxStatus.PART) {
                container.setBackgroundColor(checkedBgColor);
                container.setBorderWidth(0f);
            } else {
                container.setBackgroundColor(normalBgColor);
                container.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2f));
                container.setBorderColor(borderColor);
            }
        }
    }

    @Override
    public void updateVisibility() {
        if (checked) {
            getDot().setVisibility("visible");
        } else {
            getDot().setVisibility("gone");
        }

        if (image == null) {
            return;
        }

        // Placing default in the middle does not change matching: it still catches only statuses
        // other than CHECKED and PART, clearing the drawable and hiding the image.
        switch (getStatus()) {
            case CHECKED:
                image.imageView.setImageResource(R.drawable.svg_checked);
                image.setVisibility("visible");
                break;
            default:
                image.imageView.setImageDrawable(null);
                image.setVisibility("gone");
                break;
            case PART:
                image.imageView.setImageResource(R.drawable.svg_check_part);
                image.setVisibility("visible");
                break;
        }
    }

    @Override
    public Component<?> getDot() {
        // Until buildDot has run, the parent's dot is returned.
        if (image != null) {
            return image;
        }
        return dot;
    }

    public CheckBoxStatus getStatus() {
        if (status == null) {
            return checked ? CheckBoxStatus.CHECKED : CheckBoxStatus.UNCHECKED;
        }
        return status;
    }

    @Override
    public void setChecked(boolean isChecked) {
        status = isChecked ? CheckBoxStatus.CHECKED : CheckBoxStatus.UNCHECKED;
        checked = isChecked;
        updateColors();
        updateVisibility();
    }
}
