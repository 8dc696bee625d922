/*
 * Wraps a pie chart in a flexbox component and fills it from a list of row maps. onCreateView
 * builds the chart to fill a 300-unit square root and links slice selection to a marker popup.
 * updateChart turns each row into a pie entry using valueKey and titleKey, then gives the same
 * entries and colors to both the chart and the marker. scheduleUpdate merges repeated requests
 * into one posted updateChart, and setChartType switches the donut hole through setHoleEnabled.
 * chart and markerView are created only in onCreateView, so that must run before any update or
 * type change.
 */
package com.milelio.component.chart.piechart;

import android.graphics.Color;
import android.graphics.Rect;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaNode;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.PieChartPropsParser;
import com.milelio.component.ValueHolder;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxUIPieChart extends Component<FlexboxLayout> {

    public PieChart chart;
    public PieChartMarkerView markerView;
    /**
     * After setChartType runs, this holds only "normal" or "donut"; comparing against it lets
     * repeated identical types be skipped.
     */
    public String chartType; // normal, donut

    // data
    public String titleKey;
    public String valueKey;
    public Object data;
    /**
     * Rebuilt in place on each updateChart; the same list instance backs the PieDataSet and is
     * copied into the marker.
     */
    public ArrayList<PieEntry> entries = new ArrayList<>();

    /**
     * Palette for the slices; if it is still empty when updateChart runs, one default color is
     * added, so it is never empty after the first update.
     */
    public final ArrayList<Integer> colors = new ArrayList<>();

    @Override
    public FlexboxLayout onCreateView() {
        FlexboxLayout root = new FlexboxLayout(getAndroidContext(), getNode());

        getNode().setWidth(MaxUIDensityHelper.scale2px(getDisplay(), 300));
        getNode().setHeight(MaxUIDensityHelper.scale2px(getDisplay(), 300));

        markerView = new PieChartMarkerView(getMaxUIContext());
        markerView.setId(getId() + "_marker");
        // Closing the marker clears the chart highlight, so the slice does not stay selected with
        // no popup showing.
        markerView.dismissListener = () -> chart.highlightValue(null);

        chart = new PieChart(getAndroidContext());
        chart.setRotationEnabled(false);
        chart.setDrawHoleEnabled(false);
        chart.setUsePercentValues(true); // value是百分比，计算角度
        chart.setDrawEntryLabels(false); // 设置扇形是否显示name文字
        chart.setBackgroundColor(Color.TRANSPARENT);
        // 无数据提示
        chart.setNoDataText("");

        chartType = "normal";
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                int[] location = new int[2];
                chart.getLocationOnScreen(location);
                // The marker gets the chart's on-screen bounds from its location plus its size,
                // e.g. a 300x300 chart at (40,200) gives Rect(40,200,340,500).
                markerView.show(new Rect(location[0], location[1],
                        location[0] + chart.getWidth(), location[1] + chart.getHeight()), e, h);
            }

            @Override
            public void onNothingSelected() {
                markerView.hide();
            }
        });
        Description description = chart.getDescription();
        description.setEnabled(false);
        // 配置图例Legend
        Legend legend = chart.getLegend();
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setEnabled(false);

        // Starts as a plain pie, matching the initial chartType "normal".
        setHoleEnabled(false);

        // A child Yoga node at 100% width and height makes the chart fill the root layout.
        YogaNode chartNode = WebNodeFactory.create();
        chartNode.setWidthPercent(100);
        chartNode.setHeightPercent(100);
        ViewNode viewNode = new ViewNode(chart, chartNode);
        root.addViewNode(viewNode);
        return root;
    }

    /**
     * Created once and reused, so removeCallbacks always finds the same Runnable instance that was
     * posted earlier.
     */
    public Runnable refreshTask;

    public final void scheduleUpdate() {
        if (refreshTask == null) {
            refreshTask = this::updateChart;
        }
        // Removing before posting means several calls before the queue runs produce a single
        // updateChart.
        getView().removeCallbacks(refreshTask);
        getView().post(refreshTask);
    }

    public final void updateChart() {
        // Null, non-list or empty data returns early and leaves the previous entries and chart
        // unchanged.
        if (data == null || !(data instanceof List) || ((List<Map<String, Object>>) data).isEmpty()) return;
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
        entries.clear();
        markerView.entries.clear();
        // When a key is unset, the literal names "valueKey" and "titleKey" are looked up in each
        // row instead.
        String lKey = StringUtils.isEmpty(valueKey) ? "valueKey" : valueKey;
        String nKey = StringUtils.isEmpty(titleKey) ? "titleKey" : titleKey;
        int zeroValues = 0;
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> dataRow = dataList.get(i);
            Object value = dataRow.get(lKey);
            Float finalValue = null;
            // Numbers and numeric strings are accepted, e.g. 5 or "12.5"; "abc" or a missing key
            // leaves null, so the row is logged and skipped, and entries can be shorter than
            // dataList.
            if (value instanceof Number) {
                finalValue = ((Number) value).floatValue();
            } else if (value instanceof String) {
                try {
                    finalValue =  Float.parseFloat(((String) value));
                } catch (NumberFormatException ignore){}
            }
            if (finalValue != null) {
                if (finalValue == 0) zeroValues++;
                ValueHolder holder = new ValueHolder();
                // The holder keeps the raw row value, e.g. the string "12.5" rather than 12.5f.
                holder.value = dataRow.get(lKey);
                entries.add(new PieEntry(finalValue, String.valueOf(dataRow.get(nKey)), holder));
            } else {
                MaxUILogger.e("PieChart(" + getId() + "): Value error: "+ dataRow.get(lKey));
            }
        }
        // If every parsed value is zero, each entry becomes 1 so equal slices draw, e.g. [0,0,0]
        // gives three thirds; with no valid rows both counts are 0 and an empty data set is
        // applied.
        if (zeroValues == entries.size()) {
            // 如果都是0，那么重置value为1，让饼图显示
            for (PieEntry entry: entries) {
                entry.setY(1);
            }
        }
        markerView.entries.addAll(entries);

        PieDataSet dataSet = new PieDataSet(entries, "Label");
        if (colors.isEmpty()) {
            colors.add(Color.parseColor("#6c97f3"));
        }
        // The marker receives its own copy of the palette so it can color its rows like the
        // slices.
        markerView.colors.clear();
        markerView.colors.addAll(colors);
        dataSet.setColors(colors);
        dataSet.setSliceSpace(0f); // 扇形边界间隙
        dataSet.setSelectionShift(0f);// 扇形选择时 位移

        // Because percent values are on, the formatter shows each slice's share of the total.
        dataSet.setValueFormatter(new PercentFormatter(chart));
        dataSet.setValueTextColor(0xFF000000);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1OffsetPercentage(0);

        // This local shadows the field data, which still holds the raw row list.
        PieData data = new PieData(dataSet);
        data.setDrawValues(true); // 显示百分比
        // This later dataset call overrides the PieData-wide setting above, so no value labels are
        // drawn.
        dataSet.setDrawValues(false); // 不显示value
        chart.setData(data);
        chart.invalidate();
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return PieChartPropsParser.class;
    }

    public void setChartType(Object value) {
        // Non-string values are ignored; any string other than "donut" (any case) becomes
        // "normal".
        if (!(value instanceof String)) return;
        String chartType = ((String) value);
        // "normal" / "donut"
        chartType = "donut".equalsIgnoreCase(chartType) ? "donut" : "normal";
        // An unchanged type returns early and posts no redraw.
        if (StringUtils.equals(chartType, this.chartType)) return;
        this.chartType = chartType;
        // Posted to the view's queue; it reads this.chartType when it runs, so after quick
        // successive changes the latest type is applied.
        getView().post(() -> setHoleEnabled(StringUtils.equals(this.chartType, "donut")));
    }

    public final void setHoleEnabled(boolean enabled) {
        // The hole radius is a percentage of the pie radius, and a transparent hole lets the
        // background show through in donut mode.
        chart.setHoleRadius(68);
        chart.setHoleColor(Color.TRANSPARENT);
        chart.setDrawHoleEnabled(enabled);
        chart.invalidate();
    }

}
