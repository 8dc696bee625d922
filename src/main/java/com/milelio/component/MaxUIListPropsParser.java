/*
 * Applies a list component's events, props and script-side data to a MaxUIList. parseProps reads
 * layout and direction to install a linear manager or set a grid layout mode; the event handlers
 * and the columnCount/rowCount prop then read back whatever layout manager is set, so horizontal
 * lists get pull-to-refresh and load-more turned off. Scroll props are posted on a Handler with a
 * 37 ms delay, while hasMore and notifyChange work is queued through DataStreamScheduler. children
 * and notifyChange arrive on the JS thread through propInJSThread.
 */
package com.milelio.component;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.list.ListAdapter;
import com.milelio.component.list.MaxUIList;
import com.milelio.core.Component;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Map;

/**
 * 虚列表属性 property 解析器
 *
 */
public class MaxUIListPropsParser extends MaxBasePropsParser {
    /**
     * onScrollBottom returns right after its branch; onPullRefresh and onSorted are tested in
     * turn, and any other name is handled only by the base class.
     */
    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction callback) {
        super.handlerEvent(component, name, callback);
        MaxUIList list = (MaxUIList) component;
        if ("onScrollBottom".equals(name)) {
            list.onScrollCallback = callback;
            if (list.refreshLayout != null) {
                // With no layout manager set, neither orientation check matches and the else
                // branch runs.
                RecyclerView.LayoutManager layoutManager = list.recyclerView.getLayoutManager();
                // 横向布局不支持上拉加载
                if (layoutManager instanceof GridLayoutManager
                        && ((GridLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
                    list.enableLoadMore = false;
                    list.refreshLayout.setEnableLoadMore(false);
                } else if (layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
                    list.enableLoadMore = false;
                    list.refreshLayout.setEnableLoadMore(false);
                } else {
                    // For vertical or unset layouts, load-more follows list.hasLoadMore(); the
                    // enableLoadMore flag is left untouched here.
                    list.refreshLayout.setEnableLoadMore(list.hasLoadMore());
                }
            }
            return;
        }
        if ("onPullRefresh".equals(name)) {
            list.onLoadCallback = callback;
            if (list.refreshLayout != null) {
                RecyclerView.LayoutManager layoutManager = list.recyclerView.getLayoutManager();
                // 横向布局不支持下拉刷新
                if (layoutManager instanceof GridLayoutManager
                        && ((GridLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
                    list.enableRefresh = false;
                    list.refreshLayout.setEnableRefresh(false);
                } else if (layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
                    list.enableRefresh = false;
                    list.refreshLayout.setEnableRefresh(false);
                } else {
                    list.enableRefresh = true;
                    // The callback was assigned just above, so refresh is switched on unless the
                    // callback passed in was null.
                    list.refreshLayout.setEnableRefresh(list.onLoadCallback != null);
                }
            }
        }
        if ("onSorted".equals(name)) {
            list.itemCallback = callback;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String name, Object value) {
        super.handlerProp(component, name, value);
        MaxUIList list = (MaxUIList) component;
        // emptyProps keys are applied independently: a missing text keeps the current text, and an
        // image also makes the empty icon visible.
        if ("emptyProps".equals(name)) {
            if (value instanceof Map) {
                Map emptyProps = (Map) value;
                if (emptyProps.containsKey("text")) {
                    list.emptyText.setValue(emptyProps.get("text"));
                }
                if (emptyProps.containsKey("image")) {
                    list.emptyIcon.setVisibility("visible");
                    list.emptyIcon.setIconSource(emptyProps.get("image"));
                }
            }
        } else if ("hasMore".equals(name)) {
            // If parsing hasMore throws, load-more is forced off, the bad value is logged and
            // LoadMoreRunnable2 is queued instead of LoadMoreRunnable.
            try {
                list.enableLoadMore = PatternUtils.parseBoolean(value);
                DataStreamScheduler.handler(new LoadMoreRunnable(list));
            } catch (Exception e) {
                list.enableLoadMore = false;
                MaxUILogger.e("TinyUIList",
                        "\u5c55\u793a\u4e0a\u62c9\u52a0\u8f7d\u5165 \u53c2\u4f20\u9519\u8bef\uff1a" + value);
                DataStreamScheduler.handler(new LoadMoreRunnable2(list));
            }
        } else if ("scrollToTop".equals(name)) {
            // The scroll request is delayed 37 ms on a Handler tied to the calling thread's
            // looper, so it runs after the current message rather than immediately.
            new Handler().postDelayed(new ScrollToTopRunnable(list, value), 37L);
        } else if ("scrollToBottom".equals(name)) {
            new Handler().postDelayed(new ScrollToBottomRunnable(list, value), 37L);
        } else if ("scrollTo".equals(name)) {
            list.scrollToItem(value);
        } else if ("localeText".equals(name)) {
            list.setI18n(value);
        } else if ("dragSortable".equals(name)) {
            // Drag sorting is switched in both the touch helper callback and the RecyclerView
            // itself.
            boolean dragSortable = PatternUtils.parseBoolean(value);
            list.touchHelperCallback.dragEnabled = dragSortable;
            list.recyclerView.setDragEnabled(dragSortable);
        } else if ("reverse".equals(name)) {
            // The reverse flag is stored on the list even when no adapter exists yet; with an
            // adapter, the adapter is updated and fully redrawn.
            boolean reverse = list.reverse = PatternUtils.parseBoolean(value);
            ListAdapter adapter = list.adapter;
            if (adapter != null) {
                adapter.setReverse(reverse);
                list.adapter.notifyDataSetChanged();
            }
        } else if ("columnCount".equals(name)||"rowCount".equals(name)){
            // Null defaults to one span; a non-null value is converted to an integer span count.
            int columnCount = 1;
            Integer parsedCount = ValueConverter.toInteger(value);
            if (parsedCount!=null){
                columnCount = parsedCount;
            }

            // Only a GridLayoutManager gets the span count, and columnCount and rowCount both set
            // it; a flow list's LinearLayoutManager ignores this prop.
            RecyclerView.LayoutManager layoutManager = list.recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager){
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanCount(columnCount);
            }
        }
    }

    @Override
    public void parseProps(Component<? extends View> component, Map<String, Object> props) {
        MaxUIList list = (MaxUIList) component;
        // Base props are parsed first, then layout picks the manager.
        super.parseProps(list, props);
        if (props.containsKey("layout")) {
            if ("flow".equals(props.get("layout"))) {
                String direction = (String) props.get("direction");
                //竖直方向还是水平方向
                list.orientation = RecyclerView.VERTICAL;
                // Only the exact string horizontal turns the flow list sideways; that also resets
                // the item height.
                if ("horizontal".equals(direction)) {
                    list.orientation = RecyclerView.HORIZONTAL;
                    list.resetItemHeight();
                }
                // A manager is created only when none is set, so an existing manager keeps its own
                // orientation.
                if (list.recyclerView.getLayoutManager() == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(list.getAndroidContext(), list.orientation, false);
                    list.recyclerView.setLayoutManager(layoutManager);
                }
            }
            // A gridDirection other than vertical or horizontal, including a missing one, leaves
            // the layout mode unchanged; otherwise columnCount or rowCount, defaulting to 1, goes
            // to setLayoutMode.
            if ("grid".equals(props.get("layout"))) {
                String direction = (String) props.get("gridDirection");
                if ("vertical".equals(direction)) {
                    int columnCount =1;
                    Integer parsedColumnCount = ValueConverter.toInteger(props.get("columnCount"));
                    if (parsedColumnCount!=null){
                        columnCount = parsedColumnCount;
                    }
                    list.setLayoutMode(direction, columnCount);
                }

                if ("horizontal".equals(direction)) {
                    int rowCount = 1;
                    Integer parsedRowCount = ValueConverter.toInteger(props.get("rowCount"));
                    if (parsedRowCount!=null){
                        rowCount = parsedRowCount;
                    }
                    list.setLayoutMode(direction, rowCount);
                }
            }
        }
    }

    @Override
    public void initPropsOnJSThread(Component<? extends View> component, JSObject jsObject, JSObject oldProps) {
        super.initPropsOnJSThread(component, jsObject, oldProps);
        // Initial children go through propInJSThread, the same path as later updates.
        Object children = jsObject.getProperty("children");
        propInJSThread(component, "children", children);
    }

    @Override
    public boolean propInJSThread(Component<? extends View> component, String name, Object value) {
        MaxUIList list = (MaxUIList) component;
        if ("children".equals(name)) {
            // A children value that is not a JSArray is ignored but still reported as handled.
            if (value instanceof JSArray) {
                list.setData((JSArray) value);
            }
            return true;
        } else if ("notifyChange".equals(name)){
            // The change position and the current data length are captured now and queued as a
            // NotifyChangeTask; any other name returns false.
            int pos = ValueConverter.toInt(value);
            int toSize = list.dataArray.length();
            DataStreamScheduler.handler(new NotifyChangeTask(list, pos, toSize));
            return true;
        }
        return false;
    }
}
