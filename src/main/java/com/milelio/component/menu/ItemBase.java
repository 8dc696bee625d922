/*
 * Base for one node in a menu tree. The constructor stores the node's key path, which is its
 * parent's keys plus its own, and then calls the subclass's buildContent. selectMatching selects a
 * node exactly when it or a descendant holds the target data. setSelected reports user changes to
 * the menu through the callback, and applyStyle and setCallback recurse through the children list.
 */
package com.milelio.component.menu;

import android.view.View;

import com.milelio.component.MenuCallback;
import com.milelio.component.MenuStyle;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public abstract class ItemBase extends ComponentLayout {
    public final MenuData menuData;
    public MenuStyle style;
    public boolean selected = false;
    public final List<ItemBase> children = new ArrayList<>();
    public MenuCallback callback;

    public ItemBase(MaxUIContext MaxUIContext, MenuStyle style, MenuData data, List<String> parentKeys, MenuCallback callback) {
        super(MaxUIContext);
        this.menuData = data;
        this.callback = callback;
        this.style = style;
        List<String> fullPath = new ArrayList<>();
        if (Objects.nonNull(parentKeys)) {
            fullPath.addAll(parentKeys);
        }
        fullPath.add(data.getKey());
        // The path is stored before buildContent because subclasses pass getKeyPath() to their
        // children: a root keyed "a" with a child keyed "b" gives the child [a, b].
        data.setKeyPath(fullPath);
        // This call runs inside this constructor, before subclass field initializers run, so
        // ItemRoot's expanded = false is applied after buildContent returns.
        buildContent();
    }

    public void applyStyle(MenuStyle style) {
        this.style = style;
        if (hasChildren()) {
            for (ItemBase child : children) {
                child.applyStyle(style);
            }
        }
        updateView();
    }

    public List<String> getKeyPath() {
        if (Objects.nonNull(menuData) && Objects.nonNull(menuData.getKeyPath())) {
            return menuData.getKeyPath();
        } else {
            return new ArrayList<>();
        }
    }

    public MenuData getData() {
        return Objects.isNull(menuData) ? new MenuData(new HashMap<>(0)) : menuData;
    }

    public String getColor() {
        return style.getItemTextColor(getData().isDisabled(), selected);
    }

    public boolean hasChildren() {
        return Objects.nonNull(menuData.getChildren()) && !menuData.getChildren().isEmpty();
    }

    @Override
    public View onCreateView() {
        return new FlexboxLayout(getAndroidContext(), getNode());
    }

    public void setSelected(boolean select, boolean canBeCancel) {
        // This early return ends the cycle in which the menu's setSelectedData reaches
        // selectMatching and calls setSelected(true, false) on this item again.
        if (selected == select) {
            return;
        }
        this.selected = select;
        updateView();
        // Only user clicks pass true. The menu then selects this data across all roots, or clears
        // its selection on deselect.
        if (canBeCancel && callback != null) {
            if (select) {
                MenuData data = getData();
                ((MaxUIMenu) callback).setSelectedData(data);
            } else {
                ((MaxUIMenu) callback).setSelectedData(null);
            }
        }
    }

    public abstract void updateView();

    public abstract void buildContent();

    // Selects this item if it or any descendant holds the given data, otherwise deselects it.
    public boolean selectMatching(MenuData data) {
        boolean matched = false;
        if (!children.isEmpty()) {
            // Every child is visited with no early exit, so non-matching branches are deselected
            // as well.
            for (ItemBase child : children) {
                if (child.selectMatching(data)) {
                    matched = true;
                }
            }
        }
        // The comparison is by identity, so an equal but distinct MenuData does not match.
        if (matched || menuData == data) {
            setSelected(true, false);
            return true;
        } else {
            setSelected(false, false);
            return false;
        }
    }

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
        if (!children.isEmpty()) {
            for (ItemBase item : children) {
                item.setCallback(callback);
            }
        }
    }
}
