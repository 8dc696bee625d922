/*
 * A layout component that holds repeated item subtrees, with its child list mirrored in a
 * FlexboxLayout view. Each removal and indexed add goes both to the component tree through super
 * and to the native view. Item subtrees are tracked by a LooperElementUpdater created when the UI
 * context is attached; each of its items holds a componentMap from element ids to components, and
 * child counting and id lookup walk those maps rather than the direct children. On the JS thread
 * the component adds itself to the element manager's subComponentMap at init and removes itself on
 * destroy.
 */
package com.milelio.component.dsl.list.looper;

import android.view.View;

import com.milelio.component.ElementTreeUpdater;
import com.milelio.component.LooperElementUpdater;
import com.milelio.component.LooperPropsParser;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.core.ui.MaxSubTree;
import com.milelio.layout.FlexboxLayout;

public class LooperComponent extends ComponentLayout implements MaxSubTree {
    /**
     * Created in setMaxUIContext from the parent layout, this component and the instance context;
     * its items are the updaters walked by childCount, isMyChild and onDestroyInJSThread.
     */
    public LooperElementUpdater state;

    @Override
    public void add(Component comp) {
        super.add(comp);
    }

    @Override
    public void remove(int index) {
        // The view child is removed at the same index, so the component list and the view's
        // children must stay in the same order.
        super.remove(index);
        ((FlexboxLayout) getView()).removeViewAt(index);
    }

    @Override
    public void remove(Component comp) {
        super.remove(comp);
        // The view removal is skipped for a null component, since there is no view to detach.
        if (comp != null) {
            ((FlexboxLayout) getView()).removeView(comp.getView());
        }
    }

    @Override
    public void removeAll() {
        super.removeAll();
        ((FlexboxLayout) getView()).removeAllViews();
    }

    @Override
    public boolean autoMountChild() {
        return false;
    }

    @Override
    public boolean isNeedMount() {
        return false;
    }

    @Override
    public void add(Component component, int index) {
        // The view node is inserted at the same index as the component, keeping both orders
        // aligned.
        super.add(component, index);
        ((FlexboxLayout) getView()).addViewNode(component.getViewNode(), index);
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return LooperPropsParser.class;
    }

    @Override
    public View onCreateView() {
        return new FlexboxLayout(getAndroidContext(), getNode());
    }

    @Override
    public void setMaxUIContext(MaxUIContext maxUIContext) {
        super.setMaxUIContext(maxUIContext);
        // getParent() must already be a ComponentLayout here, or the cast throws
        // ClassCastException.
        state = new LooperElementUpdater((ComponentLayout) getParent(),
                this,
                maxUIContext.getInstanceContext());
    }

    @Override
    public void onDestroyInJSThread() {
        super.onDestroyInJSThread();
        //移除
        getMaxUIContext().getInstanceContext().elementManager.subComponentMap.remove(this);
        // Each item updater is destroyed before the list is cleared, so their subtrees are
        // released together with this component.
        if (state != null) {
            for (ElementTreeUpdater elementTreeUpdater : state.items) {
                elementTreeUpdater.destroy();
            }
            state.items.clear();

        }


    }

    @Override
    public void initInJSThread() {
        //加入
        getMaxUIContext().getInstanceContext().elementManager.subComponentMap.add(this);
    }

    @Override
    public int childCount() {
        // Sums the componentMap sizes of all items, skipping null items or null maps; for example,
        // two items holding 3 and 4 entries give 7.
        int count = 0;
        if (state != null && state.items != null) {
            for (ElementTreeUpdater elementTreeUpdater : state.items) {
                if (elementTreeUpdater == null || elementTreeUpdater.componentMap == null) {
                    continue;
                }
                count += elementTreeUpdater.componentMap.size();
            }
        }
        return count;
    }

    @Override
    public Component isMyChild(String elementId) {
        // Released items are skipped, and the first remaining item whose map has the id supplies
        // the component; null means no live item knows that id.
        for (ElementTreeUpdater elementTreeUpdater : state.items) {
            if (elementTreeUpdater.released) {
                continue;
            }
            Component component = elementTreeUpdater.componentMap.get(elementId);
            if (component != null) {
                return component;
            }
        }
        return null;
    }
}
