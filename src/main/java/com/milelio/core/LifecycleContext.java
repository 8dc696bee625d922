/*
 * Tracks a lifecycle state and per-event lists of observers, dispatching each event to the
 * observers registered for it. Methods touching the map are synchronized, and copy-on-write lists
 * let dispatch iterate over a snapshot. ON_DESTROY ends the lifecycle: dispatch clears every
 * registration afterwards.
 */
package com.milelio.core;

import android.util.ArrayMap;

import com.milelio.core.engine.MaxThreadGroup;
import com.milelio.core.monitor.MaxExceptionMonitor;

import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleContext {

    public Event state = Event.NONE;
    public ArrayMap<Event, CopyOnWriteArrayList<LifecycleObserver>> obs = new ArrayMap<>();

    public Event getCurrentState() {
        return state;
    }

    public synchronized void addObserver(Event event, LifecycleObserver observer) {
        // Both conditions hold only when the state is ON_DESTROY and the observer asks for
        // ON_DESTROY; it is then called back on the UI handler instead of being stored.
        if (state == Event.ON_DESTROY && state == event) {// 已销毁时直接回调销毁事件
            MaxThreadGroup.getUIHandler().post(() -> observer.on(Event.ON_DESTROY));
        } else {
            CopyOnWriteArrayList<LifecycleObserver> list = obs.get(event);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                obs.put(event, list);
            }
            list.add(observer);
        }
    }

    public synchronized void removeObserver(Event event, LifecycleObserver observer) {
        if (state == Event.ON_DESTROY && state == event) { // 已销毁时观察者已被清空，无需回调
            return;
        } else {
            CopyOnWriteArrayList<LifecycleObserver> list = obs.get(event);
            if (list != null) {
                list.remove(observer);
                // Empty lists are dropped so the map holds only events that still have observers.
                if (list.isEmpty()) obs.remove(event);
            }
        }
    }

    public synchronized void handleEvent(Event event, boolean isFromParent, Object... obj) {
        // Only events from the parent move the state; others are dispatched without changing it.
        if (isFromParent) {
            state = event;
        }
        CopyOnWriteArrayList<LifecycleObserver> list = obs.get(event);
        if (list != null) {
            for (LifecycleObserver observer : list) {
                try {
                    observer.on(event, obj);
                } catch (Exception e) {
                    MaxExceptionMonitor.onException(e);
                }
            }
        }
        if (event == Event.ON_DESTROY) obs.clear();
    }


    public enum Event {
        ON_CREATE,
        ON_RESTART,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_RESULT,
        ON_BACK_PRESSED,
        ON_CONFIGURATION_CHANGED,
        ON_REQUEST_PERMISSIONS_RESULT,
        NONE
    }

    public interface LifecycleObserver {
        void on(Event event, Object... obj);
    }
}
