/*
 * Process-wide singleton that watches the app move between foreground and background and posts
 * onAppSwitchToForeground or onAppSwitchToBackground as persistent events to the dispatcher of the
 * instance id on top of contextStack. AppEventRegisterModule fills and empties both static
 * collections.
 */
package com.milelio.module.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.milelio.core.engine.MaxThreadGroup;
import com.milelio.core.platform.EventDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * app
 * 1. 标准版本基座避免使用
 */
@Deprecated
public class AppEventLifecycle implements DefaultLifecycleObserver {
    /**
     * Keyed by the string form of an instance context; entries are added and removed together with
     * the matching contextStack id.
     */
    public final static Map<String, EventDispatcher> dispatchers = new HashMap<>();
    public final static Stack<String> contextStack = new Stack<>();
    public static volatile AppEventLifecycle instance;

    private AppEventLifecycle() {
    }

    /**
     * Double-checked creation on the volatile field. The observer is added through a post to the
     * UI handler, because lifecycle observers must be added on the main thread, so no event
     * arrives before that post runs.
     */
    public static AppEventLifecycle getInstance() {
        if (instance == null) {
            synchronized (AppEventLifecycle.class) {
                if (instance == null) {
                    instance = new AppEventLifecycle();
                    MaxThreadGroup.getUIHandler().post(() -> {
                        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
                    });

                }
            }
        }
        return instance;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Only the most recently pushed instance is notified; with an empty stack the transition
        // is ignored.
        if (contextStack.size() > 0) {
            String instanceId = contextStack.peek();
            EventDispatcher dispatcher = dispatchers.get(instanceId);
            if (dispatcher != null) {
                dispatcher.postEventPersist("onAppSwitchToForeground");
            }
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        if (contextStack.size() > 0) {
            String instanceId = contextStack.peek();
            EventDispatcher dispatcher = dispatchers.get(instanceId);
            if (dispatcher != null) {
                dispatcher.postEventPersist("onAppSwitchToBackground");
            }
        }
    }
}
