/*
 * Bar chart renderer that draws each shadow, bar and highlight as a Path built by addRoundRect
 * with the shared cornerRadii, instead of a plain rectangle. drawDataSet first draws shadows
 * across the full content height, then fills the bar buffer from the data set, converts it to
 * pixels and paints each bar with its colour or gradient and an optional border. drawHighlighted
 * rebuilds the rectangle of each highlighted bar or stack segment and paints it with the same
 * corner radii.
 */
package com.milelio.component;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedBarRenderer extends BarChartRenderer {
    /**
     * Reused for every bar in drawDataSet, so no RectF is allocated per bar.
     */
    public final RectF barRect = new RectF();
    public final RectF shadowRect = new RectF();
    /**
     * Eight values, as x/y radius pairs for the top-left, top-right, bottom-right and bottom-left
     * corners in the order Path.addRoundRect expects. Editing them changes the rounding of
     * shadows, bars and highlights together.
     */
    public final float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public RoundedBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }


    @Override
    public void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

        // Nothing is drawn until the base renderer has allocated the bar buffers.
        if (mBarBuffers == null)
            return;
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        // The border is drawn only for a positive width, checked in dp before conversion; its
        // pixel stroke width is set on the line above.
        final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();


        // draw the bar shadow before the values
        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            BarData barData = mChart.getBarData();

            final float barWidth = barData.getBarWidth();
            final float barWidthHalf = barWidth / 2.0f;
            float x;

            // During the entry animation only a fraction of the bars get shadows: 10 entries at
            // phaseX 0.35 give ceil(3.5) = 4 shadows, capped at the entry count.
            for (int i = 0, count = Math.min((int) Math.ceil((float) (dataSet.getEntryCount()) * phaseX), dataSet.getEntryCount());
                 i < count;
                 i++) {

                BarEntry e = dataSet.getEntryForIndex(i);

                x = e.getX();

                shadowRect.left = x - barWidthHalf;
                shadowRect.right = x + barWidthHalf;

                trans.rectValueToPixel(shadowRect);

                // A shadow whose right edge lies left of the viewport is skipped, and the loop
                // stops at the first shadow whose left edge lies right of it. The break relies on
                // entries being in ascending x order.
                if (!mViewPortHandler.isInBoundsLeft(shadowRect.right))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(shadowRect.left))
                    break;

                // Only the horizontal extent comes from the data; vertically the shadow fills the
                // whole content area.
                shadowRect.top = mViewPortHandler.contentTop();
                shadowRect.bottom = mViewPortHandler.contentBottom();

                Path path = new Path();
                path.addRoundRect(shadowRect, cornerRadii, Path.Direction.CCW);
                c.drawPath(path, mShadowPaint);
            }
        }

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        // The buffer has to be configured with the phases, data set index, inversion and bar width
        // before feed, because feed uses these settings to compute the rectangles.
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        buffer.feed(dataSet);

        // Converts the value-space coordinates in the buffer to pixels in place.
        trans.pointValuesToPixel(buffer.buffer);

        // With a single colour the paint colour is set once here; otherwise it is set per bar
        // inside the loop.
        final boolean isSingleColor = dataSet.getColors().size() == 1;

        if (isSingleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        // Each bar uses four floats in the buffer: left, top, right, bottom. j / 4 is the bar
        // index, so j = 8 is bar 2.
        for (int j = 0; j < buffer.size(); j += 4) {

            // The same skip-then-break rule as for shadows, tested on the bar's right edge and
            // then its left edge.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            if (!isSingleColor) {
                // Set the color for the currently drawn value. If the index
                // is out of bounds, reuse colors.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // The gradient runs vertically from the bar's bottom (j + 3) to its top (j + 1), with
            // the start colour at the bottom. The mirror tile mode repeats it beyond that span.
            if (dataSet.getGradientColor() != null) {
                GradientColor gradientColor = dataSet.getGradientColor();
                mRenderPaint.setShader(
                        new LinearGradient(
                                buffer.buffer[j],
                                buffer.buffer[j + 3],
                                buffer.buffer[j],
                                buffer.buffer[j + 1],
                                gradientColor.getStartColor(),
                                gradientColor.getEndColor(),
                                Shader.TileMode.MIRROR));
            }

            // A per-bar gradient list is applied after the single gradient, so when both are set
            // the per-bar one wins for every bar.
            if (dataSet.getGradientColors() != null) {
                mRenderPaint.setShader(
                        new LinearGradient(
                                buffer.buffer[j],
                                buffer.buffer[j + 3],
                                buffer.buffer[j],
                                buffer.buffer[j + 1],
                                dataSet.getGradientColor(j / 4).getStartColor(),
                                dataSet.getGradientColor(j / 4).getEndColor(),
                                Shader.TileMode.MIRROR));
            }

            barRect.left = buffer.buffer[j];
            barRect.top = buffer.buffer[j + 1];
            barRect.right = buffer.buffer[j + 2];
            barRect.bottom = buffer.buffer[j + 3];

            // The fill and the optional border are drawn from one path, so the border follows the
            // same rounded outline.
            Path path = new Path();
            path.addRoundRect(barRect, cornerRadii, Path.Direction.CCW);
            c.drawPath(path, mRenderPaint);
            if (drawBorder) {
                c.drawPath(path, mBarBorderPaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();

        for (Highlight high : indices) {
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            BarEntry e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set))
                continue;

            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // The stacked path is taken only when the highlight names a stack index and the entry
            // actually has stacked values.
            boolean isStack = high.getStackIndex() >= 0 && e.isStacked();

            final float y1;
            final float y2;

            if (isStack) {

                // Full-bar highlighting spans the whole stack. For stack values 3, -2 and 5, the
                // positive sum is 8 and the negative sum is 2, giving a span from 8 to -2.
                if (mChart.isHighlightFullBarEnabled()) {

                    y1 = e.getPositiveSum();
                    y2 = -e.getNegativeSum();

                } else {

                    // Otherwise only the selected segment's range is highlighted.
                    Range range = e.getRanges()[high.getStackIndex()];

                    y1 = range.from;
                    y2 = range.to;
                }

            } else {
                // A plain bar is highlighted from its value down to the zero baseline.
                y1 = e.getY();
                y2 = 0.f;
            }

            // prepareBarHighlight fills mBarRect in pixels, extending half the bar width to each
            // side of the entry's x.
            prepareBarHighlight(e.getX(), y1, y2, barData.getBarWidth() / 2f, trans);

            // Stores the draw position on the Highlight from mBarRect before the rounded shape is
            // painted.
            setHighlightDrawPos(high, mBarRect);

            Path path = new Path();
            path.addRoundRect(mBarRect, cornerRadii, Path.Direction.CCW);
            c.drawPath(path, mHighlightPaint);
        }
    }

}
