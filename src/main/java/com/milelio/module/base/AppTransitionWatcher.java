/*
 * Process-wide singleton that runs registered callbacks when the app comes to the foreground
 * (onStart) or goes to the background (onStop). Callbacks are grouped per key in two maps that
 * LifecycleModule fills and empties, keyed by an instance id string.
 */
package com.milelio.module.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.milelio.core.engine.MaxThreadGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTransitionWatcher implements DefaultLifecycleObserver {
    /**
     * Plain HashMaps whose lists are created by callers; each list holds the callbacks for one
     * key.
     */
    public final Map<String, List<TransitionCallback>> showListeners = new HashMap<>();
    public final Map<String, List<TransitionCallback>> hideListeners = new HashMap<>();

    public interface TransitionCallback {
        void onTransition();
    }

    public static volatile AppTransitionWatcher instance;

    private AppTransitionWatcher() {
    }

    /**
     * Double-checked creation on the volatile field; the observer is added through a post to the
     * UI handler, so no callback fires before that post runs.
     */
    public static AppTransitionWatcher getInstance() {
        if (instance == null) {
            synchronized (AppTransitionWatcher.class) {
                if (instance == null) {
                    instance = new AppTransitionWatcher();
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
        // Every key's callbacks run on a foreground transition, not just one instance's; a key
        // mapped to null is skipped.
        for (String key : showListeners.keySet()) {
            List<TransitionCallback> pageCallbacks = showListeners.get(key);
            if (pageCallbacks == null) {
                continue;
            }
            for (TransitionCallback transitionCallback : pageCallbacks) {
                transitionCallback.onTransition();
            }
        }


    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        for (String key : hideListeners.keySet()) {
            List<TransitionCallback> pageCallbacks = hideListeners.get(key);
            if (pageCallbacks == null) {
                continue;
            }
            for (TransitionCallback transitionCallback : pageCallbacks) {
                transitionCallback.onTransition();
            }
        }
    }
}
