/*
 * Builds the dialog's title bar: a bold "Cancel" text, a flexible middle area holding a centered
 * title, and a bold "OK" text, laid out in a row. Taps on the two buttons are forwarded to the
 * TitleClickCallback assigned by the owner, such as PickerDialog. updateVisibility hides the whole
 * bar only when all three texts are empty.
 */
package com.milelio.component.picker.view;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public class PickerTitle extends Component<FlexboxLayout> {
    /**
     * May stay null; button taps are then ignored.
     */
    public TitleClickCallback callback;
    public MaxUIText cancelText;
    public MaxUIText confirmText;
    public MaxUIText titleText;

    @Override
    public FlexboxLayout onCreateView() {
        FlexboxLayout layout = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setWidthPercent(100);
        // The bar spans the full width, with a screen-adapted height from the two given sizes.
        getNode().setHeight(MaxUIDensityHelper.cal4AdaptScreen(70f, 48f));

        cancelText = new MaxUIText(getMaxUIContext());
        cancelText.setValue("Cancel");
        cancelText.setHeightPercent(100);
        cancelText.setPaddingHorizontal(30);
        cancelText.setTextColor("#1B202A");
        cancelText.setFontWeight("bold");
        cancelText.setTextAlign("center");
        cancelText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f, 16f));
        // Method references route taps to handlers that check the callback for null first.
        cancelText.setOnClickListener(this::onCancelClick);

        confirmText = new MaxUIText(getMaxUIContext());
        confirmText.setValue("OK");
        confirmText.setHeightPercent(100);
        confirmText.setPaddingHorizontal(30);
        confirmText.setTextColor("#FF6000");
        confirmText.setFontWeight("bold");
        confirmText.setTextAlign("center");
        confirmText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f, 16f));
        confirmText.setOnClickListener(this::onConfirmClick);

        // Flex 1 lets the middle area take all remaining width, pushing Cancel and OK to the two
        // edges.
        MaxUIFlexbox middleLayout = new MaxUIFlexbox(getMaxUIContext());
        middleLayout.setFlex(1);
        middleLayout.setHeightPercent(100);


        titleText = new MaxUIText(getMaxUIContext());
        titleText.setValue("");
        titleText.setWidthPercent(100);
        titleText.setHeightPercent(100);

        titleText.setTextAlign("center");
        titleText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f, 16f));
        titleText.setOnClickListener(v->{
            // consume clicks
        });

        middleLayout.add(titleText);

        // View nodes are added directly in left-to-right order: Cancel, title area, OK.
        layout.addViewNode(cancelText.getViewNode());
        layout.addViewNode(middleLayout.getViewNode());
        layout.addViewNode(confirmText.getViewNode());

        return layout;
    }

    public PickerTitle(MaxUIContext maxUIContext) {
        super(maxUIContext);
    }

    @Override
    public void init() {
        super.init();
        // Only the bottom border has width, which draws a divider between the bar and the content
        // below.
        setPaddingAll(2);
        setBorderWidthLeft(0f);
        setBorderWidthTop(0f);
        setBorderWidthRight(0f);
        setBorderWidthBottom(2f);
        setBorderColor("#EDEDEE");



    }
    public PickerTitle() {}

    private void onCancelClick(View v) {
        // The field is read once into a local, so the null check and the call use the same
        // callback.
        TitleClickCallback listener = callback;
        if (listener != null) {
            listener.onCancelClicked();
        }
    }

    private void onConfirmClick(View v) {
        TitleClickCallback listener = callback;
        if (listener != null) {
            listener.onConfirmClicked();
        }
    }

    /**
     * Requires onCreateView to have run, since the three text fields are read here; with the
     * default "Cancel" and "OK" texts the bar stays visible even when the title is empty.
     */
    public final void  updateVisibility() {
        if(StringUtils.isEmpty(confirmText.readText()) && StringUtils.isEmpty(cancelText.readText())
         && StringUtils.isEmpty(titleText.readText())) {
            setVisibility("gone");
            return;
        }
        setVisibility("visible");
    }




    public interface TitleClickCallback {

        void onCancelClicked();

        void onConfirmClicked();
    }
}
