/*
 * Builds a pagination control as a row packed toward its end edge. The row holds a PaginationView
 * of page buttons and a hidden container with a rows-per-page label and a page-size select.
 * onCreateView must run before any setter, because the setters write into the child components it
 * creates; it also reads the current language, which the text setters use to pick default labels
 * when given null. The setters turn loosely typed prop values into concrete settings, falling back
 * to defaults for missing or unsupported types. setPageSize stores a new page size in
 * paginationView, can notify pageSizeChangeListener, and recomputes the page count.
 */
package com.milelio.component.dsl.pagination;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.ComponentCallback;
import com.milelio.component.PaginationPropsParser;
import com.milelio.component.ValueConverter;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.select.MaxUISelect;
import com.milelio.component.select.SelectOption;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.Map;

public class Pagination extends ComponentLayout implements ComponentCallback, PaginationView.PaginationHost {
    public PageChangeListener pageChangeListener;
    public PageSizeListener pageSizeChangeListener;
    public PaginationView paginationView;
    public MaxUIText sizeLabelText;
    public MaxUISelect pageSizeSelect;
    /**
     * Read from ConfigContext in onCreateView. When it is null the default labels are English; a
     * prefix of zh or th selects that language's built-in text, and any other prefix also gets
     * English.
     */
    public String language;
    public MaxUIFlexbox selectContainer;

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return PaginationPropsParser.class;
    }

    public void setPrevious(Object value) {
        // A null value falls back to the language-chosen default; any non-null value is converted
        // with ValueConverter.toText and used as the label.
        String previous = value == null ? (language == null ? "Previous" :
                language.startsWith("zh") ? "\u4e0a\u4e00\u9875" :
                        language.startsWith("th") ? "\u0e01\u0e48\u0e2d\u0e19\u0e2b\u0e19\u0e49\u0e32" : "Previous")
                : ValueConverter.toText(value);
        paginationView.prevButton.label.setValue(previous);
    }

    public void setCurrent(Object value) {
        // Numbers are truncated by intValue, so 2.7 selects page 2. Strings must parse as integers
        // or parseInt throws NumberFormatException. Any other type, including null, resets to page
        // 1.
        if (value instanceof Number) {
            paginationView.setPage(((Number) value).intValue());
        } else if (value instanceof String) {
            paginationView.setPage(Integer.parseInt((String) value));
        } else {
            paginationView.setPage(1);
        }
    }

    @Override
    public void setLocaleText(Object value) {
        String previous = "", next = "", displayEach = "";
        try {
            // Only a Map is read; any other value leaves all three labels as they are. Each key is
            // converted separately, so one key can be set while the others are absent.
            if (value instanceof Map<?, ?>) {
                Map<?, ?> valueMap = (Map<?, ?>) value;
                previous = ValueConverter.toText(valueMap.get("previous"));
                next = ValueConverter.toText(valueMap.get("next"));
                displayEach = ValueConverter.toText(valueMap.get("displayEach"));
                setPrevious(previous);
                setNext(next);
                setRowsPerPageText(displayEach);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If any conversion or setter throws, all three labels revert to their language
            // defaults.
            setPrevious(null);
            setNext(null);
            setRowsPerPageText(null);
        }
    }

    public void setRowsPerPageText(Object value) {
        // Same fallback rule as setPrevious, applied to the label shown before the page-size
        // select.
        String text = value == null ? (language == null ? "Rows per page" : language.startsWith("zh") ? "\u6bcf\u9875\u663e\u793a" : language.startsWith("th") ? "\u0e41\u0e16\u0e27\u0e15\u0e48\u0e2d\u0e2b\u0e19\u0e49\u0e32" : "Rows per page") : ValueConverter.toText(value);
        sizeLabelText.setValue(text);
    }

    public void setNext(Object value) {
        String previous = value == null ? (language == null ? "Next" :
                language.startsWith("zh") ? "\u4e0b\u4e00\u9875" :
                        language.startsWith("th") ? "\u0e15\u0e48\u0e2d\u0e44\u0e1b" : "Next")
                : ValueConverter.toText(value);
        paginationView.nextButton.label.setValue(previous);
    }

    public void setTotal(Object total) {
        if (total instanceof Number) {
            // Every branch recomputes the page count after setting totalCount. A null or
            // unsupported type falls back to a total of 100.
            paginationView.totalCount = ((Number) total).intValue();
            paginationView.updatePageCount();
        } else if (total instanceof String) {
            paginationView.totalCount = Integer.parseInt((String) total);
            paginationView.updatePageCount();
        } else {
            paginationView.totalCount = 100;
            paginationView.updatePageCount();
        }
    }

    public void setSizeChangerVisible(Object show) {
        // Only a Boolean true shows the container; null, false, or a string such as "true" hides
        // it.
        if (show instanceof Boolean && (Boolean) show) {
            selectContainer.setVisibility("visible");
        } else {
            selectContainer.setVisibility("gone");
        }
    }


    public void setSize(Object size) {
        // A non-string value falls back to middle. An unrecognised string takes the default branch
        // in both switches and gets middle metrics, but it is still passed unchanged to the
        // buttons and the select.
        String resu = "middle";
        if (size instanceof String) {
            resu = (String) size;
        }
        paginationView.prevButton.setButtonSize(resu);
        paginationView.nextButton.setButtonSize(resu);
        // Font size, item size and spacing before screen adaptation are 28, 84 and 8 for large,
        // 20, 52 and 4 for small, and 24, 68 and 6 otherwise.
        switch (resu) {
            case "large":
                paginationView.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(28f));
                paginationView.setItemSize(MaxUIDensityHelper.cal4AdaptScreen(84f));
                paginationView.itemSpacing = (int) MaxUIDensityHelper.cal4AdaptScreen(8f);
                MaxUIDensityHelper.cal4AdaptScreen(24f);
                break;
            case "small":
                paginationView.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(20f));
                paginationView.setItemSize(MaxUIDensityHelper.cal4AdaptScreen(52f));
                paginationView.itemSpacing = (int) MaxUIDensityHelper.cal4AdaptScreen(4f);
                MaxUIDensityHelper.cal4AdaptScreen(16f);
                break;
            default:
                paginationView.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f));
                paginationView.setItemSize(MaxUIDensityHelper.cal4AdaptScreen(68f));
                paginationView.itemSpacing = (int) MaxUIDensityHelper.cal4AdaptScreen(6f);
                MaxUIDensityHelper.cal4AdaptScreen(20f);
                break;
        }
        float selectH = 0;
        float fontSize = 0;
        switch (resu) {
            case "small":
                selectH = MaxUIDensityHelper.cal4AdaptScreen(52f);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(20f);
                break;
            case "large":
                selectH = MaxUIDensityHelper.cal4AdaptScreen(84f);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(28f);
                break;
            default:
                selectH = MaxUIDensityHelper.cal4AdaptScreen(68f);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(24f);
                break;
        }
        // The select height equals the item size chosen above for each case (84, 52 or 68), so
        // page items, the container and the select box share one height.
        paginationView.setHeight(selectH);
        paginationView.setItemSize(selectH);
        selectContainer.setHeight(selectH);
        selectContainer.setHeight(selectH);
        pageSizeSelect.setSize(resu);
        pageSizeSelect.inputBox.setHeight(selectH);
        pageSizeSelect.setIconSize(fontSize);
        sizeLabelText.setFontSize(fontSize);
    }


    public void setThemeColor(Object value) {
        // A string becomes both the selected page color and the select's focus border; any other
        // value falls back to #FF6000. Pages are re-rendered so the new color shows at once.
        if (value instanceof String) {
            paginationView.selectedColor = (String) value;
            paginationView.renderPages();
            pageSizeSelect.setFocusBorderColor(value);
        } else {
            paginationView.selectedColor = "#FF6000";
            paginationView.renderPages();
            pageSizeSelect.setFocusBorderColor("#FF6000");
        }
    }


    @Override
    public View onCreateView() {
        // The root node sizes to its content and lays its children out in a row packed toward the
        // end.
        FlexboxLayout ret = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setWidthAuto();
        getNode().setHeightAuto();


        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setJustifyContent(YogaJustify.FLEX_END);
        getNode().setAlignSelf(YogaAlign.AUTO);

        // All child components are created here, which is why every setter depends on onCreateView
        // having run first.
        paginationView = new PaginationView(getMaxUIContext());


        selectContainer = new MaxUIFlexbox(getMaxUIContext());
        selectContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
        selectContainer.getNode().setAlignItems(YogaAlign.CENTER);
        selectContainer.setWidthAuto();
        // The page-size area starts hidden until setSizeChangerVisible receives true.
        selectContainer.setVisibility("gone");
        sizeLabelText = new MaxUIText(getMaxUIContext());
        sizeLabelText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f));
        sizeLabelText.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(56f));
        sizeLabelText.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(16f));
        sizeLabelText.setTextAlign("centerVertical");
        pageSizeSelect = new MaxUISelect(getMaxUIContext());
        pageSizeSelect.embedded = true;
        pageSizeSelect.setMaxWidth(MaxUIDensityHelper.cal4AdaptScreen(160f));
        pageSizeSelect.setWidth(MaxUIDensityHelper.cal4AdaptScreen(160f));
        // hide the select's own label
        pageSizeSelect.labelVisible = false;
        pageSizeSelect.updateLabelVisibility();
        pageSizeSelect.paginationHost = this;
        // The offered sizes are 5, 10, 20, 50 and 100. Value 10 is selected before the options are
        // assigned, and refreshSelection runs only after the assignment.
        ArrayList<SelectOption> options = new ArrayList<>();
        options.add(new SelectOption("5"));
        options.add(new SelectOption("10"));
        options.add(new SelectOption("20"));
        options.add(new SelectOption("50"));
        options.add(new SelectOption("100"));
        pageSizeSelect.setSelectedValue("10");
        pageSizeSelect.options = options;
        pageSizeSelect.refreshSelection();
        selectContainer.add(sizeLabelText);
        selectContainer.add(pageSizeSelect);

        ret.addViewNode(paginationView.getViewNode());

        ret.addViewNode(selectContainer.getViewNode());
        // Applies the middle metrics once every child exists, since setSize touches all of them.
        setSize("middle");
        // setPageSize reaches pageSizeChangeListener through paginationView.host, so no size event
        // can be delivered until this is set.
        paginationView.host = this;
        language = ConfigContext.get("currentLanguage", String.class);
        return ret;
    }

    /**
     * Parses the option text. An unparseable value is logged and changes nothing. When the size
     * differs from the current one, it is stored, the listener is told only if sendEvent is true
     * and both host and listener are non-null, and the page count is recomputed. The select is set
     * to the given value even when the size was unchanged.
     */
    public final void setPageSize(String pageSize, boolean sendEvent) {
        try {
            int size = Integer.parseInt(pageSize);
            if (paginationView.pageSize != size) {
                paginationView.pageSize = size;
                if (sendEvent) {
                    PaginationView.PaginationHost host = paginationView.host;
                    if (host != null) {
                        PageSizeListener listener = ((Pagination) host).pageSizeChangeListener;
                        if (listener != null) {
                            listener.onPageSizeChange(size);
                        }
                    }
                }
                paginationView.updatePageCount();
            }
            pageSizeSelect.setSelectedValue(pageSize);
        } catch (NumberFormatException e) {
            MaxUILogger.e(">>>Pagination \u7ec4\u4ef6 PageSize \u672a\u77e5\u7c7b\u578b " + pageSize);
        }
    }

    public interface PageChangeListener {
        void onPageChange(int page);
    }

    public interface PageSizeListener {
        void onPageSizeChange(int pageSize);
    }


}
