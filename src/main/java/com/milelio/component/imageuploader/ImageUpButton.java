/*
 * One tile of the image uploader grid, in one of two modes fixed at construction. In add mode it
 * shows an icon and label and asks the owning ImageUpLoader to open the picker. In image mode it
 * shows one URL with a delete corner that asks the owner to remove that entry. Both modes get a
 * mask that refreshState shows while disabled. The owner sets listener, size, borders and text
 * after construction through applyButtonStyle, and drives the spinner through showLoading and the
 * loadingPanel and rotateAnimator fields; clicks do nothing while disabled or before listener is
 * set.
 */
package com.milelio.component.imageuploader;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaPositionType;
import com.milelio.component.R;
import com.milelio.component.ImageUploaderCallback;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.image.MaxUIImage;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public class ImageUpButton extends ComponentLayout {
    public MaxUIImage image;
    public String url;
    public MaxUIIcon addIcon;
    public ImageUploaderCallback listener;
    /**
     * Mirrors the last Boolean passed to setDisable; the click handlers and refreshState read it.
     */
    public boolean disabled = false;
    /**
     * True builds the upload panel, false builds the image and delete button; the owner tests it
     * to find the add tile at the end of its children.
     */
    public final boolean addMode;
    public MaxUIText label;
    /**
     * Created on the first showLoading and kept afterwards; ImageUpLoader.setLoading cancels it to
     * stop the spinner.
     */
    public ValueAnimator rotateAnimator;
    public MaxUIFlexbox uploadPanel;
    public MaxUIImage loadingImage;
    public MaxUIFlexbox loadingPanel;
    public MaxUIFlexbox mask;

    public MaxUIFlexbox deleteButton;

    /**
     * Assigned by ImageUpLoader.applyButtonStyle, which also pushes it into label; it is still
     * null while the constructor runs.
     */
    public Object text;    //用户配置的文案

    public ImageUpButton(MaxUIContext context, boolean addMode) {
        super(context);
        this.addMode = addMode;
        // buildMask runs after either builder, so the mask is always added after the content
        // children.
        if (addMode) {
            buildAddView();
        } else {
            buildImageView();
        }
        buildMask();
    }

    @Override
    public void add(Component component, int index) {
        // Besides joining the component tree, the child's view node is inserted into this tile's
        // FlexboxLayout at the same index, keeping both lists in step.
        super.add(component, index);
        ((FlexboxLayout) getView()).addViewNode(component.getViewNode(), index);
    }

    public final void buildImageView() {
        // Fills the whole tile; the delete button is absolutely placed against the right edge on
        // top of it.
        image = new MaxUIImage(getMaxUIContext());
        image.setWidthPercent(100);
        image.setHeightPercent(100);

        deleteButton = new MaxUIFlexbox(getMaxUIContext());
        deleteButton.setBackgroundColor("#63000000");
        deleteButton.setPositionType(YogaPositionType.ABSOLUTE);
        deleteButton.setPositionRight(0);
        deleteButton.setHeight(36);
        deleteButton.setWidth(48);
        // Only the bottom-left corner is rounded here; setBorderRadiusAll later gives the
        // top-right corner the tile's radius.
        deleteButton.setBorderRadiusBottomLeft("80%");
        deleteButton.getNode().setAlignItems(YogaAlign.CENTER);
        deleteButton.getNode().setJustifyContent(YogaJustify.CENTER);
        MaxUIIcon icon = new MaxUIIcon(getMaxUIContext());
        icon.setHeight(32);
        icon.setWidth(32);
        icon.setColor("#FFFFFF");
        icon.setIconSource("kit-close");
        deleteButton.add(icon);
        // The click asks to remove the position this tile holds; listener must be an
        // ImageUpLoader or the cast throws.
        deleteButton.setOnClickListener(v -> {
            // The position is this tile's index among the owner's children. It matches its index
            // in urls because rebuildButtons adds image tiles in urls order with the add tile
            // last. removeUrl ignores -1 and other out-of-range values.
            if (!disabled) {
                if (listener != null) {
                    ((ImageUpLoader) listener).removeUrl(((ImageUpLoader) listener).getChildren().indexOf(ImageUpButton.this));
                }
            }
        });
        add(image);
        add(deleteButton);
    }

    public final void buildAddView() {
        uploadPanel = new MaxUIFlexbox(getMaxUIContext());
        uploadPanel.setBackgroundColor("#EDEDEE");
        uploadPanel.setWidthPercent(100);
        uploadPanel.setHeightPercent(100);
        uploadPanel.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        uploadPanel.getNode().setJustifyContent(YogaJustify.CENTER);
        uploadPanel.getNode().setAlignItems(YogaAlign.CENTER);

        addIcon = new MaxUIIcon(getMaxUIContext());
        addIcon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(32, 20));
        addIcon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(32, 20));


        label = new MaxUIText(getMaxUIContext());
        label.setWidthPercent(100);
        label.setTextColor("#000000");
        label.setFontWeight("bold");
        // This builder runs from the constructor, before text can be assigned, so the default
        // caption is what gets set here; applyButtonStyle replaces it with the configured text.
        if (text != null) {
            label.setTextValue(text);
        } else {
            label.setTextValue("上传图片");
        }
        label.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24, 14));
        label.setTextAlign("center");
        label.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(20));

        uploadPanel.add(addIcon);
        uploadPanel.add(label);

        // The owner decides how many images the picker may return, from its maxSelectNum and urls.
        uploadPanel.setOnClickListener(v -> {
            if (!disabled) {
                if (listener != null) {
                    ((ImageUpLoader) listener).openPicker(0);
                }
            }
        });

        add(uploadPanel);
        // Applies the enabled colours and the add icon; the mask does not exist yet at this point,
        // so only later calls reach it.
        refreshState();
    }

    /**
     * Shows a spinner over the upload panel; image tiles have no upload panel and return at once.
     */
    public void showLoading(){
        if(uploadPanel == null) return;
        // The panel is built once and reused. If the vector drawable cannot be created, the panel
        // is kept in the field but never attached, and later calls do not rebuild it.
        if(loadingPanel == null){
            loadingPanel = new MaxUIFlexbox(getMaxUIContext());
            loadingPanel.setWidthPercent(100);
            loadingPanel.setHeightPercent(100);
            loadingPanel.setBackgroundColor("#EDEDEE");
            loadingPanel.setPositionType(YogaPositionType.ABSOLUTE);
            loadingPanel.setVisibility("gone");
            loadingPanel.getNode().setAlignItems(YogaAlign.CENTER);
            loadingPanel.getNode().setJustifyContent(YogaJustify.CENTER);
            // Takes the radius last stored by setBorderRadiusAll; later radius changes do not
            // reach a loading panel that already exists.
            loadingPanel.setBorderRadiusAll(borderRadius);
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(
                    ((FlexboxLayout)this.getView()).getResources(),
                    R.drawable.loading, null);
            if (vectorDrawableCompat != null){
                // Copies the drawable's constant state and mutates it so the tint applies only to
                // this copy and not to other users of the same resource.
                Drawable drawable = vectorDrawableCompat.getConstantState().newDrawable().mutate();
                drawable.setTint(Color.parseColor("#c8c9cc"));

                loadingImage = new MaxUIImage(getMaxUIContext());
                loadingImage.setWidthPercent(40);
                loadingImage.setHeightPercent(40);
                loadingImage.imageView.setImageDrawable(drawable);
                loadingPanel.add(loadingImage);
                uploadPanel.add(loadingPanel);
            }
        }

        // One animator per tile turns the loading image from 0 to 360 degrees every 1000 ms,
        // linearly and endlessly; start is only called when the animator is first created.
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0, 360);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(animation -> {
                // ofFloat yields boxed Float values; the check guards the cast to float.
                if (loadingImage != null && animation.getAnimatedValue() instanceof Float) {
                    ((FlexboxLayout)loadingImage.getView()).setRotation((float) animation.getAnimatedValue());
                }
            });
            rotateAnimator.start();
        }
        if (loadingPanel != null){
            loadingPanel.setVisibility("visible");
        }

    }

    /**
     * Reapplies the disabled or enabled colours to whichever of icon, label and mask exist, and
     * shows the mask only while disabled. Image tiles have no icon or label, so only their mask
     * changes.
     */
    public final void refreshState() {
        if (addIcon != null) {
            addIcon.setColor(disabled ? "#c8c9cc" : "#929499");
            addIcon.setIconSource("kit-add");
        }
        if (label != null) {
            label.setTextColor(disabled ? "#D1D2D4" : "#1B202A");
        }
        if (mask != null) {
            mask.setVisibility(disabled ? "visible" : "gone");
        }
    }

    @Override
    public View onCreateView() {
        // Default tile size is 200 scaled units each way, converted to pixels for the display;
        // ImageUpLoader.applyButtonStyle overwrites it with the item size.
        FlexboxLayout view = new FlexboxLayout(getAndroidContext(), getNode());
        float width = MaxUIDensityHelper.scale2px(getDisplay(), 200);
        float height = MaxUIDensityHelper.scale2px(getDisplay(), 200);
        getNode().setWidth(width);
        getNode().setHeight(height);
        return view;
    }


    /**
     * Also read by showLoading when the loading panel is first built.
     */
    public Object borderRadius;    //用户配置的圆角

    @Override
    public void setBorderRadiusAll(Object value) {
        super.setBorderRadiusAll(value);
        // Kept so pieces created later, such as the loading panel, can reuse the same value.
        borderRadius = value;
        if (image != null) {
            image.setBorderRadiusAll(value);
        }
        if (uploadPanel != null){
            uploadPanel.setBorderRadiusAll(borderRadius);
        }
        if(mask != null){
            mask.setBorderRadiusAll(borderRadius);
        }
        if(deleteButton != null){
            if(borderRadius != null){
                // The delete button takes the radius on its top-right corner only, and only from a
                // plain value reported with first or api equal to 1; percent, auto and error
                // results leave it unchanged.
                MaxStyleParser.setSyntaxSugarValue(borderRadius, new MaxStyleParser.SyntaxSugarValueHandle() {
                    @Override
                    public void setValue(float i, int api, int first) {
                        if (first == 1 || api == 1) {
                            deleteButton.setBorderRadiusTopRight(i);
                        }
                    }

                    @Override
                    public void setPercentValue(float v, int api, int first) {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void setAuto() {

                    }
                });
            }
        }
    }

    //禁用状态
    @Override
    public void setDisable(Object disable) {
        super.setDisable(disable);
        // Non-Boolean values still reach super but leave the tile state alone; an unchanged value
        // returns early to skip a redundant refresh.
        if (disable instanceof Boolean) {
            boolean newDisabled = (boolean) disable;
            if (newDisabled == disabled) {
                return;
            }
            disabled = newDisabled;
            refreshState();
        }
    }

    @Override
    public void setEffectBorderStyle(Object borderStyle) {
        // Borders go to the upload panel only; super is not called, so image tiles ignore all
        // three border setters.
        if (uploadPanel != null){
            uploadPanel.setEffectBorderStyle(borderStyle);
        }
    }

    @Override
    public void setEffectBorderColor(Object borderColor) {
        if (uploadPanel != null){
            uploadPanel.setEffectBorderColor(borderColor);
        }
    }

    @Override
    public void setEffectBorderWidth(Object borderWidth) {
        if(uploadPanel != null){
            uploadPanel.setEffectBorderWidth(borderWidth);
        }
    }

    public final void buildMask(){
        // Covers the whole tile, is absolutely positioned and starts hidden; refreshState toggles
        // it.
        mask = new MaxUIFlexbox(getMaxUIContext());
        mask.setBackgroundColor("#80FFFFFF");
        mask.setWidthPercent(100);
        mask.setHeightPercent(100);
        mask.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        mask.getNode().setJustifyContent(YogaJustify.CENTER);
        mask.getNode().setAlignItems(YogaAlign.CENTER);
        mask.setPositionType(YogaPositionType.ABSOLUTE);
        mask.setVisibility("gone");

        add(mask);
    }
}
