/*
 * Applies props to a MaxUIMenu after the base parser's handling. Style keys are copied into
 * maxUIMenu.style and call applyTheme only when the value actually changes, so repeating a prop
 * does no work. defaultOpenKeys and defaultSelectedKeys accept JSON text or lists and reset the
 * expanded and selected state. items rebuilds every root item view from the new data and then
 * applies those keys again. initProps gives the menu a default width of 320 adapted to the screen,
 * and setHeight stores the raw height value on the menu.
 */
package com.milelio.component;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.menu.ItemRoot;
import com.milelio.component.menu.MaxUIMenu;
import com.milelio.component.menu.MenuData;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;
import com.whl.quickjs.wrapper.JSArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxUIMenuPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String name, MaxFunction fn) {
        super.handlerEvent(component, name, fn);

        MaxUIMenu maxUIMenu = (MaxUIMenu) component;
        if ("onItemClick".equals(name)) {
            // Only the onItemClick event is stored; other event names are left to the base parser.
            maxUIMenu.changeListener = fn;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object val) {
        super.handlerProp(component, key, val);
        MaxUIMenu maxUIMenu = (MaxUIMenu) component;
        if ("size".equals(key)) {
            // Sizes that are not strings are only logged, and the current size stays as it is.
            if (!(val instanceof String)) {
                MaxUILogger.e(">>>Menu 组件 Size 未知类型 " + val);
            } else {
                String style = (String) val;
                // The comparison ignores case, so "Large" after "large" is not treated as a
                // change.
                if (!StringUtils.equalsIgnoreCase(maxUIMenu.style.size, style)) {
                    maxUIMenu.style.size = style;
                    maxUIMenu.applyTheme();
                }
            }
        } else if ("colorLump".equals(key)) {
            if (val instanceof Boolean) {
                boolean newLump = (boolean) val;
                if (newLump != maxUIMenu.style.colorLump) {
                    maxUIMenu.style.colorLump = newLump;
                    maxUIMenu.applyTheme();
                }
            }
        } else if ("theme".equals(key)) {
            if (val instanceof String) {
                String theme = (String) val;
                // Unlike size, the theme is compared with case, so "Dark" after "dark" does
                // trigger applyTheme.
                if (!theme.equals(maxUIMenu.style.theme)) {
                    maxUIMenu.style.theme = theme;
                    maxUIMenu.applyTheme();
                }
            }
        } else if ("themeColor".equals(key)) {
            if (val instanceof String) {
                String themeColor = (String) val;
                if (!themeColor.equals(maxUIMenu.style.themeColor)) {
                    maxUIMenu.style.themeColor = themeColor;
                    maxUIMenu.applyTheme();
                }
            }
        } else if ("defaultOpenKeys".equals(key)) {
            // The keys are cleared first, so a value of an unsupported type leaves no expanded
            // keys, and applyExpandedKeys is not called in that case.
            maxUIMenu.expandedKeys = null;

            if (val instanceof String) {
                // JSON text is parsed as a list of strings using the type from
                // MenuStringListTypeToken.
                Type type = new MenuStringListTypeToken(maxUIMenu).getType();
                maxUIMenu.expandedKeys = (List<String>) JsonUtils.fromJson((String) val, type);
            } else if (val instanceof List) {
                maxUIMenu.expandedKeys = (List<String>) val;
            } else {
                return;
            }
            maxUIMenu.applyExpandedKeys();
        } else if ("defaultSelectedKeys".equals(key)) {
            // The selection is cleared the same way, so a value of an unsupported type leaves
            // nothing selected and restoreSelection is not called.
            maxUIMenu.selectedKeyPath = null;

            if (val instanceof String) {
                Type type = new MenuItemsType(maxUIMenu).getType();
                maxUIMenu.selectedKeyPath = (List<String>) JsonUtils.fromJson((String) val, type);
            } else if (val instanceof List) {
                maxUIMenu.selectedKeyPath = (List<String>) val;
            } else if (val instanceof JSArray) {
                JSArray jsArray = (JSArray) val;
                maxUIMenu.selectedKeyPath = new ArrayList<>(jsArray.length());
                for (int i = 0; i < jsArray.length(); i++) {
                    maxUIMenu.selectedKeyPath.add(String.valueOf(jsArray.get(i)));
                }
            } else {
                return;
            }
            maxUIMenu.restoreSelection();
        } else if ("menuItemRadius".equals(key)) {
            if (val instanceof String) {
                String radius = (String) val;
                if (!radius.equals(maxUIMenu.style.menuItemRadius)) {
                    maxUIMenu.style.menuItemRadius = radius;
                    maxUIMenu.applyTheme();
                }
            }
        } else if ("menuItemHasMargin".equals(key)) {
            if (val instanceof Boolean) {
                boolean has = (boolean) val;
                if (has != maxUIMenu.style.menuItemHasMargin) {
                    maxUIMenu.style.menuItemHasMargin = has;
                    maxUIMenu.applyTheme();
                }
            }
        } else if ("menuItembackgroundColor".equals(key)) {
            if (val instanceof String) {
                String background = (String) val;
                if (!background.equals(maxUIMenu.style.menuItemBackgroundColor)) {
                    maxUIMenu.style.menuItemBackgroundColor = background;
                    maxUIMenu.applyTheme();
                }
            }
        } else if ("isScroll".equals(key)) {
            if (val instanceof Boolean) {
                // The height is recomputed only when scrolling is actually switched on or off.
                if(maxUIMenu.scrollable != (boolean) val) {
                    maxUIMenu.scrollable = (boolean) val;
                    maxUIMenu.updateHeight();
                }
            }
        } else if ("scrollHeight".equals(key)) {
            // The value is converted to an int and compared with the current maxHeight, so setting
            // the same height again does no work.
            int newHeight = ValueConverter.toInt(val);
            if (newHeight != maxUIMenu.maxHeight) {
                maxUIMenu.maxHeight = newHeight;
                maxUIMenu.updateHeight();
            }
        } else if ("items".equals(key)) {
            List<MenuData> newMenuDataList = new ArrayList<>();
            Type type = new MenuDataTypeToken(maxUIMenu).getType();
            if (val instanceof String) {
                // fromJson may return null; the null check below handles that case.
                newMenuDataList = (List<MenuData>) JsonUtils.fromJson((String) val, type);
            } else if (val instanceof List) {
                // Each list element must be a Map of fields that the MenuData constructor reads.
                List<Object> newItemList = (List<Object>) val;
                for (Object item : newItemList) {
                    Map<String, Object> menuDataItem = (Map<String, Object>) item;
                    newMenuDataList.add(new MenuData(menuDataItem));
                }
            } else {
                // Values of unknown types are logged, and the existing items are kept.
                MaxUILogger.e(">>>Menu 组件 Items 未知类型 " + val);
                return;
            }

            // rebuild the item views from the new data
            maxUIMenu.roots.clear();
            // The existing roots and views are removed before the rebuild, so an empty or null
            // list leaves the menu empty.
            maxUIMenu.content.removeAll();
            if (newMenuDataList != null && !newMenuDataList.isEmpty()) {
                int index = 0;
                for (; index < newMenuDataList.size(); index++) {
                    MenuData menuData = newMenuDataList.get(index);
                    // Each root item is built with the shared style, a null parent and the menu as
                    // owner and callback. It is expanded according to the current expandedKeys and
                    // added at its position in the list.
                    ItemRoot itemRoot = new ItemRoot(maxUIMenu.getMaxUIContext(), maxUIMenu.style, menuData, null, maxUIMenu);
                    itemRoot.setCallback(maxUIMenu);
                    itemRoot.expandByKeys(maxUIMenu.expandedKeys);
                    maxUIMenu.roots.add(itemRoot);
                    maxUIMenu.content.add(itemRoot, index);
                }

                // Expanded and selected keys are applied again so the new views show them; this
                // step is skipped when the new list is empty.
                maxUIMenu.applyExpandedKeys();
                maxUIMenu.restoreSelection();
            }
        }
    }

    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        super.initProps(component, props);
        MaxUIMenu menu = (MaxUIMenu) component;
        // The default width of 320 is scaled by cal4AdaptScreen before it is set.
        menu.setWidth(MaxUIDensityHelper.cal4AdaptScreen(320f));
    }

    @Override
    public void setHeight(Component<? extends View> component, String key, Object val) {
        // The base parser applies the height, and the raw value is also kept in the menu's height
        // field.
        super.setHeight(component, key, val);
        MaxUIMenu maxUILayout = (MaxUIMenu) component;
        maxUILayout.height = val;
    }
}
