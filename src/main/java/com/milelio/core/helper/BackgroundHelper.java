/*
 * Gives a component's view a background made of one lazily built BackgroundDrawable that holds the
 * fill colour, image, borders, corner radii and shadow. Style keys and values come in through
 * setBackground(key, value) and setBorderParameter, are parsed into pixels or colours, and are
 * forwarded to typed setters that each go through getBgDrawable. The first such call creates the
 * drawable and installs it on the view. When a pressed colour is set beforehand, the drawable is
 * wrapped in a StateListDrawable instead. reset drops the drawable so that the next setter builds
 * and installs a fresh one.
 */
package com.milelio.core.helper;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.milelio.common.utils.ViewUtils;
import com.milelio.core.Component;
import com.milelio.core.imageLoader.MaxUIImageLoader;
import com.milelio.layout.MaxUIDensityHelper;

/**
 * Holds per-view background state. pressedColor and supportRTL are read when the drawable is
 * created, so they must be set before the first styling call to affect it.
 */
public class BackgroundHelper {

    private final Component component;
    /**
     * Captured once in the constructor, so a view the component returns later is never styled
     * here.
     */
    private final View view;
    /**
     * Null until the first setter or getter needs it, and null again after reset.
     */
    private BackgroundDrawable backgroundDrawable;
    private StateListDrawable stateListDrawable;
    public boolean supportRTL;
    /**
     * Zero means no pressed-state colour; any non-zero colour makes the installed background a
     * state list.
     */
    public int pressedColor;

    public BackgroundHelper(Component component) {
        this.component = component;
        this.view = component.getView();
    }

    /**
     * Creates the drawable on first use and installs it as the view background, then returns the
     * same instance on later calls. Getters call this too, so even reading a value installs a
     * background.
     */
    private BackgroundDrawable getBgDrawable() {
        if (backgroundDrawable == null) {
            backgroundDrawable = new BackgroundDrawable(supportRTL);
            if (view != null) {
                // With a pressed colour, the pressed state shows a flat ColorDrawable of that
                // colour. The enabled and window-focused states both show the shared
                // BackgroundDrawable, so later colour and border changes appear in both.
                if (pressedColor != 0) {
                    stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
                    stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, backgroundDrawable);
                    stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, backgroundDrawable);
                    view.setBackground(stateListDrawable);
                } else {
                    if (stateListDrawable != null) stateListDrawable = null;
                    view.setBackground(backgroundDrawable);
                }
            }
        }
        return backgroundDrawable;
    }

    /**
     * Handles the two background keys; any other key is silently ignored, and a null value or a
     * missing component does nothing.
     */
    public void setBackground(String key, Object value) {
        try {
            if (component == null || value == null) return;
            if ("backgroundColor".equals(key)) {
                setBackground(value);
            } else if ("backgroundImage".equals(key)) {
                // A non-String value throws ClassCastException here, and the catch below only
                // prints it.
                final String imgUrl = (String) value;
                // Only values beginning with "http" are loaded. Any other string falls back to
                // setBackground(null), which paints white.
                if (imgUrl.startsWith("http")) {
                    MaxUIImageLoader.getInstance().load(component.getAndroidContext(), value, view, new MaxUIImageLoader.OnLoadResultAdapter() {
                        @Override
                        public void error(Drawable image) {
                            super.error(image);
                            setBackgroundDrawable(image);
                        }

                        @Override
                        public void success(Drawable image) {
                            setBackgroundDrawable(image);
                        }
                    });
                } else {
                    setBackground(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a width value into whole pixels without density scaling. A Float or Double strictly
     * between 0 and 1 becomes 1, so hairlines stay visible. Other Floats are rounded, for example
     * 2.6f gives 3, while Doubles are truncated, so 2.6 gives 2. Integers pass through unchanged,
     * and any other type gives 0.
     */
    private int getBorderWidth(Object value) {
        int width = 0;
        if (value instanceof Float) {
            float floatWidth = (float) value;
            if (floatWidth > 0 && floatWidth < 1) {
                width = 1;
            } else {
                width = Math.round(floatWidth);
            }
        } else if (value instanceof Double) {
            double doubleWidth = (double) value;
            if (doubleWidth > 0 && doubleWidth < 1) {
                width = 1;
            } else {
                width = (int) doubleWidth;
            }
        } else if (value instanceof Integer) {
            width = (int) value;
        }
        return width;
    }

    /**
     * A String is parsed as a colour; anything else, including null, sets white. Both branches end
     * in the same drawable, the else branches creating it first.
     */
    public void setBackground(Object value) {
        if (value instanceof String) {
            int color = ViewUtils.getColor((String) value);
            if (backgroundDrawable != null) {
                backgroundDrawable.setColor(color);
            } else {
                setBackgroundColor(color);
            }
        } else {
            if (backgroundDrawable != null) {
                backgroundDrawable.setColor(Color.WHITE);
            } else {
                setBackgroundColor(Color.WHITE);
            }
        }
    }

    public void setBackgroundColor(int bgColor) {
        getBgDrawable().setColor(bgColor);
    }

    /**
     * Fits a loaded image into the background. If a BackgroundDrawable already exists, the image
     * goes inside it, keeping its borders and radii, and the state list is rebuilt when a pressed
     * colour is set. Otherwise the image itself becomes the view background.
     */
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        if (this.backgroundDrawable != null) {
            this.backgroundDrawable.setDrawable(backgroundDrawable);
            if (pressedColor != 0) {
                stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
                stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, this.backgroundDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, this.backgroundDrawable);
                view.setBackground(stateListDrawable);
            }
        } else {
            if (pressedColor != 0) {
                stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
                stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, this.backgroundDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, this.backgroundDrawable);
                view.setBackground(stateListDrawable);
            }
            view.setBackground(backgroundDrawable);
        }
    }

    public void setBorderBottomColor(int borderBottomColor) {
        getBgDrawable().setBorderBottomColor(borderBottomColor);
    }

    public void setBorderBottomLeftRadius(float borderBottomLeftRadius) {
        getBgDrawable().setBorderBottomLeftRadius(borderBottomLeftRadius);
    }

    public void setBorderBottomLeftRadiusPercent(float percent) {
        getBgDrawable().setBorderBottomLeftRadiusPercent(percent);
    }


    public void setBorderBottomRightRadius(float borderBottomRightRadius) {
        getBgDrawable().setBorderBottomRightRadius(borderBottomRightRadius);
    }

    public void setBorderBottomRightRadiusPercent(float percent) {
        getBgDrawable().setBorderBottomRightRadiusPercent(percent);
    }

    public void setBorderBottomStyle(String borderBottomStyle) {
        getBgDrawable().setBorderBottomStyle(borderBottomStyle);
    }

    public void setBorderBottomWidth(float borderBottomWidth) {
        getBgDrawable().setBorderBottomWidth(borderBottomWidth);
    }

    public void setBorderColor(int borderColor) {
        getBgDrawable().setBorderColor(borderColor);
    }

    public void setBorderLeftColor(int borderLeftColor) {
        getBgDrawable().setBorderLeftColor(borderLeftColor);
    }

    public void setBorderLeftStyle(String borderLeftStyle) {
        getBgDrawable().setBorderLeftStyle(borderLeftStyle);
    }

    public void setBorderLeftWidth(float borderLeftWidth) {
        getBgDrawable().setBorderLeftWidth(borderLeftWidth);
    }

    /**
     * Dispatches one border key to its setter. Style and colour keys ignore values that are not
     * Strings. Width keys accept Float, Double or Integer via getBorderWidth. An unrecognised key
     * throws IllegalArgumentException.
     */
    public void setBorderParameter(String key, Object value) {
        if ("borderStyle".equals(key)) {
            if (value instanceof String) {
                setBorderStyle(String.valueOf(value));
            }
        } else if ("borderLeftStyle".equals(key)) {
            if (value instanceof String) {
                setBorderLeftStyle(String.valueOf(value));
            }
        } else if ("borderTopStyle".equals(key)) {
            if (value instanceof String) {
                setBorderTopStyle(String.valueOf(value));
            }
        } else if ("borderRightStyle".equals(key)) {
            if (value instanceof String) {
                setBorderRightStyle(String.valueOf(value));
            }
        } else if ("borderBottomStyle".equals(key)) {
            if (value instanceof String) {
                setBorderBottomStyle(String.valueOf(value));
            }
        } else if ("borderWidth".equals(key)) {
            int width = getBorderWidth(value);
            setBorderWidth(width);
        } else if ("borderLeftWidth".equals(key)) {
            int width = getBorderWidth(value);
            setBorderLeftWidth(width);
        } else if ("borderTopWidth".equals(key)) {
            int width = getBorderWidth(value);
            setBorderTopWidth(width);
        } else if ("borderRightWidth".equals(key)) {
            int width = getBorderWidth(value);
            setBorderRightWidth(width);
        } else if ("borderBottomWidth".equals(key)) {
            int width = getBorderWidth(value);
            setBorderBottomWidth(width);
        } else if ("borderColor".equals(key)) {
            if (value instanceof String) {
                int color = ViewUtils.getColor((String) value);
                setBorderColor(color);
            }
        } else if ("borderLeftColor".equals(key)) {
            if (value instanceof String) {
                int color = ViewUtils.getColor((String) value);
                setBorderLeftColor(color);
            }
        } else if ("borderTopColor".equals(key)) {
            if (value instanceof String) {
                int color = ViewUtils.getColor((String) value);
                setBorderTopColor(color);
            }
        } else if ("borderRightColor".equals(key)) {
            if (value instanceof String) {
                int color = ViewUtils.getColor((String) value);
                setBorderRightColor(color);
            }
        } else if ("borderBottomColor".equals(key)) {
            if (value instanceof String) {
                int color = ViewUtils.getColor((String) value);
                setBorderBottomColor(color);
            }
        } else if ("borderRadius".equals(key)) {
            // Numeric radii are density-scaled to pixels from the component's display. A String
            // must end in "%": for example "50%" passes 50f to the percent setter. Strings without
            // "%" are ignored, and a non-numeric prefix makes Float.parseFloat throw
            // NumberFormatException.
            if (value instanceof Number) {
                float radius = ((Number) value).floatValue();
                setBorderRadius(MaxUIDensityHelper.scale2px(component.getDisplay(), radius));
            } else if (value instanceof String) {
                String strValue = (String) value;
                if (strValue.endsWith("%")) {
                    setBorderRadiusPercent(Float.parseFloat(strValue.substring(0, strValue.length() - 1)));
                }
            }
        } else if ("borderTopLeftRadius".equals(key)) {
            if (value instanceof Number) {
                float radius = ((Number) value).floatValue();
                setBorderTopLeftRadius(MaxUIDensityHelper.scale2px(component.getDisplay(), radius));
            } else if (value instanceof String) {
                String strValue = (String) value;
                if (strValue.endsWith("%")) {
                    setBorderTopLeftRadiusPercent(Float.parseFloat(strValue.substring(0, strValue.length() - 1)));
                }
            }
        } else if ("borderTopRightRadius".equals(key)) {
            if (value instanceof Number) {
                float radius = ((Number) value).floatValue();
                setBorderTopRightRadius(MaxUIDensityHelper.scale2px(component.getDisplay(), radius));
            } else if (value instanceof String) {
                String strValue = (String) value;
                if (strValue.endsWith("%")) {
                    setBorderTopRightRadiusPercent(Float.parseFloat(strValue.substring(0, strValue.length() - 1)));
                }
            }
        } else if ("borderBottomRightRadius".equals(key)) {
            if (value instanceof Number) {
                float radius = ((Number) value).floatValue();
                setBorderBottomRightRadius(MaxUIDensityHelper.scale2px(component.getDisplay(), radius));
            } else if (value instanceof String) {
                String strValue = (String) value;
                if (strValue.endsWith("%")) {
                    setBorderBottomRightRadiusPercent(Float.parseFloat(strValue.substring(0, strValue.length() - 1)));
                }
            }
        } else if ("borderBottomLeftRadius".equals(key)) {
            if (value instanceof Number) {
                float radius = ((Number) value).floatValue();
                setBorderBottomLeftRadius(MaxUIDensityHelper.scale2px(component.getDisplay(), radius));
            } else if (value instanceof String) {
                String strValue = (String) value;
                if (strValue.endsWith("%")) {
                    setBorderBottomLeftRadiusPercent(Float.parseFloat(strValue.substring(0, strValue.length() - 1)));
                }
            }
        } else {
            throw new IllegalArgumentException("unknown borderParameter value: " + value);
        }
    }

    public void setBorderRadius(float borderRadius) {
        getBgDrawable().setBorderRadius(borderRadius);
    }

    public void setBorderRadiusPercent(float percent) {
        getBgDrawable().setBorderRadiusPercent(percent);
    }

    public void setBorderRightColor(int borderRightColor) {
        getBgDrawable().setBorderRightColor(borderRightColor);
    }

    public void setBorderRightStyle(String borderRightStyle) {
        getBgDrawable().setBorderRightStyle(borderRightStyle);
    }

    public void setBorderRightWidth(float borderRightWidth) {
        getBgDrawable().setBorderRightWidth(borderRightWidth);
    }

    public void setBorderStyle(String borderStyle) {
        getBgDrawable().setBorderStyle(borderStyle);
    }

    public void setBorderTopColor(int borderTopColor) {
        getBgDrawable().setBorderTopColor(borderTopColor);
    }

    public void setBorderTopLeftRadius(float borderTopLeftRadius) {
        getBgDrawable().setBorderTopLeftRadius(borderTopLeftRadius);
    }

    public void setBorderTopLeftRadiusPercent(float percent) {
        getBgDrawable().setBorderTopLeftRadiusPercent(percent);
    }


    public void setBorderTopRightRadius(float borderTopRightRadius) {
        getBgDrawable().setBorderTopRightRadius(borderTopRightRadius);
    }

    public void setBorderTopRightRadiusPercent(float percent) {
        getBgDrawable().setBorderTopRightRadiusPercent(percent);
    }

    public void setBorderTopStyle(String borderTopStyle) {
        getBgDrawable().setBorderTopStyle(borderTopStyle);
    }

    public void setBorderTopWidth(float borderTopWidth) {
        getBgDrawable().setBorderTopWidth(borderTopWidth);
    }

    public void setBorderWidth(float borderWidth) {
        getBgDrawable().setBorderWidth(borderWidth);
    }

    /**
     * Takes effect only when the drawable or state list is next built: in getBgDrawable on first
     * creation or in setBackgroundDrawable.
     */
    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    /**
     * Expects at least four tokens separated by single spaces: x offset, y offset, blur, then
     * colour. Fewer tokens do nothing and extra tokens are ignored. The first three must be
     * integer strings, or Integer.parseInt throws NumberFormatException. For "2 4 6 …" the offsets
     * 2 and 4 are scaled and rounded to whole pixels, while the scaled blur of 6 keeps its
     * fraction.
     */
    public void setShadow(String shadow, YogaNode node) {
        String[] params = shadow.split(" ");
        if (params.length < 4) return;
        String offsetXStr = params[0];
        String offsetYStr = params[1];
        String blurStr = params[2];
        String colorStr = params[3];

        int offsetX = Math.round(MaxUIDensityHelper.scale2px(component.getDisplay(), Integer.parseInt(offsetXStr)));
        int offsetY = Math.round(MaxUIDensityHelper.scale2px(component.getDisplay(), Integer.parseInt(offsetYStr)));

        float blurPx = MaxUIDensityHelper.scale2px(component.getDisplay(), Integer.parseInt(blurStr));

        int color = ViewUtils.getColor(colorStr);

        setShadow(blurPx, offsetX, offsetY, color);
    }

    /**
     * Stores the flag for any drawable built later and also pushes it into the current one,
     * creating it if needed.
     */
    public void setSupportRTL(boolean support) {
        this.supportRTL = support;
        getBgDrawable().setNeedRTL(support);
    }

    public void setBackgroundColor(Object backgroundColor) {
        getBgDrawable().setColor(backgroundColor);
    }

    public void setShadow(float blurPx, float offsetX, float offsetY, int color) {
        getBgDrawable().setShadow(blurPx, offsetX, offsetY, color);
    }

    public float[] getBorderRadii() {
        return getBgDrawable().getBorderRadii();
    }

    /**
     * Returns the per-side border widths held in the drawable's border object, one edge per RectF
     * field.
     */
    public RectF getBorderWidth() {
        return getBgDrawable().getBorder().width;
    }

    public int getBackgroundColor() {
        return getBgDrawable().getColor();
    }

    /**
     * Clears the state and the view background. The next setter then creates and installs a new
     * drawable, using whatever pressedColor and supportRTL are set by then.
     */
    public void reset() {
        supportRTL = false;
        if (backgroundDrawable != null) backgroundDrawable = null;
        view.setBackground(null);
        pressedColor = 0;
    }
}
