/*
 * Keeps the elements a LooperComponent generates in step with a data list, holding one
 * ElementTreeUpdater per item. Given a target count and a JSArray, it trims, grows or re-diffs
 * those updaters. Diffing, creation and destroy run on the calling thread, while detaching from
 * the layout and reordering are queued through DataStreamScheduler.handler. The caller must set
 * count first, and datalist must hold an entry at every index that is read.
 */
package com.milelio.component;

import com.milelio.component.dsl.list.looper.LooperComponent;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.DataStreamScheduler;
import com.whl.quickjs.wrapper.JSArray;

import java.util.ArrayList;
import java.util.List;

public class LooperElementUpdater {

    public LooperComponent looper;
    public ComponentLayout layout;
    /**
     * The target item count, set by the caller before updateItems. Nothing in this class changes
     * it.
     */
    public int count;
    public MaxUIInstance instance;
    public List<ElementTreeUpdater> items = new ArrayList<>();

    public LooperElementUpdater(ComponentLayout layout,LooperComponent looper, MaxUIInstance instance) {
        this.layout = layout;
        this.looper = looper;
        this.instance = instance;
    }

    public void updateItems(JSArray datalist) {
        // Shrink case: with 5 items and a count of 3, items 3 and 4 are destroyed and items 0 to 2
        // are diffed against the new data.
        if (items.size() > count) {
            List<ElementTreeUpdater> removeList = new ArrayList<>();
            for (int i = count; i < items.size(); i++) {
                removeList.add(items.get(i));
            }
            items.removeAll(removeList);
            for (ElementTreeUpdater element : removeList) {
                DataStreamScheduler.handler(() -> {
                    // Elements without a component have nothing to detach.
                    if (element.component == null) {
                        return;
                    }
                    element.component.setParent(null);
                    layout.remove(element.component);
                });
                // destroy runs immediately, not inside the queued task, so it can run before the
                // layout removal does.
                element.destroy();
            }
            removeList.clear();

            for (int i = 0; i < items.size() ; i++) {
                ElementTreeUpdater item = items.get(i);
                item.diff(datalist.get(i));
            }
        } else if (count > items.size()) {

            // Grow case: with 2 items and a count of 4, indexes 0 and 1 are diffed, and 2 and 3
            // become new updaters that add to the layout.
            for (int i = 0; i < count; i++) {
                if (i >= items.size()) {
                    // 新增节点 或者嵌套的 looper 的 count 大于 items.size
                    ElementTreeUpdater item = new ElementTreeUpdater(instance, layout, datalist.get(i));
                    items.add(item);
                } else {
                    ElementTreeUpdater item = items.get(i);
                    item.diff(datalist.get(i));
                }
            }

            // A copy is made because the queued task runs later and clears the list it receives.
            ArrayList<ElementTreeUpdater> orderList = new ArrayList<>();
            orderList.addAll(items);
            //重新排序
            ArrayList<Component> allChild = new ArrayList<>();
            // The parent's element nodes are captured now, so reordering uses the sibling order
            // seen at this moment.
            List elementNode = ((ComponentLayout)looper.getParent()).getElementNode();
            if(elementNode != null){
                allChild.addAll(elementNode);
            }
            DataStreamScheduler.handler(() -> {
                reorderChildren(allChild, orderList);
            });
        } else {
            // 原有的 items 补刷绑定
            for (int i = 0; i < items.size(); i++) {
                ElementTreeUpdater item = items.get(i);
                item.diff(datalist.get(i));
            }
        }
    }

    /**
     * 重排所有子组件，根据模板的顺序；非模板根据其layer进行
     */
    private void reorderChildren(ArrayList allChild, ArrayList<ElementTreeUpdater> orderList) {
        // firstIdx becomes the child index where this looper's elements begin. Each earlier
        // sibling looper adds its count plus its layer, and this looper adds its own layer. For
        // example, a preceding looper with count 3 and layer 1, followed by this looper at layer
        // 2, gives 3 + 1 + 2 = 6. Non-looper siblings add nothing.
        int firstIdx = 0;
        boolean found = false;
        for (Object c : allChild) {
            if (c == looper) {
                firstIdx += ((Component) c).getLayer();
                break;
            } else if (c instanceof LooperComponent) {
                firstIdx += ((LooperComponent) c).state.count + ((Component) c).getLayer();
            }
        }
        ArrayList<Component> temp = new ArrayList<>();
        // From firstIdx on, each child that is not one of this looper's components is removed and
        // appended at the end, so the generated elements stay next to each other. The i-- offsets
        // the shift that a removal causes.
        for (int i = firstIdx; i < layout.getChildCount(); i++) {
            Component child = layout.getChildByIndex(i);
            if (child != null) {
                found = false;
                for (ElementTreeUpdater orderItem : orderList) {
                    if (child == orderItem.component) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    temp.add(child);
                    layout.remove(child);
                    i--;
                }
            }
        }
        orderList.clear();
        for (Component c : temp) {
            layout.add(c);
        }
        temp.clear();
    }
}
