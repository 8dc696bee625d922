/*
 * RecyclerView adapter whose rows are built from JS objects held in a QuickJS array.
 * onCreateViewHolder makes an empty Row sized for the layout manager's orientation.
 * onBindViewHolder posts to the engine handler, which reads the item at the position (mirrored
 * when reversed) and either parses a new component tree into the row or diffs the item into the
 * tree already there. Layout fixes are deferred through DataStreamScheduler, and the finish
 * listener fires for the most recently bound position. setInstanceContext and attachment to a
 * RecyclerView must come before any view holder is created or bound.
 */
package com.milelio.component.list;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.ItemTouchAdapter;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxHandler;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.core.ui.ListAdapterInterface;
import com.milelio.core.ui.MaxElementManager;
import com.milelio.layout.FlexboxLayout;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.Map;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> implements ItemTouchAdapter {

    /**
     * Fired from a deferred layout callback, and only when that callback's position still equals
     * lastPosition.
     */
    public interface BindFinishListener {
        void onBindFinish();
    }

    /**
     * Receives a parsed item root's component info only while the configuration enables collecting
     * component tree info.
     */
    public interface ItemCreatedListener {
        void postComponentParsed(Map<String, Object> componentInfo);
    }


    /**
     * Both constants are 0, so passing either to setListItemHeight selects the 100% height branch
     * in horizontal linear layouts, and any nonzero value selects auto height.
     */
    public static final int FULL_PARENT = 0;
    public static final int AUTO = 0;

    /**
     * Applied to each new row by onCreateViewHolder, except in horizontal grids, and pushed to
     * existing rows by setAdapterMinHeight.
     */
    private int adapterMinHeight;
    private int heightPercent = FULL_PARENT;
    /**
     * Reported to RecyclerView as the item count and set apart from jsArray, so binding checks
     * each position against jsArray.length() as well.
     */
    private int count;
    private JSArray jsArray;
    private MaxHandler engineHandler;
    private BindFinishListener onBindViewHolderFinish;
    private final String id;
    private boolean isReverse = false;
    private ItemCreatedListener onItemCreated;

    public ListAdapter(String id) {
        this.id = id;
    }

    /**
     * Each holder is added once, on the engine thread, when it is first bound. isMyChild,
     * setAdapterMinHeight and onDestroyInJSThread read this list.
     */
    public ArrayList<ItemViewHolder> weakViewHolders = new ArrayList<>();

    /**
     * layout is the Row container, content is the item's root component (null until the first
     * parse), and componentsById maps ids to the components parsed into this holder.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder implements ListAdapterInterface {
        public ComponentLayout layout;
        public Component content;
        public ArrayMap<String, Component<? extends View>> componentsById = new ArrayMap<>();

        public ItemViewHolder(ComponentLayout<?> layout) {
            super(layout.getView());
            this.layout = layout;
        }
    }

    private MaxUIInstance instanceContext;
    private RecyclerView recyclerView;

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row starts empty; the item's root component is added later in onCreated.
        Row row = new Row(instanceContext);
        row.setOverflowHidden(false);
        ItemViewHolder viewHolder = new ItemViewHolder(row);
        // recyclerView is only set in onAttachedToRecyclerView, so this needs the adapter to be
        // attached first.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == OrientationHelper.HORIZONTAL) {
                row.setWidthAuto();
                row.setMinHeight(adapterMinHeight);
                FlexboxLayout rowView = (FlexboxLayout) row.getView();
                rowView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            if (orientation == OrientationHelper.VERTICAL) {
                row.setMinHeight(adapterMinHeight);
                FlexboxLayout rowView = (FlexboxLayout) row.getView();
                rowView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        // GridLayoutManager extends LinearLayoutManager, so a grid also passes the block above;
        // this block then adds to or overrides what that block set.
        if (layoutManager instanceof GridLayoutManager) {
            int orientation = ((GridLayoutManager) layoutManager).getOrientation();

            if (orientation == OrientationHelper.HORIZONTAL) {
                row.setWidthAuto();
                FlexboxLayout rowView = (FlexboxLayout) row.getView();
                rowView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                row.getNode().setAlignItems(YogaAlign.STRETCH);
            }
            if (orientation == OrientationHelper.VERTICAL) {
                row.setMinHeight(adapterMinHeight);
                row.setHeightAuto();
                FlexboxLayout rowView = (FlexboxLayout) row.getView();
                rowView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return viewHolder;
    }


    /**
     * Runs on the engine thread. parseElement fills componentsById and calls back in order:
     * onCreateBefore, onCreated, then onCreatedDone, which defers the size fixes and the finish
     * check.
     */
    private void handlerCreate(ItemViewHolder viewHolder, int position, JSObject itemJSObj) {
        int beginSession = MaxPerformance.beginSession("handlerCreate:" + id, "MAX.DOM");
        MaxElementManager.ComponentCreated componentCreated = new MaxElementManager.ComponentCreated() {
            @Override
            public void onCreateBefore(Component<? extends View> component) {
                // Setting content before the tree is built sends the next bind of this holder down
                // the diff path.
                viewHolder.content = component;
            }

            @Override
            public void onCreated(Component<? extends View> component) {
                if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable() && onItemCreated != null) {
                    onItemCreated.postComponentParsed(component.getComponentInfo());
                }
                // The item root is cast to MaxUIFlexbox, so each item must parse to a flexbox.
                MaxUIFlexbox itemRoot = (MaxUIFlexbox) component;
                itemRoot.getNode().setFlexDirection(YogaFlexDirection.ROW);
                itemRoot.setOverflowHidden(false);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == OrientationHelper.HORIZONTAL) {
                    itemRoot.getNode().setAlignItems(YogaAlign.STRETCH);
                }
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager && ((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation() == OrientationHelper.HORIZONTAL) {
                    itemRoot.getNode().setAlignItems(YogaAlign.STRETCH);
                }

                viewHolder.layout.add(component);
            }

            @Override
            public void onCreatedDone(Component<? extends View> component) {
                DataStreamScheduler.handler(() -> {
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == OrientationHelper.HORIZONTAL) {
                        // In horizontal linear or grid layouts, the root and its first child get
                        // auto width. With heightPercent 0 both fill 100% of the height; otherwise
                        // both use auto height. The root must have at least one child.
                        component.setWidthAuto();
                        MaxUIFlexbox itemRoot = (MaxUIFlexbox) component;
                        ((Component<?>) itemRoot.getChildren().get(0)).setWidthAuto();
                        if (heightPercent == FULL_PARENT) {
                            component.setHeightPercent(100);
                            ((Component<?>) itemRoot.getChildren().get(0)).setHeightPercent(100);
                        } else {
                            component.setHeightAuto();
                            ((Component<?>) itemRoot.getChildren().get(0)).setHeightAuto();
                        }

                    }
                    // Example: binds for positions 0, 1 and 2 leave lastPosition at 2, so only
                    // position 2's callback can fire the listener, and only if no later bind has
                    // moved lastPosition by then.
                    if (lastPosition == position && onBindViewHolderFinish != null) {
                        onBindViewHolderFinish.onBindFinish();
                    }

                });
            }
        };
        instanceContext.elementManager.parseElement(itemJSObj, viewHolder.componentsById, viewHolder.layout, 0, false, componentCreated);
        // Each path that fetches an item releases it: here after parsing, in handlerDiff, or on
        // the position mismatch in onBindViewHolder.
        itemJSObj.release();
        MaxPerformance.endSession(beginSession);
    }

    /**
     * Updates the holder's existing content in place from the new item. No new root is made, so
     * the create callbacks are left empty.
     */
    private void handlerDiff(ItemViewHolder viewHolder, int position, JSObject itemJSObj) {
        int beginSession = MaxPerformance.beginSession("handlerDiff:" + id, "MAX.DOM");
        instanceContext.elementManager.parseElementForListDiff(itemJSObj, viewHolder.content, viewHolder.componentsById, 0, new MaxElementManager.ComponentCreated() {
            @Override
            public void onCreateBefore(Component<? extends View> component) {

            }

            @Override
            public void onCreated(Component<? extends View> component) {

            }

            @Override
            public void onCreatedDone(Component<? extends View> component) {
                DataStreamScheduler.handler(() -> {
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == OrientationHelper.HORIZONTAL) {
                        component.setWidthAuto();
                        MaxUIFlexbox itemRoot = (MaxUIFlexbox) component;
                        ((Component<?>) itemRoot.getChildren().get(0)).setWidthAuto();
                        if (heightPercent == FULL_PARENT) {
                            component.setHeightPercent(100);
                            ((Component<?>) itemRoot.getChildren().get(0)).setHeightPercent(100);
                        } else {
                            component.setHeightAuto();
                            ((Component<?>) itemRoot.getChildren().get(0)).setHeightAuto();
                        }
                    }
                    if (lastPosition == position && onBindViewHolderFinish != null) {
                        onBindViewHolderFinish.onBindFinish();
                    }
                });
            }
        }, viewHolder, position);
        itemJSObj.release();
        MaxPerformance.endSession(beginSession);
    }

    /**
     * Stays -1 until the first bind, so no finish can fire before then.
     */
    private int lastPosition = -1;

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int position) {
        // Checked once here and again inside the posted task, because the instance can be released
        // before the task runs.
        if (instanceContext.isReleased()) {
            return;
        }
        int beginSession = MaxPerformance.beginSession("onBindViewHolder:" + id, "MAX.DOM");
        // Set before posting, so it holds the newest requested position even while earlier tasks
        // are still waiting.
        lastPosition = position;
        engineHandler.post(() -> {
            if (!weakViewHolders.contains(viewHolder)) {
                weakViewHolders.add(viewHolder);
            }
            // count can be larger than the JS array, or the array can be released, so out-of-range
            // or dead arrays skip the bind.
            if (instanceContext.isReleased() || !jsArray.isAlive() || position >= jsArray.length() || position < 0) {
                MaxUILogger.e("onBindViewHolder.skip");
                return;
            }
            JSObject itemJSObj;
            // Example: with count 5 and reverse on, position 0 reads index 4 and position 4 reads
            // index 0.
            if (isReverse) {
                itemJSObj = (JSObject) jsArray.get(getItemCount() - position - 1);
            } else {
                itemJSObj = (JSObject) jsArray.get(position);
            }
            // A null item leaves the holder showing whatever it held before.
            if (itemJSObj == null) {
                return;
            }
            // skip when the holder's layout position no longer matches
            if (position != viewHolder.getLayoutPosition()) {
                // RecyclerView has moved this holder to another position since the bind was
                // posted, so binding now would fill it with the wrong item.
                itemJSObj.release();
                return;
            }
            // No content means this holder has never parsed an item.
            if (viewHolder.content == null) {
                handlerCreate(viewHolder, position, itemJSObj);
            } else {
                handlerDiff(viewHolder, position, itemJSObj);
            }
        });
        MaxPerformance.endSession(beginSession);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Searches holders in the order they were first bound and returns the first component with the
     * id, or null. Holders that were never bound are not searched.
     */
    public Component isMyChild(String id) {
        for (ListAdapter.ItemViewHolder viewHolder : weakViewHolders) {
            if (viewHolder == null) {
                continue;
            }
            Component component = viewHolder.componentsById.get(id);
            if (component != null) {
                return component;
            }
        }

        return null;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void onDestroyInJSThread() {
        // The list is copied and cleared first, so these holders are no longer listed when the
        // components are torn down.
        ArrayList<ItemViewHolder> viewHolders = new ArrayList<>(weakViewHolders);
        weakViewHolders.clear();
        ArrayList<Component> components = new ArrayList<>();
        for (ItemViewHolder viewHolder : viewHolders) {
            if (viewHolder != null) {
                components.addAll(viewHolder.componentsById.values());
            }
        }
        // Every component gets its JS-thread teardown here, and only then is onDestroy for all of
        // them posted to the UI handler.
        for (Component component : components) {
            component.onDestroyInJSThread();
        }
        instanceContext.getUIHandler().post(() -> {
            for (Component component : components) {
                component.onDestroy();
            }
        });
    }


    @Override
    public void onItemMoved(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        // Only tells RecyclerView about the move, and only when both positions are below count.
        // jsArray is not reordered.
        int position = holder.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();
        int itemCount = getItemCount();
        if (position < itemCount && toPosition < itemCount) {
            notifyItemMoved(position, toPosition);
        }
    }

    @Override
    public void onTouchSelectedChanged(RecyclerView.ViewHolder holder) {
        // Scales the dragged row up by 10%; onTouchClearView sets it back to 1.0.
        holder.itemView.setScaleX(1.1f);
        holder.itemView.setScaleY(1.1f);
    }

    @Override
    public void onTouchClearView(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);
    }

    /**
     * Existing rows are updated now; rows created later read the field in onCreateViewHolder.
     */
    public void setAdapterMinHeight(int adapterMinHeight) {
        this.adapterMinHeight = adapterMinHeight;
        if (weakViewHolders != null && !weakViewHolders.isEmpty()) {
            for (int i = 0; i < weakViewHolders.size(); i++) {
                ItemViewHolder viewHolder = weakViewHolders.get(i);
                if (viewHolder != null) {
                    viewHolder.layout.setMinHeight(adapterMinHeight);
                }
            }
        }
    }

    /**
     * No change is reported to RecyclerView here, so the caller has to notify it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Binding dereferences both instanceContext and engineHandler, so this must run before the
     * first onCreateViewHolder or onBindViewHolder.
     */
    public void setInstanceContext(MaxUIInstance maxUIInstance) {
        instanceContext = maxUIInstance;
        engineHandler = instanceContext.getEngineHandler();
    }

    public void setJsArray(JSArray jsArray) {
        this.jsArray = jsArray;
    }

    /**
     * Stored as heightPercent. It is only used for horizontal linear layouts, where 0 means full
     * height and any other value means auto height.
     */
    public void setListItemHeight(int listItemHeight) {
        heightPercent = listItemHeight;
    }

    public void setOnBindViewHolderFinish(BindFinishListener onBindViewHolderFinish) {
        this.onBindViewHolderFinish = onBindViewHolderFinish;
    }

    public void setOnItemCreated(ItemCreatedListener onItemCreated) {
        this.onItemCreated = onItemCreated;
    }

    /**
     * Only changes how positions map to array indexes on later binds. Rows already bound keep
     * their items.
     */
    public void setReverse(boolean reverse) {
        isReverse = reverse;
    }
}
