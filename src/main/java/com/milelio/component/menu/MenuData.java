/*
 * Builds a menu tree node from a loosely typed map, copying each string field only when its key is
 * present. The children entry becomes nested nodes, either by calling this constructor on each
 * child map or by parsing a JSON string. Once a tree is built, findDataByKey walks it depth first
 * to find a node by key, and two nodes are equal by label and key alone.
 */
package com.milelio.component.menu;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.ValueConverter;
import com.milelio.core.dsl.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 菜单数据项
 */
public class MenuData {
    /**
     * Stays null when the map has no children entry, or when that entry is neither a string nor a
     * list.
     */
    private List<MenuData> children;
    private String dataURL;
    private boolean disabled;
    private String icon;
    private String key;
    /**
     * Not filled by the map constructor; only setKeyPath assigns it.
     */
    private List<String> keyPath;
    private String label;
    private String type;

    public MenuData(Map itemMap) {
        if (itemMap.containsKey("icon")) {
            // String.valueOf turns a key that is present with a null value into the text "null"
            // rather than leaving the field null.
            icon = String.valueOf(itemMap.get("icon"));
        }
        if (itemMap.containsKey("dataURL")) {
            dataURL = String.valueOf(itemMap.get("dataURL"));
        }
        if (itemMap.containsKey("label")) {
            label = String.valueOf(itemMap.get("label"));
        }
        if (itemMap.containsKey("key")) {
            Object keyObj = itemMap.get("key");
            key = ValueConverter.toText(keyObj);
        }
        // Only a real Boolean counts; a string such as "true", or a missing entry, leaves disabled
        // false.
        Object obj = itemMap.get("disabled");
        if (obj instanceof Boolean) {
            disabled = (boolean) obj;
        }
        if (itemMap.containsKey("type")) {
            type = String.valueOf(itemMap.get("type"));
        }
        if (itemMap.containsKey("children")) {
            List<MenuData> children = new ArrayList<>();
            Object childObj = itemMap.get("children");
            // This local Type hides the type field, which was already assigned above, and tells
            // the JSON parser to build a List of MenuData.
            Type type = new TypeToken<List<MenuData>>() {
            }.getType();
            if (childObj instanceof String) {
                children = JsonUtils.fromJson((String) childObj, type);
            } else if (childObj instanceof List) {
                // Each list element must be a Map, and each becomes a child through this same
                // constructor, so nesting of any depth is built recursively.
                for (Map i : (List<Map>) childObj) {
                    children.add(new MenuData(i));
                }
            } else {
                MaxUILogger.e(">>>Menu \u7ec4\u4ef6 Items->MenuData children \u672a\u77e5\u7c7b\u578b " + childObj);
                // Returning here only skips assigning children; every other field was already set
                // above.
                return;
            }
            this.children = children;
        }
    }

    public List<MenuData> getChildren() {
        return this.children;
    }

    public String getDataURL() {
        return this.dataURL;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getKey() {
        return this.key;
    }

    public List<String> getKeyPath() {
        return this.keyPath;
    }

    public String getLabel() {
        return this.label;
    }

    public String getType() {
        return this.type;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    /**
     * The match ignores case, so "Group" or "GROUP" also count, and a null type is not a group.
     */
    public boolean isGroup() {
        return "group".equalsIgnoreCase(this.type);
    }

    public void setChildren(List<MenuData> children) {
        this.children = children;
    }

    public void setDataURL(String dataURL) {
        this.dataURL = dataURL;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyPath(List<String> keyPath) {
        this.keyPath = keyPath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Pre-order depth-first search: this node is tested first, then each child subtree in list
     * order, and the first match is returned, else null. StringUtils.equals treats two nulls as
     * equal, so a null targetKey matches the first node that has no key.
     */
    public MenuData findDataByKey(String targetKey) {
        if (StringUtils.equals(key, targetKey)) {
            return this;
        }
        if (this.children != null && this.children.size() > 0) {
            for (MenuData childData : this.children) {
                MenuData target = childData.findDataByKey(targetKey);
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MenuData data = (MenuData) obj;
        // Children, icon, disabled and the other fields are ignored, so two nodes with the same
        // label and key are equal even with different subtrees; hashCode uses the same two fields
        // to stay consistent.
        return Objects.equals(this.label, data.label) && Objects.equals(this.key, data.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.label, this.key);
    }
}
