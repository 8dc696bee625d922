/*
 * Applies named properties to a bar chart component after the base parser has seen them. A "data"
 * map carries a "desc" map and a "dataSource" list of row maps; the entries and marker label lists
 * are rebuilt from it, the chart data is replaced, styled and animated, and the zoom is reset or
 * widened depending on entry count. Color properties update the marker or the bar colors and
 * restyle the data sets. "radius" is converted to pixels and written into the renderer's corner
 * radii.
 */
package com.milelio.component;

import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.chart.barchart.MaxUIBarChart;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.List;
import java.util.Map;

public class BarChartPropsParser extends MaxBasePropsParser {
	@Override
	public void handlerProp(Component<? extends View> component, String name, Object value) {
		super.handlerProp(component, name, value);
		// The cast assumes this parser is only attached to MaxUIBarChart components; any other
		// component type throws ClassCastException here, after the base parser has already run.
		MaxUIBarChart barChart = (MaxUIBarChart) component;
		if ("data".equals(name)) {
			if (value instanceof Map) {
				Map data = (Map) value;
				// Nothing changes unless "desc" is a non-empty map and both "xKey" and "yKey" are
				// non-empty strings. The titles are set as soon as "desc" is non-empty, even if
				// the keys or the source are missing.
				if (data.get("desc") instanceof Map) {
					Map desc = (Map) data.get("desc");
					if (desc != null && !desc.isEmpty()) {
						barChart.marker.setXTitle((String) desc.get("xTitle"));
						barChart.marker.setYTitle((String) desc.get("yTitle"));
						String xKey = (String) desc.get("xKey");
						String yKey = (String) desc.get("yKey");
						if (!TextUtils.isEmpty(xKey) && !TextUtils.isEmpty(yKey) && data.get("dataSource") instanceof List) {
							List dataSource = (List) data.get("dataSource");
							if (dataSource != null && !dataSource.isEmpty()) {
								// Previous entries and labels are cleared only once a non-empty
								// source is supplied. Rows whose y value is not a number are
								// skipped, and the remaining entries take consecutive x positions
								// so the label lists line up with entries, not with row numbers.
								barChart.entries.clear();
								barChart.marker.getXLabelList().clear();
								barChart.marker.getYValueList().clear();
								for (int i = 0; i < dataSource.size(); i++) {
									// Each row must be a Map; any other row type throws
									// ClassCastException, which is not caught.
									Map item = (Map) dataSource.get(i);
									try {
										// For example, rows with y values "3", "abc" and "5" give
										// entries (0, 3) and (1, 5), with the row holding "abc"
										// dropped.
										barChart.entries.add(new BarEntry(barChart.entries.size(), Float.parseFloat(String.valueOf(item.get(yKey)))));
									} catch (NumberFormatException e) {
										e.printStackTrace();
										continue;
									}
									barChart.marker.getXLabelList().add(String.valueOf(item.get(xKey)));
									// The marker keeps the raw y value from the row, not the
									// parsed float.
									barChart.marker.getYValueList().add(item.get(yKey));
								}
								// The label count uses the row count, so skipped rows still count
								// here even though they have no entry or label.
								barChart.chart.getXAxis().setLabelCount(dataSource.size());
								barChart.chart.getXAxis()
										.setValueFormatter(new IndexAxisValueFormatter(barChart.marker.getXLabelList()));
								BarDataSet dataSet = new BarDataSet(barChart.entries, "");
								BarData barData = new BarData(dataSet);
								barChart.chart.setData(barData);
								barChart.styleDataSets();
								barChart.chart.invalidate();
								// With more than 10 entries the viewport is replaced by a 1.5x
								// horizontal zoom, so fewer bars fit on screen at once. Otherwise
								// an identity scale replaces any earlier zoom. Both branches
								// animate bars rising over 500 ms.
								if (barChart.entries.size() > 10) {
									Matrix matrix = new Matrix();
									matrix.postScale(1.5F, 1.0F);
									barChart.chart.getViewPortHandler().refresh(matrix, barChart.chart, false);
									barChart.chart.animateY(500);
								} else {
									Matrix matrix = new Matrix();
									matrix.postScale(1.0F, 1.0F);
									barChart.chart.getViewPortHandler().refresh(matrix, barChart.chart, false);
									barChart.chart.animateY(500);
								}
							}
						}
					}
				}
			}
		} else if ("tooltipDataColor".equals(name)) {
			if (value != null) {
				// The value is cast to String, so a non-null value of another type throws
				// ClassCastException.
				barChart.marker.setYValueColor(ViewUtils.getColor((String) value));
			}
		} else if ("barColor".equals(name)) {
			if (value instanceof String) {
				barChart.barColor = ViewUtils.getColor((String) value);
				barChart.styleDataSets();
			}
		} else if ("barHighlightColor".equals(name)) {
			if (value instanceof String) {
				barChart.highlightColor = ViewUtils.getColor((String) value);
				barChart.styleDataSets();
			}
		} else if ("radius".equals(name)) {
			// The radius goes through the density helper to pixels and is truncated to int. It is
			// then written into the first four slots of the renderer's cornerRadii array in place.
			Integer radius = ValueConverter.toInteger(value);
			if (radius != null) {
				RoundedBarRenderer renderer = barChart.renderer;
				int radiusPx = (int) MaxUIDensityHelper.scale2px(barChart.getDisplay(), radius.intValue());
				float[] radii = renderer.cornerRadii;
				float cornerRadius = radiusPx;
				radii[0] = cornerRadius;
				radii[1] = cornerRadius;
				radii[2] = cornerRadius;
				radii[3] = cornerRadius;
			}
		}
	}
}
