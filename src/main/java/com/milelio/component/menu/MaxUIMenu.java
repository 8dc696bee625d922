/*
 * A menu component that owns the root entries and serves as their callback. Entries cast the
 * callback to this class, report selection through setSelectedData, and report clicks through
 * notifyChange, which passes the key and key path to the change listener. onCreateView builds a
 * container holding a vertical scroll view around a column of entries. updateHeight later chooses
 * between that scroll view and placing the column directly, with an auto or given height.
 * restoreSelection, applyExpandedKeys and applyTheme reapply selectedKeyPath, expandedKeys and
 * style to the current roots.
 */
package com.milelio.component.menu;

import android.graphics.Color;
import android.view.View;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaOverflow;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.FlexboxWrapper;
import com.milelio.component.MaxUIMenuPropsParser;
import com.milelio.component.MenuCallback;
import com.milelio.component.MenuStyle;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.scroll.MaxUIScrollView;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MaxUIMenu extends ComponentLayout implements MenuCallback {
    public MenuStyle style;
    public FlexboxWrapper container;
    public MaxUIScrollView scrollView;
    public MaxUIFlexbox content;
    public final List<ItemRoot> roots = new ArrayList<>();
    public MenuData selectedData;
    public boolean dispatchEvents;
    public List<String> selectedKeyPath;
    public List<String> expandedKeys;
    public MaxFunction changeListener;
    public boolean scrollable = true;
    public int maxHeight = 0;
    public Object height;

    public void setSelectedData(MenuData data) {
        // This is skipped when there are no roots or the same object is already selected.
        // Otherwise every root rematches, so only the path holding the data stays selected, and
        // null deselects everything.
        if (!roots.isEmpty() && selectedData != data) {
            selectedData = data;
            for (ItemRoot item : roots) {
                item.selectMatching(data);
            }
        }
    }

    public void notifyChange(MenuData data) {
        // Events go out only while dispatchEvents is true and a listener is set, and each event
        // holds "keyPath" and "key".
        if (dispatchEvents && Objects.nonNull(changeListener)) {
            Map<String, Object> event = new HashMap<>();
            event.put("keyPath", data.getKeyPath());
            event.put("key", data.getKey());
            changeListener.call(null, event);
        }
    }

    // Selects the item matching the first selected key without dispatching a change event.
    public final void restoreSelection() {
        if (Objects.nonNull(selectedKeyPath) && !selectedKeyPath.isEmpty() && Objects.nonNull(roots) && !roots.isEmpty()) {
            // Only the first entry of selectedKeyPath is looked up, and the search stops at the
            // first root whose subtree finds that key.
            String targetKey = selectedKeyPath.get(0);
            for (ItemRoot item : roots) {
                MenuData match = item.getData().findDataByKey(targetKey);
                if (Objects.nonNull(match)) {
                    dispatchEvents = false;
                    setSelectedData(match);
                    // The flag is set back to true rather than to its earlier value.
                    dispatchEvents = true;
                    break;
                }
            }
        } else if (Objects.nonNull(roots)) {
            // With no selected path, the selection is cleared. After the first pass selectedData
            // is null, so later passes return early.
            for (ItemRoot child : roots) {
                dispatchEvents = false;
                setSelectedData(null);
                dispatchEvents = true;
            }
        }
    }

    public final void updateHeight() {
        // Non-scrolling mode: either condition puts the content straight into the container, sized
        // by height or automatically.
        if (!scrollable || maxHeight < 0) {
            if (Objects.isNull(height)) {
                setHeightAuto();
            } else {
                setHeight(height);
            }
            scrollView.remove(content);
            container.removeAllViews();
            container.addViewNode(content.getViewNode());
        } else {
            // Scrolling mode: the menu and the scroll view both take maxHeight. The content is
            // re-added after both containers are emptied, so it ends up in the scroll view only.
            scrollView.setScrollDirection("vertical");
            scrollView.setHeight(maxHeight);
            scrollView.contentNode.setHeightPercent(100);
            scrollView.setMaxHeightPercent(100);
            setHeight(maxHeight);
            container.removeAllViews();
            scrollView.removeAll();
            container.addViewNode(scrollView.getViewNode());
            scrollView.add(content);
        }
    }

    @Override
    public View onCreateView() {
        container = new FlexboxWrapper(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setOverflow(YogaOverflow.HIDDEN);
        // The menu starts with a default MenuStyle, which applyTheme later reads from this field.
        style = new MenuStyle();
        scrollView = new MaxUIScrollView(getMaxUIContext());
        content = new MaxUIFlexbox(getMaxUIContext());
        content.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        content.setWidthPercent(100);
        scrollView.add(content);
        dispatchEvents = true;
        container.addViewNode(scrollView.getViewNode());
        container.setBackgroundColor(Color.WHITE);
        return container;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return MaxUIMenuPropsParser.class;
    }


    public final void applyExpandedKeys() {
        // Each root checks only its own key against expandedKeys.
        if (Objects.nonNull(expandedKeys) && !expandedKeys.isEmpty() && Objects.nonNull(roots) && !roots.isEmpty()) {
            for (ItemRoot root : roots) {
                root.expandByKeys(expandedKeys);
            }
        }
    }

    public final void applyTheme() {
        if (Objects.nonNull(roots) && roots.size() > 0) {
            for (ItemRoot item : roots) {
                item.applyStyle(style);
            }
        }
        // The menu background follows the style's unselected item color, falling back to white
        // when there is no style.
        if (Objects.nonNull(style)) {
            setBackgroundColor(ViewUtils.getColor(style.getItemBackgroundColor(false)));
        } else {
            setBackgroundColor(Color.WHITE);
        }
    }
}
