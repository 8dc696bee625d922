/*
 * A labelled group inside a root entry: a one-line caption above a container of leaf entries built
 * from the data's children. The children receive this group's key path, style and callback. The
 * group itself is never shown as selected.
 */
package com.milelio.component.menu;

import com.milelio.component.MenuCallback;
import com.milelio.component.MenuStyle;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.List;

public class ItemGroup extends ItemBase {
    public MaxUIText label;
    public MaxUIFlexbox childContainer;

    public float fontSize;
    public float paddingHorizontal;

    public ItemGroup(MaxUIContext MaxUIContext, MenuStyle style, MenuData data, List<String> parentKeys, MenuCallback callback) {
        super(MaxUIContext, style, data, parentKeys, callback);
    }


    @Override
    public void buildContent() {
        label = new MaxUIText(getMaxUIContext());
        label.setValue(menuData.getLabel());
        label.setMaxLines(1);
        label.setTextAlign("centerVertical");

        childContainer = new MaxUIFlexbox(getMaxUIContext());
        childContainer.setVisibility("gone");

        ((FlexboxLayout) getView()).addViewNode(label.getViewNode());
        ((FlexboxLayout) getView()).addViewNode(childContainer.getViewNode());

        // Both the view container and the children list start empty, so position i in the data
        // matches position i in each.
        childContainer.removeAll();
        children.clear();

        // Without children the container stays hidden.
        if (hasChildren()) {
            childContainer.setVisibility("visible");
            for (int i = 0; i < menuData.getChildren().size(); i++) {
                MenuData item = menuData.getChildren().get(i);
                // Every child is built as a leaf entry; nested groups are not built here.
                ItemBase child = new ItemChild(getMaxUIContext(), style, item, getKeyPath(), callback);
                child.applyStyle(style);
                child.setCallback(callback);
                children.add(child);
                childContainer.add(child, i);
            }
        }

        updateView();
    }

    @Override
    public void updateView() {
        // The font size is 20 for every size and is not passed through cal4AdaptScreen; only the
        // horizontal padding varies with size.
        switch (style.size) {
            case "large":
                fontSize = 20f;
                paddingHorizontal = MaxUIDensityHelper.cal4AdaptScreen(60);
                break;
            case "small":
                fontSize = 20f;
                paddingHorizontal = MaxUIDensityHelper.cal4AdaptScreen(52);
                break;
            default:
                fontSize = 20f;
                paddingHorizontal = MaxUIDensityHelper.cal4AdaptScreen(56);
                break;
        }

        label.setFontSize(fontSize);
        label.setPaddingHorizontal(paddingHorizontal);
        label.setPaddingVertical((MaxUIDensityHelper.cal4AdaptScreen(15)));
        // The label color ignores selection; only the disabled flag changes it.
        label.setTextColor(style.getItemTextColor(getData().isDisabled(), false));
    }

}
