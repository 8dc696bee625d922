/*
 * Lets scripts subscribe to app foreground and background events through the shared
 * AppEventLifecycle state. Registration pushes this context's id onto contextStack and creates its
 * dispatcher once, then adds the held callback under the event name. Unregistering removes one
 * event by name, and onDestroy pops this context when it is on top, clears and drops its
 * dispatcher, and releases the cycle beans made by registrations.
 */
package com.milelio.module.base;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.platform.EventDispatcher;
import com.milelio.core.platform.EventDispatcherCycleBean;
import com.whl.quickjs.wrapper.JSFunction;

import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * app
 * 1. 标准版本基座避免使用
 */
@Deprecated
public class AppEventRegisterModule extends MaxUIModule {
    /**
     * One bean per registerAppEvent call; all are released and the list cleared in onDestroy.
     */
    public CopyOnWriteArrayList<EventDispatcherCycleBean> cycleBeans = new CopyOnWriteArrayList<>();

    @MaxUIMethodAnnotation(desc = "注册生命周期")
    public void registerAppEvent(@MaxUIParamsAnnotation(desc = "事件名称") String eventName, @MaxUIParamsAnnotation(desc = "事件回调") JSFunction function) {
        EventDispatcherCycleBean cycleBean = new EventDispatcherCycleBean(getInstanceContext());
        cycleBeans.add(cycleBean);

        // 确保生命周期观察者已注册
        AppEventLifecycle.getInstance();
        // The context's toString() is the key shared by contextStack and dispatchers, so every
        // method here derives it the same way.
        String instanceId = getInstanceContext().toString();

        Stack<String> contextStack = AppEventLifecycle.contextStack;
        // Push only when this context is not already on the stack, so repeated registrations do not
        // stack duplicates.
        if (!contextStack.contains(instanceId)) {
            contextStack.push(instanceId);
            Map<String, EventDispatcher> dispatchers = AppEventLifecycle.dispatchers;
            dispatchers.put(instanceId, new EventDispatcher());
        }
        Map<String, EventDispatcher> dispatchers = AppEventLifecycle.dispatchers;
        // The callback is held before it goes to the dispatcher so the script function stays alive
        // past this call; with no dispatcher for the id nothing is held.
        if (dispatchers.get(instanceId) != null) {
            function.hold();
            dispatchers.get(instanceId).addEvent(eventName, function, cycleBean);
        }
    }

    @MaxUIMethodAnnotation
    public void unregisterAppEvent(@MaxUIParamsAnnotation(desc = "取消注册事件") String eventName) {
        AppEventLifecycle.getInstance();
        String instanceId = getInstanceContext().toString();
        Stack<String> contextStack = AppEventLifecycle.contextStack;
        if (contextStack.contains(instanceId)) {
            Map<String, EventDispatcher> dispatchers = AppEventLifecycle.dispatchers;
            if (dispatchers.get(instanceId) != null) {
                dispatchers.get(instanceId).removeEvent(eventName);
            }
        }
    }

    @Override
    public void onDestroy() {
        AppEventLifecycle.getInstance();
        String instanceId = getInstanceContext().toString();
        Stack<String> contextStack = AppEventLifecycle.contextStack;
        // Acts only when this context's id is the top of the stack; for example, with ids A then B
        // pushed, destroying B pops B and clears its dispatcher, leaving A as the new top.
        if (!contextStack.isEmpty() && instanceId.equals(contextStack.peek())) {
            String pop = contextStack.pop();
            if (pop != null) {
                Map<String, EventDispatcher> dispatchers = AppEventLifecycle.dispatchers;
                if (dispatchers.get(pop) != null) {
                    dispatchers.get(pop).clearEvent();
                    dispatchers.remove(pop);
                }
            }
        }
        for (EventDispatcherCycleBean cycleBean : cycleBeans) {
            cycleBean.release();
        }
        cycleBeans.clear();
    }
}
