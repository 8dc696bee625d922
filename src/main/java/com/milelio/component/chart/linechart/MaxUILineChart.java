/*
 * Builds a styled MPAndroidChart line chart with a marker, and fills it from a list of maps held
 * in the data field. loadEntries turns each map into an Entry, using labelKey and valueKey to read
 * it, and copies the entries into the marker's list. It then schedules a LineChartRefresher
 * through DataStreamScheduler. onCreateView must run before loadEntries, because loadEntries uses
 * the marker that onCreateView creates.
 */
package com.milelio.component.chart.linechart;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.milelio.component.LineChartMarkerView;
import com.milelio.component.LineChartPropsParser;
import com.milelio.component.LineChartRefresher;
import com.milelio.core.Component;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxUILineChart extends Component {

    public LineChart chart;
    public int lineColor = Color.BLUE;
    public LineChartMarkerView marker;
    @Override
    public View onCreateView() {
        this.chart = new LineChart(getAndroidContext());

        // 设置初始宽度和高度
        getNode().setWidthPercent(100);
        // The width fills the parent and the height is a fixed scaled 300, the same as the bar
        // chart.
        getNode().setHeight(MaxUIDensityHelper.scale2px(getDisplay(), 300f));

        setChartStyle(chart);
        return chart;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return LineChartPropsParser.class;
    }

    private void setChartStyle(LineChart chart) {

        marker = new LineChartMarkerView(getAndroidContext(), getMaxUIContext());
        marker.setTextSize(MaxUIDensityHelper.scale2px(getDisplay(),MaxUIDensityHelper.cal4AdaptScreen(16f,12f)));
        chart.setMarker(marker);

        chart.getAxisRight().setEnabled(false);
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
        //  不强制刻度间隔
        xAxis.setGranularityEnabled(false);

        // X轴 坐标刻度值的颜色样式
        xAxis.setTextColor(Color.parseColor("#86909C"));
        xAxis.setTextSize(MaxUIDensityHelper.scale2px(getDisplay(),MaxUIDensityHelper.cal4AdaptScreen(12f,6f)));
        // X轴 Line的颜色样式
        xAxis.setAxisLineColor(Color.parseColor("#86909C"));

        // 启用Y轴上的Grid
        yAxisLeft.setDrawGridLines(true);
        // Y轴Grid Line的颜色样式
        yAxisLeft.setGridColor(Color.parseColor("#E5E6EB"));
        // Y轴Grid Line的宽度
        yAxisLeft.setGridLineWidth(1f);

        // Y轴 坐标刻度值的颜色样式
        yAxisLeft.setTextColor(Color.parseColor("#86909C"));
        yAxisLeft.setTextSize(MaxUIDensityHelper.scale2px(getDisplay(),MaxUIDensityHelper.cal4AdaptScreen(12f,6f)));
        // Y轴 Line的颜色样式
        yAxisLeft.setAxisLineColor(Color.parseColor("#0086909C"));
        // Y轴 最多绘制5个刻度
        yAxisLeft.setLabelCount(5);

        // The Y range always includes zero.
        yAxisLeft.setAxisMinimum(0);
    }

    public final ArrayList<Entry> entries = new ArrayList<>();

    public String labelKey;
    public String valueKey;

    public Object source;
    public Object data;

    /**
     * Needs non-null source and a non-empty List in data. If either condition fails, the existing
     * entries are left untouched and nothing is scheduled.
     */
    public final void loadEntries()
    {
        if (source == null) return;
        // The local copy shadows the data field and is used for the rest of the method.
        Object data = this.data;
        if(data == null) return;
        if(data instanceof List<?>){
            List<?> items = (List<?>) data;

            if (items.isEmpty()) return;

            entries.clear();
            marker.getEntryList().clear();
            try {

                for (int i = 0; i < items.size(); i++) {
                    // Every item must be a Map. A non-map item throws ClassCastException, which is
                    // not caught here.
                    Map<String, Object> vo = (Map<String, Object>) items.get(i);
                    Object rawValue = vo.get(valueKey);
                    // Only Integer, Double and numeric String values are accepted. Any other type,
                    // or a missing key, skips the item. Its index is still used up, so the x
                    // positions keep gaps.
                    Float value = null;
                    if(rawValue instanceof Integer) {
                        value = ((Integer) rawValue).floatValue();
                    } else if(rawValue instanceof Double) {
                        value = ((Double) rawValue).floatValue();
                    } else if(rawValue instanceof String) {
                        value = Float.parseFloat((String) rawValue);
                    }
                    Object label = vo.get(labelKey);
                    if(value != null) {
                        if(label == null) label = "";
                        // The x value is the list index. For example, with valueKey "v" and
                        // labelKey "n", item 2 {"v":"3.5","n":"A"} becomes Entry(2, 3.5, "A").
                        entries.add(new Entry(i, value, label));
                    }
                }
                // A NumberFormatException from a bad string ends the loop before this line. In
                // that case entries keeps the items parsed so far, the marker list stays empty,
                // and the refresher is still scheduled.
                marker.getEntryList().addAll(entries);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            DataStreamScheduler.handler(new LineChartRefresher(this));
        }

    }

}
