/*
 * Builds a button as a centered row holding an optional icon followed by a single-line label,
 * styled from a type ("primary", "text" or anything else), a disabled flag and an icon flag.
 * applyVariantStyle chooses background, border and text colors and border widths, then
 * applyTextColor colors the label and shows or hides the icon. Showing it loads the SVG template,
 * recolored, through MaxUIImageLoader, and the success callback tints the drawable and starts an
 * endless rotation. setSize sets the text size and default dimensions and stores the height in
 * heightValue so an explicit height is kept. onCreateView must run before the styling methods,
 * since they use label, icon and their Yoga nodes.
 */
package com.milelio.component.button;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.milelio.annotation.MaxUIAttributeAnnotation;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.BoldFallbackTextView;
import com.milelio.component.ButtonMaxWidthUpdater;
import com.milelio.component.ButtonPropsParser;
import com.milelio.component.FlexboxContainer;
import com.milelio.component.RotationAnimatorListener;
import com.milelio.component.ValueConverter;
import com.milelio.core.Component;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.imageLoader.MaxUIImageLoader;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

/**
 * MaxUI Button component with type-based styling and an optional spinning loading icon.
 */
public final class MaxUIButtonNew extends Component implements MaxUIImageLoader.OnLoadResultListener {


    /**
     * Both feed switch statements, so type must not be null when applyVariantStyle or
     * resolveIconColor runs, or the String switch throws NullPointerException.
     */
    public String type, size;

    /**
     * When null, applyVariantStyle uses the border width chosen for the variant; otherwise this
     * value wins for that edge.
     */
    public Float customBorderLeft, customBorderTop, customBorderRight, customBorderBottom;

    /**
     * Boxed flags unboxed in the style switches; setting either to null would make those methods
     * throw.
     */
    public Boolean disabled = false, iconEnabled = false;
    public TextView label;
    public YogaNode labelNode;
    public float textSize;

    public ImageView icon;
    public YogaNode iconNode;

    public ValueAnimator spinAnimator;

    /**
     * Lets applyTextColor restart the existing animation instead of reloading the image when the
     * color has not changed; error resets it.
     */
    public boolean iconLoaded = false;

    /**
     * SVG template: applyTextSize rewrites its 20 width and height, and every load swaps the
     * currentColor placeholder for the resolved RGB color.
     */
    public String svg = "<svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"20\" fill=\"currentColor\"  viewBox=\"0 0 1024 1024\" focusable=\"false\" aria-hidden=\"true\"><path d=\"M988 548c-19.9 0-36-16.1-36-36 0-59.4-11.6-117-34.6-171.3a440.45 440.45 0 00-94.3-139.9 437.71 437.71 0 00-139.9-94.3C629 83.6 571.4 72 512 72c-19.9 0-36-16.1-36-36s16.1-36 36-36c69.1 0 136.2 13.5 199.3 40.3C772.3 66 827 103 874 150c47 47 83.9 101.8 109.7 162.7 26.7 63.1 40.2 130.2 40.2 199.3.1 19.9-16 36-35.9 36z\"></path></svg>";

    /**
     * Used as background and border color only while the button is disabled.
     */
    public String customColor;

    public String backgroundOverride;
    public String borderOverride;
    public String borderStyle;
    public String overrideColor;
    public String lastIconColor;
    public Object widthValue, heightValue;

    /**
     * Anything that is not a String, including null, falls back to "default". Width is set only
     * while widthValue is null, and height only while heightValue is null; the computed height is
     * stored there, so a second call keeps the first height until setHeightAuto clears it.
     */
    public void setSize(Object value) {
        size = "default";
        if (value instanceof String) {
            size = (String) value;
        }

        switch (size) {
            case "large":
                applyTextSize((int) MaxUIDensityHelper.cal4AdaptScreen(28f, 16f));
                if (widthValue == null) {
                    setWidth(MaxUIDensityHelper.cal4AdaptScreen(300f));
                }
                if (heightValue == null) {
                    super.setHeight(
                            heightValue = MaxUIDensityHelper.cal4AdaptScreen(84f, 48f)
                    );
                }
                break;

            case "small":
                applyTextSize((int) MaxUIDensityHelper.cal4AdaptScreen(22f, 12f));
                if (widthValue == null) {
                    setWidth(MaxUIDensityHelper.cal4AdaptScreen(300f));
                }
                if (heightValue == null) {
                    super.setHeight(
                            heightValue = MaxUIDensityHelper.cal4AdaptScreen(52f, 34f)
                    );
                }
                break;

            default:
                applyTextSize((int) MaxUIDensityHelper.cal4AdaptScreen(24f, 14f));
                if (widthValue == null) {
                    setWidth(MaxUIDensityHelper.cal4AdaptScreen(300f));
                }
                if (heightValue == null) {
                    super.setHeight(
                            heightValue = MaxUIDensityHelper.cal4AdaptScreen(68f, 44f)
                    );
                }
                break;


        }


    }

    /**
     * Marks the label node dirty so Yoga measures the new text, then posts a second pass: once the
     * label has laid out with a height, it is marked dirty again and re-laid out so the row fits
     * the text set below.
     */
    public void setLabelText(@MaxUIAttributeAnnotation Object value) {
        String text = ValueConverter.toText(value);
        labelNode.dirty();

        label.post(() -> {
            if (label.getHeight() > 0) {
                labelNode.dirty();
                label.requestLayout();
            }
        });

        label.setText(text);
    }


    @Override
    public void init() {
        // label and icon must already exist here, else setTag throws NullPointerException; the id
        // suffixes tag the text and loading views separately.
        super.init();

        label.setTag(this.id + "_content");
        icon.setTag(this.id + "_loading");
    }

    @Override
    public void resetStyle(){
        super.resetStyle();

    }

    @Override
    public View onCreateView() {
        // Row direction with both axes centered puts the icon to the left of the label and centers
        // the pair inside the button.
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setJustifyContent(YogaJustify.CENTER);
        getNode().setFlexDirection(YogaFlexDirection.ROW);

        FlexboxLayout layout = new FlexboxContainer(getAndroidContext(), getNode());

        iconNode = WebNodeFactory.create();
        // The icon starts hidden in both Yoga (NONE, taking no space) and Android (GONE);
        // applyTextColor always flips the two together.
        iconNode.setDisplay(YogaDisplay.NONE);
        icon = new ImageView(getAndroidContext());

        icon.setVisibility(View.GONE);
        layout.addViewNode(new ViewNode(icon, iconNode));

        label = new BoldFallbackTextView(this, getAndroidContext());
        String currentLanguage = ConfigContext.get("currentLanguage", String.class);
        // Labels for languages whose code starts with "th" keep font padding; all others drop it
        // for a tighter fit.
        if (currentLanguage != null && currentLanguage.toLowerCase().startsWith("th")) {
            label.setIncludeFontPadding(true);
        } else {
            label.setIncludeFontPadding(false);
        }


        label.setAllCaps(false);
        label.setBackground(null);
        label.setText("");
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);

        // Bold is applied before the size is read, so textSize records the bold label's default
        // size, which applyTextSize falls back to for null or negative sizes.
        applyTypeface("bold");


        textSize = label.getTextSize();
        label.getPaintFlags();
        label.getLetterSpacing();

        labelNode = WebNodeFactory.create();
        layout.addViewNode(new ViewNode(label, labelNode));
        return layout;
    }

    @Override
    public void setId(String value) {
        super.setId(value);
    }

    /**
     * Colors come from the type: "primary" is filled, "text" is white, and any other type is white
     * with a 2px border. Example: type "primary" with disabled true gives background and border
     * #FFBB91 and text color #FFD9C2. customColor, backgroundOverride and borderOverride then
     * replace the background or border, and each non-null customBorder field replaces its edge
     * width.
     */
    public final void applyVariantStyle(
            Boolean disabled,
            Boolean iconEnabled,
            String type) {
        float borderWidthLeft = 0;
        float borderWidthTop = 0;
        float borderWidthRight = 0;
        float borderWidthBottom = 0;
        String backgroundColor = "#FF6000";
        String borderColor = "#FFBB91";


        switch (type) {
            case "primary":
                if (disabled || iconEnabled) {
                    backgroundColor = "#FFBB91";
                    borderColor = "#FFBB91";
                } else {
                    backgroundColor = "#FF6000";
                    borderColor = "#FF6000";
                }
                break;
            case "text":
                backgroundColor = "#FFFFFF";
                borderColor = "#FFFFFF";
                break;
            default:
                if (disabled) {
                    borderWidthLeft = 2;
                    borderWidthTop = 2;
                    borderWidthRight = 2;
                    borderWidthBottom = 2;
                    backgroundColor = "#FFFFFF";
                    borderColor = "#FED1B9";
                } else if (iconEnabled) {
                    borderWidthLeft = 2;
                    borderWidthTop = 2;
                    borderWidthRight = 2;
                    borderWidthBottom = 2;
                    backgroundColor = "#FFFFFF";
                    borderColor = "#FED1B9";
                } else {
                    borderWidthLeft = 2;
                    borderWidthTop = 2;
                    borderWidthRight = 2;
                    borderWidthBottom = 2;
                    backgroundColor = "#FFFFFF";
                    borderColor = "#FF6000";
                }
        }

        String textColor;
        // customColor outranks backgroundOverride only while disabled; when enabled,
        // backgroundOverride applies if set.
        if (disabled && !TextUtils.isEmpty(customColor)) {
            backgroundColor = customColor;
        } else if (!TextUtils.isEmpty(backgroundOverride)) {
            backgroundColor = backgroundOverride;
        }
        textColor = this.resolveIconColor();


        // borderOverride wins over customColor, and the disabled check here reads the field, not
        // the parameter.
        if (!TextUtils.isEmpty(borderOverride)) {
            borderColor = borderOverride;
        } else if (this.disabled && !StringUtils.isEmpty(customColor)) {
            borderColor = customColor;
        }

        float finalBorderLeft = customBorderLeft != null ? customBorderLeft : borderWidthLeft;
        float finalBorderTop = customBorderTop != null ? customBorderTop : borderWidthTop;
        float finalBorderRight = customBorderRight != null ? customBorderRight : borderWidthRight;
        float finalBorderBottom = customBorderBottom != null ? customBorderBottom : borderWidthBottom;

        // An empty or null borderStyle draws a solid border.
        String finalBorderStyle = !TextUtils.isEmpty(borderStyle) ? borderStyle : "solid";


        setBackgroundColor(backgroundColor);
        applyTextColor(textColor);
        setBorderColor(borderColor);
        setBorderWidthLeft(finalBorderLeft);
        setBorderWidthTop(finalBorderTop);
        setBorderWidthBottom(finalBorderBottom);
        setBorderWidthRight(finalBorderRight);
        setBorderStyle(finalBorderStyle);
    }


    /**
     * Only the emptiness of color matters: an empty value paints the label black and leaves the
     * icon as it is; otherwise the label color comes from resolveIconColor. The icon flag then
     * decides whether the icon is shown and loaded, or hidden and its animation cancelled.
     */
    public void applyTextColor(@MaxUIAttributeAnnotation String color) {
        if (TextUtils.isEmpty(color)) {
            label.setTextColor(ViewUtils.getColor("black"));
            return;
        }

        String value = resolveIconColor();
        label.setTextColor(ViewUtils.getColor(value));


        if (iconEnabled != null && iconEnabled) {
            // The icon is already visible, so it is only reloaded in the current color.
            if (YogaDisplay.FLEX.equals(iconNode.getDisplay())) {
                this.lastIconColor = this.resolveIconColor();
                MaxUIImageLoader.getInstance().load(getAndroidContext(), svg.replace("currentColor", ViewUtils.toRGBString(ViewUtils.getColor(this.lastIconColor))), icon, this);
            } else {
                icon.setVisibility(View.VISIBLE);

                iconNode.setDisplay(YogaDisplay.FLEX);
                // Margin of 3 scaled units separates icon and label; ButtonMaxWidthUpdater is
                // posted so it runs after the size change is laid out.
                iconNode.setMargin(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(getDisplay(), 3));

                ((FlexboxLayout) getView()).post(new ButtonMaxWidthUpdater(this));

                String iconColor = resolveIconColor();
                // If the last loaded icon used the same color and an animator exists but is
                // stopped, restarting it saves a reload; a running animator or a new color falls
                // through to a full load.
                boolean sameIconColor = iconLoaded && lastIconColor != null && lastIconColor.equals(iconColor);
                if (sameIconColor) {
                    if (spinAnimator != null && !spinAnimator.isRunning()) {
                        spinAnimator.start();
                        return;
                    }
                }

                this.lastIconColor = iconColor;
                MaxUIImageLoader.getInstance().load(getAndroidContext(), svg.replace("currentColor", ViewUtils.toRGBString(ViewUtils.getColor(this.lastIconColor))), icon, this);


            }
        } else {
            // Runs only when the icon is showing, so repeated calls with the icon disabled do
            // nothing.
            if (!YogaDisplay.NONE.equals(iconNode.getDisplay())) {
                icon.setVisibility(View.GONE);
                iconNode.setDisplay(YogaDisplay.NONE);
                iconNode.setMargin(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(getDisplay(), 0));


                if (spinAnimator != null && spinAnimator.isRunning()) {
                    spinAnimator.cancel();
                }


                ((FlexboxLayout) getView()).post(new ButtonMaxWidthUpdater(this));


            }
        }
    }

    /**
     * overrideColor wins; otherwise "primary" gives #FFD9C2 when disabled or showing the icon and
     * #FFFFFF otherwise, while "text" and all other types give #FED1B9 when disabled or showing
     * the icon and #FF6000 otherwise.
     */
    public final String resolveIconColor() {


        if (!TextUtils.isEmpty(overrideColor)) {
            return overrideColor;
        }
        switch (type) {
            case "primary":
                if (disabled || iconEnabled) {
                    return "#FFD9C2";
                } else {
                    return "#FFFFFF";
                }
            case "text":
            default:
                if (disabled) {
                    return "#FED1B9";
                } else if (iconEnabled) {
                    return "#FED1B9";
                } else {
                    return "#FF6000";
                }
        }
    }

    @Override
    public void setDisable(Object value) {

        // Only a Boolean true disables; null, strings such as "true" or any other value enable.
        // The layout's enabled state and the styling are updated only when the flag actually
        // changes.
        if (value instanceof Boolean && (boolean) value) {

            if ((boolean) value != disabled) {
                this.disabled = (boolean) value;
                ((FlexboxLayout) getView()).setEnabled(!this.disabled);

                applyVariantStyle(disabled, iconEnabled, type);
            }
        } else {
            if (false != disabled) {
                this.disabled = false;
                ((FlexboxLayout) getView()).setEnabled(true);
                applyVariantStyle(disabled, iconEnabled, type);
            }
        }


    }


    /**
     * The icon box is 1.3 times the font size, so a 30px font gives a 39px square. replaceFirst
     * matches only the literal 20, so once one call has rewritten the markup's width and height,
     * later calls leave it unchanged while the label and icon node still resize.
     */
    public void applyTextSize(@MaxUIAttributeAnnotation Integer size) {
        iconNode.dirty();
        labelNode.dirty();

        if (size != null && size >= 0) {
            float fontSize = MaxUIDensityHelper.scale2px(getDisplay(), size);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            svg = svg.replaceFirst("width=\"20\"", "width=\"" + fontSize + "\"")
                    .replaceFirst("height=\"20\"", "height=\"" + fontSize + "\"");
            iconNode.setWidth(fontSize * 1.3f);
            iconNode.setHeight(fontSize * 1.3f);

        } else {
            // Null or negative sizes restore the size recorded in onCreateView, and the icon box
            // then matches it exactly.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            svg = svg.replaceFirst("width=\"20\"", "width=\"" + textSize + "\"")
                    .replaceFirst("height=\"20\"", "height=\"" + textSize + "\"");
            iconNode.setWidth(textSize);
            iconNode.setHeight(textSize);

        }
    }

    /**
     * Paint style and stroke are reset first so a previous "medium" stroke does not persist.
     * "medium" draws normal text with a 0.5px fill-and-stroke to thicken it, "bold" uses the bold
     * typeface, and empty or unknown values are normal.
     */
    public void applyTypeface(@MaxUIAttributeAnnotation String type) {
        label.getPaint().setStyle(Paint.Style.FILL);
        label.getPaint().setStrokeWidth(0f);

        if (TextUtils.isEmpty(type)) {
            label.setTypeface(null, Typeface.NORMAL);
            return;
        }
        switch (type) {
            case "normal":
                label.setTypeface(null, Typeface.NORMAL);
                break;
            case "medium":
                label.setTypeface(null, Typeface.NORMAL);

                label.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

                label.getPaint().setStrokeWidth(0.5f);
                break;
            case "bold":
                label.setTypeface(null, Typeface.BOLD);
                break;
            default:
                label.setTypeface(null, Typeface.NORMAL);
        }

    }

    @Override
    public void success(Drawable drawable) {
        // A load that finishes after onDestroy is ignored so no animator is started for a
        // destroyed button.
        if (hasDestroy()) {
            return;
        }

        iconLoaded = true;
        iconNode.dirty();
        labelNode.dirty();
        icon.requestLayout();
        label.requestLayout();
        icon.setImageDrawable(drawable);
        // The drawable is tinted to the label's current color so icon and text match.
        icon.setImageTintList(ColorStateList.valueOf(ViewUtils.getColor(ViewUtils.toARGBString(label.getCurrentTextColor()))));

        icon.clearAnimation();

        // 取消旧动画
        if (spinAnimator != null) {
            // The previous animator is cancelled and stripped of listeners so two rotations never
            // drive the icon at once.
            spinAnimator.removeAllUpdateListeners();
            spinAnimator.cancel();
        }

        // One full turn, 0 to 360 degrees, every 1000 ms at constant speed, repeated until
        // cancelled.
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());

        spinAnimator.addUpdateListener(new RotationAnimatorListener(icon));
        spinAnimator.start();

    }


    @Override
    public void error(Drawable errorDrawable) {
        // Clearing iconLoaded makes the next applyTextColor reload the image rather than only
        // restart the animator.
        iconLoaded = false;
        iconNode.dirty();
        icon.clearAnimation();
        icon.requestLayout();
    }

    @Override
    public void clear() {
        icon.setImageDrawable(null);

    }

    @Override
    public void setHeight(Object height) {
        // Recording an explicit height stops setSize from replacing it with the size-based
        // default.
        this.heightValue = height;
        super.setHeight(height);
    }

    @Override
    public void setHeightAuto() {
        // heightValue is cleared first so setSize then reapplies the default height for the
        // current size.
        this.heightValue = null;
        super.setHeightAuto();
        this.setSize(size);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        // Props for this button are parsed by ButtonPropsParser.
        return ButtonPropsParser.class;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both the view's property animator and the spin animator and drops the spin
        // animator, so no rotation keeps a reference to the icon after destruction.
        if (icon != null) {
            ViewPropertyAnimator animator = icon.animate();
            if (animator != null) {
                animator.cancel();
            }
            icon.clearAnimation();
        }
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator.removeAllUpdateListeners();
            spinAnimator = null;
        }
    }

}
