/*
 * Shows a scrolling list of items from a JS array, with pull-to-refresh and load-more, and swaps
 * in an empty-state icon and text when the array is empty. setData takes ownership of the array,
 * updates the adapter on the DataStreamScheduler thread, and releases the previous array later on
 * the engine handler. The list's height follows the outer node's height mode, and the minimum item
 * height is estimated from the first item's style. scrollToItem scrolls straight to a position, or
 * with an id it renders that item into a hidden marker column so that ScrollToCreatedCallback and
 * ScrollToPositionRunnable can measure the child's offset and scroll it to the list edge.
 */
package com.milelio.component.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaPositionType;
import com.milelio.component.ListItemTouchCallback;
import com.milelio.component.ListLoadMoreListener;
import com.milelio.component.ListRefreshListener;
import com.milelio.component.LocalizedClassicsFooter;
import com.milelio.component.LocalizedClassicsHeader;
import com.milelio.component.I18nParams;
import com.milelio.component.MarkerTag;
import com.milelio.component.MaxUIListPropsParser;
import com.milelio.component.ScrollConflictRecyclerView;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Map;

public class MaxUIList extends ComponentLayout implements MarkerTag {

    /**
     * Yoga node paired with refreshLayout in the flex layout; its display switches between NONE
     * and FLEX with the data, and it is dirtied after each bind so Yoga measures the list again.
     */
    public YogaNode listNode;
    public ScrollConflictRecyclerView recyclerView;

    /**
     * Length of dataArray, or 0 when it is null; scrollToItem rejects positions outside
     * 0..itemCount-1.
     */
    public int itemCount;
    /**
     * Owned by this list: released when replaced in setData and in onDestroyInJSThread.
     */
    public JSArray dataArray;

    public MaxFunction onLoadCallback;
    public MaxFunction itemCallback;

    public MaxFunction onScrollCallback;

    public SmartRefreshLayout refreshLayout;
    public LocalizedClassicsFooter refreshFooter;
    public LocalizedClassicsHeader refreshHeader;

    public MaxUIIcon emptyIcon;
    public MaxUIText emptyText;

    public boolean enableRefresh;
    public boolean enableLoadMore;


    public ListAdapter adapter;

    public ListItemTouchCallback touchHelperCallback;

    /**
     * Absolutely positioned at the top, so it takes no room from its siblings; it holds an
     * invisible copy of one item so that scrolling to an id can measure where that child sits.
     */
    public Column markerColumn;

    /**
     * Written by setLayoutMode; when HORIZONTAL, resetItemHeight sets the adapter's item height to
     * 0.
     */
    public int orientation = RecyclerView.VERTICAL;
    public boolean reverse = false;

    /**
     * Estimates one item's height: a "px" style height wins, otherwise a single child is searched
     * recursively, else 24. For example, style height "48px" gives 48, and a "50%" height with two
     * children gives 24. Each JS handle it obtains is released on every return path.
     */
    public final int parseItemHeight(JSObject item){
        int defaultHeight = 24;

        if(item == null){
            return defaultHeight;
        }

        JSObject props = item.getJSObject("props");

        if(props != null){
            JSObject style = props.getJSObject("style");
            if(style != null){
                String height = style.getString("height");
                if(!TextUtils.isEmpty(height)){
                    // Only "px" heights are read; percent or unitless values fall through to the
                    // children check, and a fractional value like "12.5px" is truncated.
                    if(height.contains("px")){
                        height = height.replace("px", "");
                        style.release();
                        props.release();
                        return (int) Float.parseFloat(height);
                    }
                }
                style.release();
            }
            props.release();
        }

        // Reached only when no px height was found on this item.
        Object child = item.getProperty("children");

        // 1. children是个数组
        if(child instanceof JSArray){
            JSArray childArray = (JSArray) child;
            // 1.1 如果数组不止一个元素 item不可预测高度 返回默认高度
            if(childArray.length() > 1){
                childArray.release();
                return defaultHeight;
            }
            // 1.2 如果数组只有一个元素 再取数组的的height
            else{
                Object firstItem = childArray.get(0);
                if(firstItem instanceof JSObject){
                    JSObject firstJSObj = (JSObject) firstItem;
                    int height = parseItemHeight(firstJSObj);
                    firstJSObj.release();
                    childArray.release();
                    return height;
                }
                childArray.release();
            }
        }
        return defaultHeight;
    }

    /**
     * Each call builds a new adapter keyed by this component's id. recyclerView must already
     * exist, because the touch helper is attached to it here.
     */
    public final void initAdapter(){
        adapter = new ListAdapter(getId());

        // 设置实例化上下文
        adapter.setInstanceContext(getInstanceContext());

        // After each bind, Yoga is told the list's size may have changed, and a new layout pass is
        // requested on the scheduler thread.
        adapter.setOnBindViewHolderFinish(()->{
            DataStreamScheduler.handler(new Runnable() {
                @Override
                public void run() {
                    listNode.dirty();
                    recyclerView.requestLayout();
                }
            });
        });

        // Component info parsed for each created item is added to this list's own component info.
        adapter.setOnItemCreated(new ListAdapter.ItemCreatedListener() {
            @Override
            public void postComponentParsed(Map<String, Object> componentInfo) {
                addComponentToComponentInfo(componentInfo);
            }
        });

        // The callback gets this list as well as the adapter, so drag and swipe handling can reach
        // the list.
        touchHelperCallback = new ListItemTouchCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelperCallback.list = MaxUIList.this;
        touchHelper.attachToRecyclerView(recyclerView);

    }

    /**
     * Only horizontal lists reset the item height; a vertical list keeps whatever height the
     * adapter holds.
     */
    public final void resetItemHeight(){
        if(adapter != null){
            if(orientation == RecyclerView.HORIZONTAL){
                adapter.setListItemHeight(0);
            }
        }

    }


    @Override
    public void initInJSThread() {
        // Registers the list so the element manager can find components in its items through
        // isMyChild; onDestroyInJSThread removes it again.
        getMaxUIContext().getInstanceContext().elementManager.subComponentMap.add(this);
    }

    @Override
    public Component isMyChild(String id) {
        // Before the adapter exists, no child can be found.
        if(adapter == null){
            return null;
        }
        return adapter.isMyChild(id);
    }

    @Override
    public View onCreateView() {
        // The flex layout gets its children in this order: the marker column, the refresh layout
        // with the list node, the empty icon and the empty text. The centred column alignment
        // centres the placeholders.
        enableLoadMore = false;
        enableRefresh = false;
        // 父容器 设置为垂直布局显示
        FlexboxLayout layout = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setJustifyContent(YogaJustify.CENTER);
        getNode().setAlignItems(YogaAlign.CENTER);

        // 初始化下拉刷新和底部自动加载
        refreshLayout = new SmartRefreshLayout(getAndroidContext());
        recyclerView = new ScrollConflictRecyclerView(getAndroidContext());
        recyclerView.setmId(id);

        recyclerView.setClipChildren(false);
        recyclerView.setNestedScrollingEnabled(true);
        // With no item animator, data changes show at once without animation.
        recyclerView.setItemAnimator(null);

        markerColumn = new Column(getMaxUIContext());
        markerColumn.getNode().setPositionType(YogaPositionType.ABSOLUTE);
        markerColumn.getNode().setPosition(YogaEdge.TOP, 0f);
        layout.addViewNode(new ViewNode(markerColumn.getView(), markerColumn.getNode()));

        getNode().setWidthPercent(100f);
        getNode().setMaxWidthPercent(100f);
        getNode().setHeightAuto();
        refreshLayout.setEnableLoadMore(enableLoadMore);
        refreshLayout.setEnableRefresh(enableRefresh);
        refreshHeader = new LocalizedClassicsHeader(getAndroidContext());
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshFooter = new LocalizedClassicsFooter(getAndroidContext());
        refreshLayout.setRefreshFooter(refreshFooter);

        // Must come after the header and footer are created, because setI18n calls into both of
        // them.
        setI18n(null);

        listNode = WebNodeFactory.create();
        listNode.setWidthPercent(100f);
        listNode.setHeightAuto();
        layout.addViewNode(new ViewNode(refreshLayout, listNode));


        // 占位图和占位文案初始化
        emptyIcon = new MaxUIIcon(getMaxUIContext());
        emptyIcon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(120f, 100f));
        emptyIcon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(120f, 100f));
        emptyText = new MaxUIText(getMaxUIContext());
        emptyText.setTextColor("#c2c2c2");
        emptyText.setMarginTop(8);


        layout.addViewNode(emptyIcon.getViewNode());
        layout.addViewNode(emptyText.getViewNode());

        // The adapter is created before it is set on recyclerView; initAdapter needs recyclerView
        // to exist already.
        initAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        refreshLayout.setOnRefreshListener(new ListRefreshListener(this));
        refreshLayout.setOnLoadMoreListener(new ListLoadMoreListener(this));
        refreshLayout.setRefreshContent(recyclerView);

        // Lets the pool keep up to 50 recycled views of view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);
        // The list starts hidden, and its Yoga node starts with display NONE, until setData
        // receives a non-empty array.
        refreshLayout.setVisibility(View.GONE);

        listNode.setDisplay(YogaDisplay.NONE);
        return layout;

    }

    @Override
    public void onDestroyInJSThread() {
        super.onDestroyInJSThread();
        getMaxUIContext().getInstanceContext().elementManager.subComponentMap.remove(this);
        if (adapter != null) {
            adapter.onDestroyInJSThread();
        }
        if (dataArray != null) {
            dataArray.release();
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return MaxUIListPropsParser.class;
    }

    @Override
    public boolean autoMountChild() {
        return false;
    }

    @Override
    public void setHeightAuto() {
        super.setHeightAuto();
        listNode.setHeightAuto();
        resetItemHeight();
    }

    @Override
    public void setHeightPercent(float percent) {
        super.setHeightPercent(percent);
        listNode.setHeightPercent(100f);
        resetItemHeight();
    }

    @Override
    public void setHeightValue(float value) {
        super.setHeightValue(value);
        listNode.setHeightPercent(100f);
        resetItemHeight();
    }

    @Override
    public void setId(String id) {
        super.setId(id);
    }

    /**
     * Expects a Map with an int "position" and an optional String "id". Without an id it scrolls
     * straight to the position. With an id it renders that item into the marker column and leaves
     * the offset scroll to ScrollToCreatedCallback.
     */
    public void scrollToItem(Object arg) {
        if (!(arg instanceof Map)) {
            return;
        }
        final int position;
        final String id;
        try {
            // A missing or non-int position throws while unboxing, and a non-String id throws on
            // the cast; both cases are caught and ignored.
            position = (int) ((Map) arg).get("position");
            id = (String) ((Map) arg).get("id");
        } catch (Exception e) {
            return;
        }

        if (position < 0 || position >= itemCount) {
            return;
        }

        if (TextUtils.isEmpty(id)) {
            if (recyclerView.getLayoutManager() != null) {
                int finalPosition = Math.min(position, itemCount - 1);
                recyclerView.getLayoutManager().scrollToPosition(finalPosition);
            }
            return;
        }

        // The old marker content is cleared. The column is made invisible, so the copy is laid out
        // and measured but never shown.
        markerColumn.setVisibility("invisible");
        markerColumn.removeAll();
        getEngineHandler().post(() -> {

            // Checked again on the engine thread, because setData may have replaced the array with
            // a shorter one since the earlier check.
            if (position >= dataArray.length())
                return;
            Object obj = dataArray.get(position);
            if (!(obj instanceof JSObject)) {
                return;
            }
            getInstanceContext().elementManager.parseElementForListMarker((JSObject) obj, null, null, markerColumn, 0, false, null,
                    new ScrollToCreatedCallback(this, id, position));
            ((JSObject) obj).release();
        });
    }

    /**
     * Load-more is offered only when it is enabled and a load callback is set.
     */
    public boolean hasLoadMore() {
        return enableLoadMore && onLoadCallback != null;
    }

    /**
     * Takes ownership of the array. The old array is released only after the adapter has been
     * switched to the new one, and that release runs on the engine handler.
     */
    public void setData(JSArray array) {
        JSObject oldArray = dataArray;
        dataArray = array;
        itemCount = array != null ? array.length() : 0;

        // Empty or null data destroys the current adapter, creates a fresh one that holds the
        // empty array, shows the placeholders and hides the list.
        if (itemCount == 0) {
            if (adapter != null) {
                adapter.onDestroyInJSThread();
            }
            DataStreamScheduler.handler(new Runnable() {
                @Override
                public void run() {
                    emptyText.setVisibility("visible");
                    emptyIcon.setVisibility("visible");
                    recyclerView.clearListeners();
                    initAdapter();
                    adapter.setJsArray(array);
                    adapter.setCount(itemCount);
                    adapter.setReverse(reverse);
                    recyclerView.setAdapter(adapter);
                    refreshLayout.setVisibility(View.GONE);
                    listNode.setDisplay(YogaDisplay.NONE);

                    getEngineHandler().post(() -> {
                        if (oldArray != null) {
                            oldArray.release();
                        }
                    });
                }
            });
            return;
        }

        // Only the first item is sampled. For example, a first item with style height "60px" sets
        // the adapter's minimum height to 60 for all items.
        int sample_min_height = 24;
        if(array.length() > 0){
            Object firstItem = array.get(0);
            if(firstItem instanceof JSObject){
                JSObject firstJSObj = (JSObject) firstItem;
                sample_min_height = parseItemHeight(firstJSObj);
                firstJSObj.release();
            }
        }
        // Copied into an effectively final local so the lambda can capture it.
        int minHeight = sample_min_height;
        DataStreamScheduler.handler(() -> {

            // The list is revealed, and the placeholders hidden, only when the placeholders
            // currently report "visible".
            if ("visible".equals(emptyText.getVisibility())) {
                emptyText.setVisibility("gone");
                emptyIcon.setVisibility("gone");
                refreshLayout.setVisibility(View.VISIBLE);
                listNode.setDisplay(YogaDisplay.FLEX);
            }

            // New data ends any pull-to-refresh or load-more that is still in progress.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }

            if (refreshLayout != null && refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }
            adapter.setJsArray(array);
            adapter.setCount(itemCount);
            adapter.setAdapterMinHeight(minHeight);
            adapter.notifyDataSetChanged();

            getEngineHandler().post(() -> {
                if (oldArray != null) {
                    oldArray.release();
                }
            });
        });

    }

    // 设置刷新国际化
    public void setI18n(Object arg) {
        // The current language from the config, plus an optional Map of overrides; any argument
        // that is not a Map gives a null map.
        String s = ConfigContext.get("currentLanguage", String.class);
        Map i18n = arg instanceof Map ? (Map) arg : null;
        I18nParams i18nParams = new I18nParams(s, i18n);

        refreshHeader.setI18n(i18nParams);
        refreshFooter.setI18n(i18nParams);
    }

    /**
     * Any direction other than "horizontal" means vertical. A count of 0 or less makes the
     * RecyclerView INVISIBLE, so it keeps its space but is not drawn. The GridLayoutManager is
     * created only on the first call with a positive count; later calls update orientation but
     * leave the existing manager unchanged.
     */
    public void setLayoutMode(String direction, int crossAxisCount) {
        orientation = RecyclerView.VERTICAL;

        if ("horizontal".equals(direction)) {
            orientation = RecyclerView.HORIZONTAL;
            resetItemHeight();
        }

        if (crossAxisCount <= 0){
            recyclerView.setVisibility(View.INVISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            if (recyclerView.getLayoutManager() == null){
                GridLayoutManager layout = new GridLayoutManager(getAndroidContext(), crossAxisCount, orientation, false);
                recyclerView.setLayoutManager(layout);

            }
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so grid lists report their orientation too;
     * -1 means there is no linear layout manager or no RecyclerView.
     */
    public int getListOrientation() {
        if (recyclerView != null){
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).getOrientation();
            }
        }
        return -1;
    }

}
