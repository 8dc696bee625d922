/*
 * Maps pagination events, props and styles onto a Pagination component and its inner
 * PaginationView. initProps first applies fixed defaults: middle size, normal type, page 1, no
 * size changer, page size 10, total 100 and theme color #FF6000. Later handlerProp calls overwrite
 * individual values. Event callbacks are wrapped into listeners that call the script function with
 * a null first argument and the new page number or size.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.pagination.Pagination;
import com.milelio.component.dsl.pagination.PaginationView;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.Map;

public class PaginationPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction callback) {
        super.handlerEvent(component, name, callback);

        Pagination pagination = (Pagination) component;
        if ("onPageSizeChange".equals(name)){
            pagination.pageSizeChangeListener = (pageSize) -> callback.call(null,pageSize);
        } else if ("onPageNumberChange".equals(name)){
            pagination.pageChangeListener = (pageNum) -> callback.call(null,pageNum);
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);

        Pagination pagination = (Pagination) component;

        if ("size".equals(name)) {
            pagination.setSize(value);
        } else if ("radius".equals(name)) {
            // Non-String radius values are ignored; a String is set on the selector, both arrow
            // buttons and itemRadius, and renderPages is then called.
            if (value instanceof String) {
                ComponentLayout selectorLayout = pagination.selectContainer;
                String radius = (String) value;
                selectorLayout.setBorderRadiusAll(radius);
                PaginationView paginationView = pagination.paginationView;
                paginationView.itemRadius = radius;
                paginationView.prevButton.setBorderRadiusAll(radius);
                paginationView.nextButton.setBorderRadiusAll(radius);
                paginationView.renderPages();
            }
        } else if ("type".equals(name)) {
            // A non-String type falls back to normal.
            if (value instanceof String) {
                pagination.paginationView.setType((String) value);
            } else {
                pagination.paginationView.setType("normal");
            }
        } else if ("currentPageNumber".equals(name)) {
            pagination.setCurrent(value);
        } else if ("pageSize".equals(name)) {
            // A value that does not convert to an integer becomes page size 10, the same default
            // initProps uses.
            Integer pageSize = ValueConverter.toInteger(value);
            pagination.setPageSize(pageSize != null ? String.valueOf(pageSize) : "10", false);
        } else if ("showPageSizeSelection".equals(name)) {
            pagination.setSizeChangerVisible(value);
        } else if ("totalItemSize".equals(name)) {
            pagination.setTotal(value);
        } else if ("themeColor".equals(name)) {
            pagination.setThemeColor(value);
        } else if ("localeText".equals(name)) {
            pagination.setLocaleText(value);
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String name, Object value) {
        super.handlerStyle(component, name, value);

        Pagination pagination = (Pagination) component;
        if ("fontSize".equals(name)) {
            // A non-integer fontSize changes nothing; otherwise, e.g. 14 sets the selector, label
            // and pages to 14 and the arrow icons to 14 × 1.3 = 18.2.
            Integer fontSize = ValueConverter.toInteger(value);
            if (fontSize != null) {
                pagination.pageSizeSelect.setIconSize(fontSize);
                pagination.sizeLabelText.setFontSize(fontSize);
                pagination.paginationView.setFontSize((float) fontSize.intValue());
                PaginationView paginationView = pagination.paginationView;
                // 翻页按钮图标按字号放大 1.3 倍
                float iconSize = fontSize.intValue() * 1.3F;
                paginationView.prevButton.setIconSize(Float.valueOf(iconSize));
                paginationView.nextButton.setIconSize(Float.valueOf(iconSize));
            }
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        super.initProps(component, props);
        Pagination pagination = ((Pagination) component);
        pagination.setSize("middle");
        pagination.setType("normal");
        pagination.setCurrent(1);
        pagination.setSizeChangerVisible(false);
        // Converting the literal 10 gives page size 10, matching the pageSize prop's fallback.
        Integer pageSize = ValueConverter.toInteger(10);
        pagination.setPageSize(pageSize != null ? String.valueOf(pageSize) : "10", false);
        pagination.setTotal(100);
        pagination.setThemeColor("#FF6000");
        // Rows-per-page text and the next and previous labels are all reset with null.
        pagination.setRowsPerPageText(null);
        pagination.setNext(null);
        pagination.setPrevious(null);
    }
}
