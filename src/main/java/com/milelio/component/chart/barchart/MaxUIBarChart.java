/*
 * Creates an MPAndroidChart bar chart with a rounded-bar renderer, a value marker and a fixed
 * visual style. After that, props are handled through BarChartPropsParser. Once data has been set
 * on the chart, styleDataSets applies the colours to every data set and redraws.
 */
package com.milelio.component.chart.barchart;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.milelio.component.ChartMarkerView;
import com.milelio.component.BarChartPropsParser;
import com.milelio.component.RoundedBarRenderer;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;

public class MaxUIBarChart extends Component {

    public BarChart chart;
    /**
     * ARGB value: the leading 99 alpha makes normal bars partly transparent. Highlighted bars use
     * highlightColor at full alpha.
     */
    public int barColor = Color.parseColor("#99FF9C61");
    public int highlightColor = Color.parseColor("#FF6000");
    public RoundedBarRenderer renderer;
    public ChartMarkerView marker;
    public List<BarEntry> entries = new ArrayList<>();
    @Override
    public View onCreateView() {
        this.chart = new BarChart(getAndroidContext());

        // The renderer needs the chart's own animator and viewport handler. Passing them in this
        // way keeps the chart's drawing state consistent with the renderer.
        renderer = new RoundedBarRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
        chart.setRenderer(renderer);

        // 设置初始宽度和高度
        getNode().setWidthPercent(100);
        // The width fills the parent. The height is a fixed 300 in the value scaled by scale2px.
        getNode().setHeight(MaxUIDensityHelper.scale2px(getDisplay(), 300f));

        setChartStyle(chart);
        return chart;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return BarChartPropsParser.class;
    }

    private void setChartStyle(BarChart chart) {

        chart.getAxisRight().setEnabled(false);

        marker = new ChartMarkerView(getAndroidContext(), getMaxUIContext());
        // Here the base size is adapted first and then scaled, using 16 or 12 as the two
        // cal4AdaptScreen inputs.
        marker.setTextSize(MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(16f, 12f)));
        chart.setMarker(marker);

        // 防止用户双击图表进行缩放
        chart.setDoubleTapToZoomEnabled(false);
        // 防止用户通过捏合手势进行缩放
        chart.setScaleEnabled(false);
        // 允许用户拖动图表，但拖动不会导致缩放
        chart.setDragEnabled(true);
        // 关闭PinchZoom
        chart.setPinchZoom(false);
        // 禁止绘制图表描述
        chart.getDescription().setEnabled(false);
        // 禁止绘制图表图例
        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        YAxis yAxisLeft = chart.getAxisLeft();

        // 只绘制底部的X轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 禁止绘制X轴上的Grid
        xAxis.setDrawGridLines(false);
        //  强制每个值之间的间隔为1
        xAxis.setGranularityEnabled(true);

        // X轴 坐标刻度值的颜色样式
        xAxis.setTextColor(Color.parseColor("#86909C"));
        xAxis.setTextSize(MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(12f,6f)));
        // X轴 Line的颜色样式
        xAxis.setAxisLineColor(Color.parseColor("#86909C"));

        // 启用Y轴上的Grid
        yAxisLeft.setDrawGridLines(true);
        // Y轴Grid Line的颜色样式
        yAxisLeft.setGridColor(Color.parseColor("#E5E6EB"));
        // Y轴Grid Line的宽度
        yAxisLeft.setGridLineWidth(1f);

        // 设置虚线间隔
        float[] intervals = new float[] { 5f, 5f };
        // Gives dashes and gaps of 5 each, with the pattern shifted by a phase of 5.
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 5f);
        yAxisLeft.setGridDashedLine(dashPathEffect);
        // Y轴 坐标刻度值的颜色样式
        yAxisLeft.setTextColor(Color.parseColor("#86909C"));
        yAxisLeft.setTextSize(MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(12f,6f)));
        // Y轴 Line的颜色样式
        yAxisLeft.setAxisLineColor(Color.parseColor("#86909C"));
        // Y轴 最多绘制5个刻度
        yAxisLeft.setLabelCount(5);

        // The bars start from a zero baseline whatever the data range is.
        yAxisLeft.setAxisMinimum(0);
    }

    /**
     * 对BarChart所映射的DataSets进行样式设置。
     */
    public final void styleDataSets() {
        // With no data, or no data sets, nothing is styled and the chart is not redrawn.
        BarData barData = chart.getData();
        if (barData == null) {
            return;
        }
        List<IBarDataSet> barDataSets = barData.getDataSets();
        if (barDataSets == null || barDataSets.size() <= 0) {
            return;
        }
        for (IBarDataSet barDataSet : barDataSets) {
            // Each set must be a BarDataSet. Any other IBarDataSet implementation throws
            // ClassCastException here.
            BarDataSet dataSet = (BarDataSet) barDataSet;
            dataSet.setDrawValues(false);
            dataSet.setColor(barColor);
            dataSet.setHighLightColor(highlightColor);
            dataSet.setHighLightAlpha(255);
        }
        // Redraws the chart so the new colours take effect.
        chart.invalidate();
    }

}
