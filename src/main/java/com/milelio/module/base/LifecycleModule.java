/*
 * Relays host lifecycle callbacks to script handlers: each callback posts a named event to this
 * module's EventDispatcher on the engine handler, so handlers run on the engine thread in the
 * order the callbacks arrived. onFinish handlers go to a static map keyed by the JS context hash
 * and run on back press, while appShow and appHide also add callbacks to the AppTransitionWatcher
 * singleton under this instance's id. onDestroy dispatches its event, then releases beans and
 * finish callbacks, and removes this instance's transition listeners.
 */
package com.milelio.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.platform.EventDispatcher;
import com.milelio.core.platform.EventDispatcherCycleBean;
import com.whl.quickjs.wrapper.JSFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleModule extends MaxUIModule {

    /**
     * Holds the handlers registered through registerLifecycle, all except onFinish.
     */
    public final EventDispatcher dispatcher = new EventDispatcher();
    public List<EventDispatcherCycleBean> cycleBeans = new CopyOnWriteArrayList<>();
    /**
     * Static, so it is shared by every LifecycleModule; a JS context's list is removed by its back
     * press or its module's destroy, whichever runs first.
     */
    public static final ConcurrentHashMap<Integer, List<JSFunction>> finishCallbacks = new ConcurrentHashMap<>();

    @Override
    public void onDestroy() {
        getEngineHandler().post(() -> {
            dispatcher.postEvent("onDestroy");
        });
        // Posted after the onDestroy event, so the beans and this context's finish callbacks are
        // released only after that event has been dispatched.
        getEngineHandler().post(() -> {
            for (EventDispatcherCycleBean bean : cycleBeans) {
                bean.release();
            }
            cycleBeans.clear();
            List<JSFunction> finishFunctions = finishCallbacks.remove(getJSContext().hashCode());
            if (finishFunctions != null) {
                for (JSFunction function : finishFunctions) {
                    if (function.isAlive()) {
                        function.release();
                    }
                }
            }
        });

        // Transition listeners are removed at once rather than posted, so a later foreground or
        // background transition no longer reaches this instance; the same id string is built for
        // both maps.
        AppTransitionWatcher hideWatcher = AppTransitionWatcher.getInstance();
        String hideId = String.valueOf(getInstanceContext().getId());
        List<AppTransitionWatcher.TransitionCallback> hideCallbacks = hideWatcher.hideListeners.get(hideId);
        if (hideCallbacks != null) {
            hideCallbacks.clear();
        }
        hideWatcher.hideListeners.remove(hideId);
        AppTransitionWatcher showWatcher = AppTransitionWatcher.getInstance();
        String showId = String.valueOf(getInstanceContext().getId());
        List<AppTransitionWatcher.TransitionCallback> showCallbacks = showWatcher.showListeners.get(showId);
        if (showCallbacks != null) {
            showCallbacks.clear();
        }
        showWatcher.showListeners.remove(showId);
    }

    @Override
    public void onResume() {
        // Each lifecycle callback only posts its event; dispatch happens later on the engine
        // handler.
        getEngineHandler().post(() -> {
            dispatcher.postEvent("onResume");
        });
    }

    @Override
    public void onStop() {
        getEngineHandler().post(() -> {
            dispatcher.postEvent("onStop");
        });
    }

    @Override
    public void onStart() {
        getEngineHandler().post(() -> {
            dispatcher.postEvent("onStart");
        });
    }

    @Override
    public void onPause() {
        getEngineHandler().post(() -> {
            dispatcher.postEvent("onPause");
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than landscape, including an undefined one, is reported as
        // PORTRAIT.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            getEngineHandler().post(() -> {
                dispatcher.postEvent("onChanged", "LANDSCAPE");
            });
        } else {
            //竖屏
            getEngineHandler().post(() -> {
                dispatcher.postEvent("onChanged", "PORTRAIT");
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and synchronously; the onBack event and the finish callbacks run later
        // on the engine thread.
        super.onBackPressed();
        getEngineHandler().post(() -> {
            dispatcher.postEvent("onBack");
            // Calls the finish callbacks of this context, then removes this context's list below.
            List<JSFunction> functions = finishCallbacks.get(getJSContext().hashCode());
            if (functions != null) {
                for (JSFunction function : functions) {
                    if (function.isAlive()) {
                        getInstanceContext().catchCallJSFunction(function);
                    }
                }
            }

            if (finishCallbacks.containsKey(getJSContext().hashCode())) {
                finishCallbacks.remove(getJSContext().hashCode());
            }
        });
    }

    /**
     * onFinish handlers bypass the dispatcher and cycle beans: each is held and appended to this
     * context's list, so two onFinish registrations give a two-element list that the next back
     * press runs in order.
     */
    @MaxUIMethodAnnotation(desc = "注册生命周期")
    public void registerLifecycle(@MaxUIParamsAnnotation(desc = "生命周期名称") String eventName, @MaxUIParamsAnnotation(desc = "生命周期回调事件") JSFunction function) {
        if (eventName.equals("onFinish")) {
            function.hold();
            int hashCode = getJSContext().hashCode();
            if (!finishCallbacks.containsKey(hashCode)) {
                finishCallbacks.put(hashCode, new ArrayList<>());
            }
            finishCallbacks.get(hashCode).add(function);
            return;
        }
        // A bean is created and tracked even when a non-Activity context rejects the name below;
        // onDestroy releases it either way.
        EventDispatcherCycleBean cycleBean = new EventDispatcherCycleBean(getInstanceContext());
        cycleBeans.add(cycleBean);
        Context context = getAndroidContext();
        // In an Activity any event name is held and added to the dispatcher.
        if (context instanceof Activity) {
            function.hold();
            dispatcher.addEvent(eventName, function, cycleBean);
            // The watcher callback only posts appShow as a persistent event on the engine handler,
            // so the script handler runs on the engine thread, not inside the lifecycle observer.
            if ("appShow".equals(eventName)) {
                AppTransitionWatcher watcher = AppTransitionWatcher.getInstance();
                String id = String.valueOf(getInstanceContext().getId());
                AppTransitionWatcher.TransitionCallback callback = () -> {
                    getEngineHandler().post(() -> {
                        dispatcher.postEventPersist("appShow");
                    });
                };
                List<AppTransitionWatcher.TransitionCallback> callbacks = watcher.showListeners.get(id);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    watcher.showListeners.put(id, callbacks);
                }
                callbacks.add(callback);
            }
            if ("appHide".equals(eventName)) {
                AppTransitionWatcher watcher = AppTransitionWatcher.getInstance();
                String id = String.valueOf(getInstanceContext().getId());
                AppTransitionWatcher.TransitionCallback callback = () -> {
                    getEngineHandler().post(() -> {
                        dispatcher.postEventPersist("appHide");
                    });
                };
                List<AppTransitionWatcher.TransitionCallback> callbacks = watcher.hideListeners.get(id);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    watcher.hideListeners.put(id, callbacks);
                }
                callbacks.add(callback);
            }

        } else {
            //非 Activity 上下文只支持注册 onStart onStop onBack onDestroy
            if (eventName.equals("onStart")
                    || eventName.equals("onStop")
                    || eventName.equals("onBack")
                    || eventName.equals("onDestroy")) {
                // Reached only for the four listed names; other names are dropped without holding
                // the function.
                function.hold();
                dispatcher.addEvent(eventName, function, cycleBean);
            }
        }
    }

    @MaxUIMethodAnnotation
    public void unregisterLifecycle(@MaxUIParamsAnnotation(desc = "取消注册生命周期事件名称") String eventName) {
        // Removes the named event from the dispatcher; for appShow and appHide it also drops this
        // instance's whole listener list, so callbacks from every earlier registration of that
        // event are gone.
        dispatcher.removeEvent(eventName);
        if ("appShow".equals(eventName)) {
            AppTransitionWatcher watcher = AppTransitionWatcher.getInstance();
            String id = String.valueOf(getInstanceContext().getId());
            List<AppTransitionWatcher.TransitionCallback> callbacks = watcher.showListeners.get(id);
            if (callbacks != null) {
                callbacks.clear();
            }
            watcher.showListeners.remove(id);
        }
        if ("appHide".equals(eventName)) {
            AppTransitionWatcher watcher = AppTransitionWatcher.getInstance();
            String id = String.valueOf(getInstanceContext().getId());
            List<AppTransitionWatcher.TransitionCallback> callbacks = watcher.hideListeners.get(id);
            if (callbacks != null) {
                callbacks.clear();
            }
            watcher.hideListeners.remove(id);
        }
    }
}
