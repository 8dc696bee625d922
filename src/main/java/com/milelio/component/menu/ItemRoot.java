/*
 * A top-level menu entry: a header row of optional icon, label and expand arrow, with a
 * collapsible container of groups and leaf entries below. An entry with children acts as a folder:
 * a header click flips expanded, and updateExpandIcon shows or hides the container and swaps the
 * arrow. An entry without children acts as a leaf: a header click toggles selection and sends the
 * menu a change event. Only such a leaf entry gets a highlighted header. expandByKeys lets the
 * menu open entries from a list of keys.
 */
package com.milelio.component.menu;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.MenuCallback;
import com.milelio.component.MenuStyle;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.List;
import java.util.Objects;

public class ItemRoot extends ItemBase {
    public MaxUIText label;
    public MaxUIIcon icon;
    public MaxUIIcon expandIcon;
    public MaxUIFlexbox header;
    public MaxUIFlexbox childContainer;

    public float fontSize;
    public float paddingVertical;
    public float paddingHorizontal;
    public float iconSize;
    public float minHeight;
    public boolean expanded = false;

    public ItemRoot(MaxUIContext MaxUIContext, MenuStyle style, MenuData data, List<String> parentKeys, MenuCallback callback) {
        // The parentKeys argument is not passed on, so a root's key path is always its own key
        // alone.
        super(MaxUIContext, style, data, null, callback);
    }

    @Override
    public void buildContent() {
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        // The entry spans the full width of its parent, and the header stretches across it.
        getNode().setWidthPercent(100);

        header = new MaxUIFlexbox(getMaxUIContext());
        header.getNode().setFlexDirection(YogaFlexDirection.ROW);
        header.getNode().setAlignItems(YogaAlign.CENTER);
        header.setAlignSelf(YogaAlign.STRETCH);
        header.setOnClickListener(this::onHeaderClick);

        childContainer = new MaxUIFlexbox(getMaxUIContext());
        // The container starts collapsed; updateExpandIcon is the only place that makes it
        // visible.
        childContainer.setVisibility("gone");

        ((FlexboxLayout) getView()).addViewNode(header.getViewNode());
        ((FlexboxLayout) getView()).addViewNode(childContainer.getViewNode());

        icon = new MaxUIIcon(getMaxUIContext());
        icon.setVisibility("gone");

        label = new MaxUIText(getMaxUIContext());
        label.setWidthAuto();
        // The label takes the free space between the icon and the arrow, which pushes the arrow to
        // the right end.
        label.setFlex(1);
        label.setMaxLines(1);
        label.setHeightAuto();
        label.setTextAlign("centerVertical");

        expandIcon = new MaxUIIcon(getMaxUIContext());

        header.add(icon);
        header.add(label);
        header.add(expandIcon);

        label.setValue(menuData.getLabel());

        childContainer.removeAll();
        // Both lists start empty, so index i lines up across the data, the container and the
        // children list.
        children.clear();

        if (hasChildren()) {
            for (int i = 0; i < menuData.getChildren().size(); i++) {
                MenuData item = menuData.getChildren().get(i);

                // Each child becomes a group or a leaf according to its isGroup flag. Groups pass
                // their own path on, so a leaf "c" in group "g" under root "a" gets [a, g, c].
                if (item.isGroup()) {
                    ItemBase child = new ItemGroup(getMaxUIContext(), style, item, getKeyPath(), callback);
                    childContainer.add(child, i);
                    children.add(child);
                } else {
                    ItemBase child = new ItemChild(getMaxUIContext(), style, item, getKeyPath(), callback);
                    childContainer.add(child, i);
                    children.add(child);
                }
            }
        }

        updateView();
    }


    @Override
    public void updateView() {
        // The label and the arrow share the color from the style, so a disabled or selected state
        // also tints the arrow.
        String color = getColor();
        label.setTextColor(color);
        // This call also brings the container's visibility back in line with expanded, since
        // updateExpandIcon sets it.
        updateExpandIcon(color);

        // Any size value other than "large" or "small" uses the middle preset, and each raw value
        // is scaled by cal4AdaptScreen.
        switch (style.size) {
            case "large":
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(40);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(28);
                paddingVertical = MaxUIDensityHelper.cal4AdaptScreen(26);
                paddingHorizontal = MaxUIDensityHelper.cal4AdaptScreen(36);
                minHeight = MaxUIDensityHelper.cal4AdaptScreen(92);
                break;
            case "small":
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(32);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(20);
                paddingVertical = MaxUIDensityHelper.cal4AdaptScreen(12);
                paddingHorizontal = MaxUIDensityHelper.cal4AdaptScreen(28);
                minHeight = MaxUIDensityHelper.cal4AdaptScreen(60);
                break;
            default:
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(36);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(24);
                paddingVertical = MaxUIDensityHelper.cal4AdaptScreen(20);
                paddingHorizontal = MaxUIDensityHelper.cal4AdaptScreen(32);
                minHeight = MaxUIDensityHelper.cal4AdaptScreen(76);
                break;
        }

        // As in leaf entries, a data URL takes priority over a named icon.
        if (!StringUtils.isEmpty(menuData.getDataURL())) {
            icon.setVisibility("visible");
            icon.setColor(getColor());
            icon.setIconSource(menuData.getDataURL());
        } else if (!StringUtils.isEmpty(menuData.getIcon())) {
            icon.setVisibility("visible");
            icon.setColor(getColor());
            icon.setIconSource(menuData.getIcon());
        } else {
            icon.setVisibility("gone");
        }
        header.setPaddingVertical(paddingVertical);
        header.setPaddingHorizontal(paddingHorizontal);
        header.setMinHeight(minHeight);

        icon.setWidth(iconSize);
        icon.setHeight(iconSize);
        icon.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(16));

        label.setFontSize(fontSize);

        expandIcon.setWidth(iconSize);
        expandIcon.setHeight(iconSize);
        expandIcon.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(16));

        if (style.menuItemHasMargin) {
            header.setMarginHorizontal(MaxUIDensityHelper.cal4AdaptScreen(8));
        } else {
            header.setMarginHorizontal(0);
        }

        // Only a childless root shows a selection highlight. A folder root keeps the plain
        // background even when selectMatching marks it selected because a descendant is selected.
        if (!hasChildren() && selected) {
            header.setBackgroundColor(style.getItemBackgroundColor(true));
            if (!StringUtils.isEmpty(style.menuItemRadius)) {
                header.setBorderRadiusAll(style.menuItemRadius);
            } else {
                header.setBorderRadiusAll(0);
            }
        } else {
            header.setBackgroundColor(style.getItemBackgroundColor(false));
        }
        // The child area gets the fixed colorLump shade when that flag is set, and otherwise the
        // normal item color.
        if (style.colorLump) {
            childContainer.setBackgroundColor(style.isDark() ? "#1B202A" : "#F6F6F6");
        } else {
            childContainer.setBackgroundColor(style.getItemBackgroundColor(false));
        }
    }


    private void onHeaderClick(View view) {
        if (getData().isDisabled()) {
            return;
        }
        if (hasChildren()) {
            // A click on a folder only toggles its visibility; the folder is never selected or
            // reported by a click.
            expanded = !expanded;
            String color = getColor();
            updateExpandIcon(color);
        } else {
            setSelected(!selected, true);
            if (Objects.nonNull(callback)) {
                MenuData data = getData();
                ((MaxUIMenu) callback).notifyChange(data);
            }
        }
    }

    public final void updateExpandIcon(String color) {
        // An empty color leaves the arrow and the container as they were, even if expanded has
        // just changed.
        if (StringUtils.isEmpty(color)) {
            return;
        }
        // A childless root never shows the arrow or the container.
        if (!hasChildren()) {
            expandIcon.setVisibility("gone");
            childContainer.setVisibility("gone");
            return;
        }
        expandIcon.setVisibility("visible");
        if (expanded) {
            expandIcon.setColor(color);
            expandIcon.setIconSource("kit-expandless");
            childContainer.setVisibility("visible");
        } else {
            expandIcon.setColor(color);
            expandIcon.setIconSource("kit-expandmore");
            childContainer.setVisibility("gone");
        }
    }

    public void expandByKeys(List<String> keys) {
        // This only opens entries: a root that is already open, or whose key is not in the list,
        // is left as it is, and nothing here collapses.
        if (expanded) return;
        if (Objects.nonNull(keys) && !keys.isEmpty()) {
            // Only this root's own key is checked; keys of groups or leaves below it have no
            // effect here.
            if (keys.contains(getData().getKey())) {
                expanded = true;
                updateExpandIcon(getColor());
            }
        }
    }
}
