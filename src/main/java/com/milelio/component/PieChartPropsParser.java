/*
 * Maps PieChart props onto a MaxUIPieChart after the base parser has handled the shared props;
 * every recognised prop except chartType ends with scheduleUpdate.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.chart.piechart.MaxUIPieChart;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.List;

/**
 * Props of a PieChart: chartType (normal or donut), the row keys of the slice title and value,
 * the rows (data) and the slice colors; each change redraws the chart.
 */
public class PieChartPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        // The cast throws ClassCastException if this parser is used for any other component type.
        MaxUIPieChart pie = (MaxUIPieChart) component;
        if ("chartType".equals(name)) {
            // The raw value is passed on; setChartType alone decides how to read it.
            pie.setChartType(value);
        } else if ("titleKey".equals(name)) {
            pie.titleKey = ValueConverter.toText(value);
            pie.scheduleUpdate();
        } else if ("valueKey".equals(name)) {
            pie.valueKey = ValueConverter.toText(value);
            pie.scheduleUpdate();
        } else if ("data".equals(name)) {
            pie.data = value;
            pie.scheduleUpdate();
        } else if ("colors".equals(name) && value instanceof List) {
            pie.colors.clear();
            for (Object color : (List) value) {
                if (color instanceof String) {
                    pie.colors.add(ViewUtils.getColor((String) color));
                }
            }
            pie.scheduleUpdate();
        }
    }
}
