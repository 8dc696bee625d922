/*
 * Paints a component background from stored settings. Every setter only records its value and
 * calls invalidateSelf. draw then works from the current bounds: it turns the per-corner radii
 * into pixels, fills the rounded path with the color and any shadow, draws the image clipped to
 * that path, and finally strokes the borders. A uniform border is drawn as one inset rounded
 * stroke. Mixed borders are drawn as four straight lines. One Paint serves every step, so each
 * step resets the paint state it relies on.
 */
package com.milelio.core.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.LayoutDirection;

import com.milelio.common.utils.ViewUtils;

/**
 * Component background: a fill color, an optional image clipped to the rounded box, per-side
 * borders (width, color, solid/dashed/dotted style), per-corner radii in pixels or percent of the
 * shorter side, and a drop shadow. With RTL support the left and right borders follow the layout
 * direction.
 */
public class BackgroundDrawable extends Drawable {

    /**
     * Border per side; width holds left, top, right and bottom widths.
     */
    public static class Border {
        /**
         * Used as four floats, in the order left, top, right and bottom, not as a rectangle.
         */
        public final RectF width = new RectF();
        /**
         * Defaults are black and solid, so setting only a width already gives a visible border.
         */
        final int[] color = {Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
        final String[] style = {"solid", "solid", "solid", "solid"};
    }

    /**
     * Indices into the color and style arrays, and into the width array built in drawBorders.
     */
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;
    /**
     * Corner order matches the radii pairs that Path.addRoundRect takes: clockwise from the top
     * left.
     */
    private static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_RIGHT = 2, BOTTOM_LEFT = 3;

    private final Border border = new Border();
    /**
     * Pixel radius per corner, used only while the matching radiusPercent is negative.
     */
    private final float[] radius = new float[4];
    /**
     * -1 means the corner uses pixels. Pixel setters write -1 here, and percent setters write 0
     * into radius, so the last call for a corner decides which one applies.
     */
    private final float[] radiusPercent = {-1, -1, -1, -1};
    /**
     * Shared by the fill and the border strokes; draw resets style, path effect and shadow before
     * each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused across draws to avoid allocating a new path each time.
     */
    private final Path path = new Path();
    private int color = Color.TRANSPARENT;
    private Drawable drawable;
    private boolean needRTL;
    /**
     * The shadow is drawn only when shadowColor is non-zero and shadowBlur is above zero.
     */
    private float shadowBlur;
    private float shadowOffsetX;
    private float shadowOffsetY;
    private int shadowColor;

    public BackgroundDrawable(boolean needRTL) {
        this.needRTL = needRTL;
    }

    public void setNeedRTL(boolean needRTL) {
        this.needRTL = needRTL;
        invalidateSelf();
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /**
     * A Number is truncated to an int ARGB value, and a String is parsed by ViewUtils.getColor.
     * Any other value, including null, leaves the color unchanged.
     */
    public void setColor(Object color) {
        if (color instanceof Number) {
            setColor(((Number) color).intValue());
        } else if (color instanceof String) {
            setColor(ViewUtils.getColor((String) color));
        }
    }

    public int getColor() {
        return color;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidateSelf();
    }

    public void setShadow(float blur, float offsetX, float offsetY, int color) {
        this.shadowBlur = blur;
        this.shadowOffsetX = offsetX;
        this.shadowOffsetY = offsetY;
        this.shadowColor = color;
        invalidateSelf();
    }

    public Border getBorder() {
        return border;
    }

    /**
     * Any index other than LEFT, TOP or RIGHT sets the bottom width.
     */
    private void side(int side, float width) {
        switch (side) {
            case LEFT: border.width.left = width; break;
            case TOP: border.width.top = width; break;
            case RIGHT: border.width.right = width; break;
            default: border.width.bottom = width; break;
        }
        invalidateSelf();
    }

    public void setBorderWidth(float width) {
        border.width.set(width, width, width, width);
        invalidateSelf();
    }

    public void setBorderLeftWidth(float width) {
        side(LEFT, width);
    }

    public void setBorderTopWidth(float width) {
        side(TOP, width);
    }

    public void setBorderRightWidth(float width) {
        side(RIGHT, width);
    }

    public void setBorderBottomWidth(float width) {
        side(BOTTOM, width);
    }

    public void setBorderColor(int color) {
        java.util.Arrays.fill(border.color, color);
        invalidateSelf();
    }

    public void setBorderLeftColor(int color) {
        border.color[LEFT] = color;
        invalidateSelf();
    }

    public void setBorderTopColor(int color) {
        border.color[TOP] = color;
        invalidateSelf();
    }

    public void setBorderRightColor(int color) {
        border.color[RIGHT] = color;
        invalidateSelf();
    }

    public void setBorderBottomColor(int color) {
        border.color[BOTTOM] = color;
        invalidateSelf();
    }

    public void setBorderStyle(String style) {
        java.util.Arrays.fill(border.style, style);
        invalidateSelf();
    }

    public void setBorderLeftStyle(String style) {
        border.style[LEFT] = style;
        invalidateSelf();
    }

    public void setBorderTopStyle(String style) {
        border.style[TOP] = style;
        invalidateSelf();
    }

    public void setBorderRightStyle(String style) {
        border.style[RIGHT] = style;
        invalidateSelf();
    }

    public void setBorderBottomStyle(String style) {
        border.style[BOTTOM] = style;
        invalidateSelf();
    }

    private void corner(int corner, float px, float percent) {
        radius[corner] = px;
        radiusPercent[corner] = percent;
        invalidateSelf();
    }

    public void setBorderRadius(float px) {
        for (int i = 0; i < 4; i++) {
            corner(i, px, -1);
        }
    }

    public void setBorderRadiusPercent(float percent) {
        for (int i = 0; i < 4; i++) {
            corner(i, 0, percent);
        }
    }

    public void setBorderTopLeftRadius(float px) {
        corner(TOP_LEFT, px, -1);
    }

    public void setBorderTopLeftRadiusPercent(float percent) {
        corner(TOP_LEFT, 0, percent);
    }

    public void setBorderTopRightRadius(float px) {
        corner(TOP_RIGHT, px, -1);
    }

    public void setBorderTopRightRadiusPercent(float percent) {
        corner(TOP_RIGHT, 0, percent);
    }

    public void setBorderBottomRightRadius(float px) {
        corner(BOTTOM_RIGHT, px, -1);
    }

    public void setBorderBottomRightRadiusPercent(float percent) {
        corner(BOTTOM_RIGHT, 0, percent);
    }

    public void setBorderBottomLeftRadius(float px) {
        corner(BOTTOM_LEFT, px, -1);
    }

    public void setBorderBottomLeftRadiusPercent(float percent) {
        corner(BOTTOM_LEFT, 0, percent);
    }

    /**
     * Corner radii in pixels for the current bounds, two per corner from the top left clockwise, as
     * Path.addRoundRect takes them.
     */
    public float[] getBorderRadii() {
        // Radii depend on the current bounds, so percent corners follow size changes.
        Rect bounds = getBounds();
        float shorter = Math.min(bounds.width(), bounds.height());
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            // Example: for bounds of 200 by 100, 50 percent gives 100 * 50 / 100 = 50 px.
            float r = radiusPercent[i] >= 0 ? shorter * radiusPercent[i] / 100f : radius[i];
            // Each corner is capped at half the shorter side, so adjacent corners never overlap.
            // With the 200 by 100 example, 100 percent or a pixel radius of 80 both become 50.
            // Both radii of a corner are equal, giving circular arcs.
            radii[i * 2] = radii[i * 2 + 1] = Math.min(r, shorter / 2f);
        }
        return radii;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(getBounds());
        float[] radii = getBorderRadii();
        path.reset();
        path.addRoundRect(box, radii, Path.Direction.CW);

        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(color);
        // The shadow belongs to the fill only and is cleared afterwards, so the image and the
        // borders cast none.
        if (shadowColor != 0 && shadowBlur > 0) {
            paint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawPath(path, paint);
        paint.clearShadowLayer();

        if (drawable != null) {
            // The save and restore limit the rounded clip to the image, so the borders are not
            // clipped.
            int save = canvas.save();
            canvas.clipPath(path);
            // The image is stretched to the full bounds before the rounded clip cuts it.
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
        drawBorders(canvas, box, radii);
    }

    private void drawBorders(Canvas canvas, RectF box, float[] radii) {
        // The swap works on local copies at draw time, so the stored left and right settings stay
        // as they were set.
        boolean swap = needRTL && getLayoutDirection() == LayoutDirection.RTL;
        float[] width = {border.width.left, border.width.top, border.width.right, border.width.bottom};
        int[] colors = border.color.clone();
        String[] styles = border.style.clone();
        if (swap) {
            float w = width[LEFT]; width[LEFT] = width[RIGHT]; width[RIGHT] = w;
            int c = colors[LEFT]; colors[LEFT] = colors[RIGHT]; colors[RIGHT] = c;
            String s = styles[LEFT]; styles[LEFT] = styles[RIGHT]; styles[RIGHT] = s;
        }
        paint.setStyle(Paint.Style.STROKE);
        // A border counts as uniform only if all four sides share width, color and style.
        boolean uniform = true;
        for (int i = 1; i < 4; i++) {
            uniform &= width[i] == width[0] && colors[i] == colors[0] && styles[i].equals(styles[0]);
        }
        if (uniform) {
            // A zero or negative width, or the style "none", draws no border at all.
            if (width[0] <= 0 || "none".equals(styles[0])) {
                return;
            }
            // The stroke is centered on its path, so insetting by half the width keeps the outer
            // edge on the bounds. For example, width 4 with radius 10 gives a rectangle inset by 2
            // and an inner radius of 8.
            float half = width[0] / 2f;
            RectF inner = new RectF(box.left + half, box.top + half, box.right - half, box.bottom - half);
            float[] innerRadii = radii.clone();
            for (int i = 0; i < innerRadii.length; i++) {
                // Never below zero, so a border wider than twice the radius gives square inner
                // corners.
                innerRadii[i] = Math.max(0, innerRadii[i] - half);
            }
            Path stroke = new Path();
            stroke.addRoundRect(inner, innerRadii, Path.Direction.CW);
            stroke(width[0], colors[0], styles[0]);
            canvas.drawPath(stroke, paint);
            return;
        }
        // Mixed borders ignore the radii. Each side is a full-length straight line set in by half
        // its width, and neighbouring lines overlap at the corners.
        float[][] lines = {
                {box.left + width[LEFT] / 2f, box.top, box.left + width[LEFT] / 2f, box.bottom},
                {box.left, box.top + width[TOP] / 2f, box.right, box.top + width[TOP] / 2f},
                {box.right - width[RIGHT] / 2f, box.top, box.right - width[RIGHT] / 2f, box.bottom},
                {box.left, box.bottom - width[BOTTOM] / 2f, box.right, box.bottom - width[BOTTOM] / 2f}};
        for (int i = 0; i < 4; i++) {
            // Sides with zero width or the style "none" are skipped individually.
            if (width[i] > 0 && !"none".equals(styles[i])) {
                stroke(width[i], colors[i], styles[i]);
                canvas.drawLine(lines[i][0], lines[i][1], lines[i][2], lines[i][3], paint);
            }
        }
    }

    /**
     * Dash lengths scale with the width. Width 2 gives "dashed" 6 on and 6 off, and "dotted" 2 on
     * and 2 off. Any other style draws solid.
     */
    private void stroke(float width, int strokeColor, String style) {
        paint.setStrokeWidth(width);
        paint.setColor(strokeColor);
        if ("dashed".equals(style)) {
            paint.setPathEffect(new DashPathEffect(new float[]{width * 3, width * 3}, 0));
        } else if ("dotted".equals(style)) {
            paint.setPathEffect(new DashPathEffect(new float[]{width, width}, 0));
        } else {
            paint.setPathEffect(null);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is on the shared paint, so it affects the fill and the borders but not the
        // image drawable.
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the fill may be transparent and rounded corners
        // leave uncovered pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
