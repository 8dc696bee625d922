/*
 * A leaf menu entry, drawn as a row of an optional icon and a one-line label. buildContent creates
 * the views once and wires the click handler. updateView recomputes sizes, colors and background
 * from the current style, selected flag and data, and can be rerun at any time. A click on an
 * enabled entry toggles its selection through setSelected, which tells the menu, and then sends
 * the menu a change event.
 */
package com.milelio.component.menu;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.MenuCallback;
import com.milelio.component.MenuStyle;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.List;
import java.util.Objects;

public class ItemChild extends ItemBase {
    public MaxUIText label;
    public MaxUIIcon icon;
    public float fontSize;
    public float minHeight;
    public float iconSize;
    public float paddingLeft;

    public ItemChild(MaxUIContext MaxUIContext, MenuStyle style, MenuData data, List<String> parentKeys, MenuCallback callback) {
        super(MaxUIContext, style, data, parentKeys, callback);
    }

    @Override
    public void buildContent() {
        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setAlignItems(YogaAlign.CENTER);

        // Lets the row take up free space along its parent's main axis.
        getNode().setFlexGrow(1);

        icon = new MaxUIIcon(getMaxUIContext());
        icon.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(16));
        // The icon stays hidden until updateView finds an image source in the data.
        icon.setVisibility("gone");

        label = new MaxUIText(getMaxUIContext());
        label.setMaxLines(1);
        label.setTextAlign("centerVertical");

        ((FlexboxLayout) getView()).addViewNode(icon.getViewNode());
        ((FlexboxLayout) getView()).addViewNode(label.getViewNode());
        ((FlexboxLayout) getView()).setOnClickListener(this::onItemClick);

        updateView();
    }

    @Override
    public void updateView() {
        // Without data or style nothing is drawn, and the size fields keep their previous values.
        if (Objects.isNull(menuData) || Objects.isNull(style)) {
            return;
        }
        // Any size value other than "large" or "small" uses the middle preset, and each raw value
        // is passed through cal4AdaptScreen.
        switch (style.size) {
            case "large":
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(40);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(28);
                paddingLeft = MaxUIDensityHelper.cal4AdaptScreen(84);
                minHeight = MaxUIDensityHelper.cal4AdaptScreen(92);
                break;
            case "small":
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(32);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(20);
                paddingLeft = MaxUIDensityHelper.cal4AdaptScreen(76);
                minHeight = MaxUIDensityHelper.cal4AdaptScreen(60);
                break;
            default:
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(36);
                fontSize = MaxUIDensityHelper.cal4AdaptScreen(24);
                paddingLeft = MaxUIDensityHelper.cal4AdaptScreen(80);
                minHeight = MaxUIDensityHelper.cal4AdaptScreen(76);
                break;
        }
        // Only the row's minimum height is converted again, by scale2px against the display.
        getNode().setMinHeight(MaxUIDensityHelper.scale2px(getDisplay(), minHeight));
        icon.setWidth(iconSize);
        icon.setHeight(iconSize);
        label.setFontSize(fontSize);
        label.setValue(menuData.getLabel());
        String color = getColor();
        label.setTextColor(color);
        // A data URL takes priority over a named icon. With neither, the icon is hidden.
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

        // The padding shrinks by the same scaled margin, so the label's left offset is unchanged.
        // In the default size, margin cal4AdaptScreen(8) plus the padding cal4AdaptScreen(80)
        // minus cal4AdaptScreen(8) sums to cal4AdaptScreen(80).
        if (style.menuItemHasMargin) {
            setMarginAll(MaxUIDensityHelper.cal4AdaptScreen(8));
            setPaddingLeft(paddingLeft - MaxUIDensityHelper.cal4AdaptScreen(8));
        } else {
            setMarginAll(0);
            setPaddingLeft(paddingLeft);
        }

        if (selected) {
            setBackgroundColor(style.getItemBackgroundColor(true));
            if (!StringUtils.isEmpty(style.menuItemRadius)) {
                setBorderRadiusAll(style.menuItemRadius);
            } else {
                setBorderRadiusAll(0);
            }
        } else {
            // Unselected rows always have square corners. With colorLump set, the fill is a fixed
            // shade picked by the style's dark flag instead of the normal item color.
            setBorderRadiusAll(0);
            if (style.colorLump) {
                setBackgroundColor(style.isDark() ? "#1B202A" : "#F6F6F6");
            } else {
                setBackgroundColor(style.getItemBackgroundColor(false));
            }
        }
    }


    private void onItemClick(View view) {
        if (getData().isDisabled()) {
            return;
        }
        // Clicking a selected entry deselects it, which clears the menu's selection, yet the
        // change event below still carries this entry's data.
        setSelected(!selected, true);
        if (Objects.nonNull(callback)) {
            MenuData data = getData();
            ((MaxUIMenu) callback).notifyChange(data);
        }
    }

}
