/*
 * Base for container components: keeps an ordered child list and a separate element-node list, and
 * searches the children's subtrees for lookups by id or tag. Each add also records the child's
 * component info when MaxUIConfiguration enables tree collection, passing the accumulated list to
 * collectDebugData under "children". flexBasis maps a style value onto the flex basis of this
 * component's layout node.
 */
package com.milelio.core;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.parser.MaxStyleParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 容器类型的组件
 */
@SuppressWarnings("unused")
public abstract class ComponentLayout<T extends ViewGroup> extends Component<T> {

    /**
     * 子元素
     */
    private List<Component<? extends View>> children = new ArrayList<>();
    /**
     * Created lazily on the first addElementNode or getElementNode call, so it can stay null until
     * used; removeAll clears it only if it exists.
     */
    private List<Component<? extends View>> elementNode;
    /**
     * Component info maps of the children, filled only while tree collection is enabled; being
     * final, the same list is passed to collectDebugData again on each addition.
     */
    private final List<Map> childrenComponentInfo = new ArrayList<>();

    public ComponentLayout() {
    }

    public ComponentLayout(MaxUIContext context) {
        super(context);
    }

    public void addComponent(Component<? extends View> component, int index) {

    }

    public void addComponentToComponentInfo(Map componentInfo) {
        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()) {
            childrenComponentInfo.add(componentInfo);
            collectDebugData("children", childrenComponentInfo);
        }
    }

    public void add(Component<? extends View> component) {
        add(component, children == null ? 0 : children.size());
    }

    public void addElementNode(Component<? extends View> node) {
        if (elementNode == null) {
            elementNode = new ArrayList<>();
        }
        elementNode.add(node);
    }

    public List<Component<? extends View>> getElementNode() {
        if (elementNode == null) {
            elementNode = new ArrayList<>();
        }
        return elementNode;
    }

    public void remove(Component<? extends View> component) {
        children.remove(component);
    }

    public void removeAll() {
        children.clear();
        if (elementNode != null)
            elementNode.clear();
        childrenComponentInfo.clear();
    }

    /**
     * Inserts using List.add semantics, so index must lie between 0 and the current size; the
     * child's info is recorded after the insertion.
     */
    public void add(Component<? extends View> component, int index) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(index, component);
        addComponentToComponentInfo(component.getComponentInfo());
    }

    public void remove(int index) {
        children.remove(index);
    }

    public List<Component<? extends View>> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Linear scan using equals over direct children only, not descendants; returns -1 when the
     * component is not a child.
     */
    public int getChildIndex(Component<? extends View> component) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).equals(component)) {
                return i;
            }
        }
        return -1;
    }

    public void onChildAllAdded() {
    }

    // 是否由UI框架自动挂载children Component的Node节点
    public boolean autoMountChild() {
        return true;
    }

    public void addConditionComponent(Component component) {
        // Held through a WeakReference so this list does not keep the condition component alive.
        conditionListenChildren.add(new WeakReference<>(component));
    }

    @Override
    public Component<? extends View> findComponentById(String id) {
        // The inherited lookup runs first; only when it finds nothing are the children searched,
        // depth-first and in list order, returning the first match.
        Component<? extends View> component = super.findComponentById(id);
        if (component != null) {
            return component;
        }
        if (TextUtils.isEmpty(id) || children == null) {
            return null;
        }
        // 依次在每个子元素的子树中查找
        for (int i = 0; i < children.size(); i++) {
            Component<? extends View> child = children.get(i);
            if (child == null) {
                continue;
            }
            Component<? extends View> find = child.findComponentById(id);
            if (find != null) {
                return find;
            }
        }
        return null;
    }

    public Component<? extends View> findComponentByItemId(String name, int itemId) {
        return null;
    }

    @Override
    public Component<? extends View> findComponentByTag(String name) {
        Component<? extends View> component = super.findComponentByTag(name);
        if (component != null) {
            return component;
        }
        if (TextUtils.isEmpty(name) || children == null) {
            return null;
        }
        // 依次在每个子元素的子树中查找
        for (int i = 0; i < children.size(); i++) {
            Component<? extends View> child = children.get(i);
            if (child == null) {
                continue;
            }
            Component<? extends View> find = child.findComponentByTag(name);
            if (find != null) {
                return find;
            }
        }
        return null;
    }

    public void flexBasis(Object _flexBasis) {
        try {
            // Strings: "auto" gives an auto basis, anything containing "px" has "px" stripped and
            // is parsed, e.g. "12px" gives 12f; other strings fall back to auto and log a parse
            // error.
            if (_flexBasis instanceof String) {
                if (TextUtils.equals("auto", (String) _flexBasis)) {
                    getNode().setFlexBasisAuto();
                } else if (((String) _flexBasis).toLowerCase().contains("px")) {
                    String value = ((String) _flexBasis).replace("px", "");
                    getNode().setFlexBasis(Float.parseFloat(value));
                } else {
                    getNode().setFlexBasisAuto();
                    MaxStyleParser.parseFieldErrorLog(this, "flexBasis", _flexBasis);
                }
            } else if (_flexBasis instanceof Number) {
                float flexBasis = ((Number) _flexBasis).floatValue();
                getNode().setFlexBasis(flexBasis);
            } else {
                getNode().setFlexBasisAuto();
                MaxStyleParser.parseFieldErrorLog(this, "flexBasis", _flexBasis);
            }
        } catch (NumberFormatException e) {
            MaxUILogger.e("======ComponentLayout", "flexBasis参数异常 " + _flexBasis);
            e.printStackTrace();
        }
    }

    public Component<? extends View> getChildByIndex(int index) {
        if (children.isEmpty() || index >= children.size()) {
            return null;
        }
        return children.get(index);
    }
}
