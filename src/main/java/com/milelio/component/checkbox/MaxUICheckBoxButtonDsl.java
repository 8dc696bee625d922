/*
 * A checkbox built on the radio button DSL that adds a three-state status (unchecked, checked,
 * partial) on top of the inherited checked flag. Unless useDefaultLook is true, buildDot replaces
 * the round dot with a square container holding an image. The image's drawable and visibility
 * follow the status, while refreshColors paints the container's background and border. setChecked
 * and setStatus keep status and checked in step, and getStatus derives status from checked when it
 * is still unset.
 */
package com.milelio.component.checkbox;

import com.blankj.utilcode.util.ObjectUtils;
import com.milelio.component.R;
import com.milelio.component.image.MaxUIImage;
import com.milelio.component.radio.MaxUIRadioButtonDsl;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.MaxUIDensityHelper;

@Deprecated
public class MaxUICheckBoxButtonDsl extends MaxUIRadioButtonDsl {

    public CheckBoxStatus status;
    public Boolean useDefaultLook;
    public MaxUIImage image;

    public MaxUICheckBoxButtonDsl(MaxUIContext maxUIContext) {
        super(maxUIContext);
    }

    @Override
    public void buildDot() {
        // A null useDefaultLook counts as false and selects the image look.
        if (useDefaultLook != null && useDefaultLook) {
            super.buildDot();
        } else {
            image = new MaxUIImage(getMaxUIContext());
            image.getNode().setWidthPercent(100);
            image.getNode().setHeightPercent(100);
            // 去掉圆形
            if (!ObjectUtils.equals("0px", borderRadius)) {
                borderRadius = "0px";
                circle.setBorderRadiusAll(borderRadius);
            }
            // Clearing the container removes the inherited round dot before the image goes in.
            circle.removeAll();
            circle.add(image);
        }
    }

    @Override
    public Component<?> getDot() {
        if (useDefaultLook != null && useDefaultLook) {
            return dot;
        }
        // image stays null until the custom branch of buildDot has run.
        return image;
    }

    @Override
    public void refreshColors() {
        if (disabled) {
            // PART is styled like CHECKED, filled with no border; only the image tells the two
            // apart.
            if (getStatus() == CheckBoxStatus.CHECKED || getStatus() == CheckBoxStatus.PART) {
                circle.setBackgroundColor(checkedDisabledColor);
                circle.setBorderWidth(0);
            } else {
                circle.setBackgroundColor(disabledBg);
                circle.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2));
                circle.setBorderColor(disabledBorder);
            }
        } else {
            if (getStatus() == CheckBoxStatus.CHECKED || getStatus() == CheckBoxStatus.PART) {
                circle.setBackgroundColor(checkedColor);
                circle.setBorderWidth(0);
            } else {
                circle.setBackgroundColor(uncheckedBg);
                circle.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2));
                circle.setBorderColor(uncheckedBorder);
            }
        }
    }

    @Override
    public void updateDotVisibility() {
        // With the default look no image exists, so nothing changes here.
        if (image == null) return;
        switch (getStatus()) {
            case CHECKED:
                image.imageView.setImageResource(R.drawable.svg_checked);
                image.setVisibility("visible");
                break;
            case PART:
                image.imageView.setImageResource(R.drawable.svg_check_part);
                image.setVisibility("visible");
                break;
            // Placing default before UNCHECKED makes any unexpected value hide the image as well.
            default:
            case UNCHECKED:
                image.imageView.setImageDrawable(null);
                image.setVisibility("gone");
                break;
        }
    }

    public CheckBoxStatus getStatus() {
        if (status == null) {
            // Derived from checked only while status is null; after that it changes only through
            // setChecked or setStatus.
            status = checked ? CheckBoxStatus.CHECKED : CheckBoxStatus.UNCHECKED;
        }
        return status;
    }

    @Override
    public void setChecked(boolean checked, boolean fromUser) {
        // setChecked never produces PART; it maps to CHECKED or UNCHECKED before the parent
        // updates checked.
        if (checked) {
            status = CheckBoxStatus.CHECKED;
        } else {
            status = CheckBoxStatus.UNCHECKED;
        }
        super.setChecked(checked, fromUser);
    }

    public void setStatus(CheckBoxStatus newStatus, boolean fromUser) {
        // An identical status returns with no refresh; PART sets checked to false, so checked
        // alone cannot tell PART from UNCHECKED.
        if (status == newStatus) return;
        status = newStatus;
        switch (status) {
            case UNCHECKED:
                checked = false;
                break;
            case CHECKED:
                checked = true;
                break;
            case PART:
                checked = false;
                break;
        }
        refresh();
    }


}
