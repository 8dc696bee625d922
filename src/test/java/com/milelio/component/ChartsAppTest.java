/*
 * Robolectric test of MaxUIBarChart. It builds a two-bar chart from a data source, taps the second
 * bar, and checks that the chart's marker shows that bar's label, its value and the y title.
 */
package com.milelio.component;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.milelio.component.chart.barchart.MaxUIBarChart;
import com.milelio.core.ComponentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static com.milelio.component.Pages.map;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartsAppTest {

    /**
     * A quick tap: DOWN and UP at the same point, 50 ms apart, sent straight to the view.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingABarShowsItsLabelAndValueInTheMarker() {
        // Registers the type name that page.build is given below.
        ComponentManager.register("BarChart", MaxUIBarChart::new);
        Pages page = new Pages();
        MaxUIBarChart bars = page.build("BarChart", map("data", map(
                "desc", map("xTitle", "Day", "yTitle", "Sales", "xKey", "d", "yKey", "v"),
                "dataSource", new ArrayList<>(Arrays.asList(map("d", "Mon", "v", 3), map("d", "Tue", "v", 5))))),
                map(), map(), null);
        page.show(bars);
        BarChart chart = bars.chart;
        // The layout and the first draw set up the chart's sizes and transformer matrices. xPx
        // below depends on them.
        chart.layout(0, 0, 800, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));

        // Pixel x of entry index 1, which is Tue, the second item in dataSource. The y of 200 is
        // half the 400-pixel height.
        float x = chart.getTransformer(YAxis.AxisDependency.LEFT).xPx(1);
        tap(chart, x, 200);
        // A redraw after the tap so that the highlight and the marker are refreshed before they
        // are read.
        chart.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
        // x index 1 is the Tue bar, so the marker text reads "Tue" and "5".
        assertEquals(1f, chart.highlighted.getX(), 0f);
        assertEquals("Tue", bars.marker.xValueView.getText().toString());
        assertEquals("5", bars.marker.yValueView.getText().toString());
        assertEquals("Sales", bars.marker.yLabelView.getText().toString());
    }
}
