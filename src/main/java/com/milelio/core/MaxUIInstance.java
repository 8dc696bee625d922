/*
 * Wraps one JavaScript engine session together with the Android-side pieces a page needs. The
 * constructor starts a MaxJavaScriptEngine on an attached engine handler. Inside the start
 * callback it installs MAX_APP_CONFIG, builds the MaxElementManager and ties engine release to the
 * lifecycle's ON_DESTROY event. A display can be attached later, and render() posts evalMjs to the
 * engine handler, which evaluates the page bundle's index path. onLoaded and setRootComponent then
 * forward to the stored RenderCallback, and key events go first to registered hooks and then to
 * the current SPA page.
 */
package com.milelio.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.milelio.common.display.MaxUIDisplay;
import com.milelio.common.utils.IdUtils;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.engine.MaxHandler;
import com.milelio.core.engine.MaxJavaScriptEngine;
import com.milelio.core.engine.MaxThreadGroup;
import com.milelio.core.interaction.MaxKeyEventHook;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxBaseWindow;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxSPAWindow;
import com.milelio.core.ui.MaxElementManager;
import com.milelio.core.worker.MaxAppWorker;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaxUIInstance implements MaxUIContext {
    public MaxUIInstance parent;

    public MaxBaseWindow maxBaseWindow;

    private Context mContext;

    public MaxPageBundle maxPageBundle;

    private MaxJavaScriptEngine maxJavaScriptEngine;

    private RenderCallback mRenderCallback;

    private MaxUIDisplay mMaxUIDisplay;

    private MaxHandler mEngineHandler;
    private final MaxHandler mUIHandler;

    public MaxElementManager elementManager;

    /**
     * Copy-on-write lets hooks be added or removed, even from inside a hook, while
     * onDispatchKeyEvent iterates without ConcurrentModificationException; the loop sees the list
     * as it was when iteration began.
     */
    private final List<MaxKeyEventHook> keyEventHooks = new CopyOnWriteArrayList<>();

    public void addKeyEventHook(MaxKeyEventHook keyEventHook) {
        this.keyEventHooks.add(keyEventHook);
    }

    public void removeKeyEventHook(MaxKeyEventHook keyEventHook) {
        this.keyEventHooks.remove(keyEventHook);
    }


    /**
     * Hooks run in insertion order, and the first one returning true consumes the event. Otherwise
     * the event goes to the SPA page, and false is returned when the element manager, SPA window
     * or page is missing; elementManager stays null until the engine start callback has run.
     */
    public boolean onDispatchKeyEvent(KeyEvent keyEvent) {
        for (MaxKeyEventHook keyEventHook : keyEventHooks) {
            if (keyEventHook.onDispatchKeyEvent(keyEvent)) {
                return true;
            }
        }
        if (elementManager != null) {
            MaxSPAWindow spa = elementManager.getSpa();
            if (spa != null) {
                MaxBasePage page = spa.getSPAPage();
                if (page != null) {
                    return page.dispatchKeyEvent(keyEvent);
                }
            }
        }
        return false;
    }


    public void setMaxBaseWindow(MaxBaseWindow maxBaseWindow) {
        this.maxBaseWindow = maxBaseWindow;
    }


    private int id = IdUtils.createId();

    public int getId() {
        return id;
    }

    public MaxUIInstance() {
        this(null);
    }

    /**
     * With a null display the instance is built without a context or display, so getAndroidContext
     * and getDisplay return null until attachMaxUIDisplay is called.
     */
    public MaxUIInstance(MaxUIDisplay maxUIDisplay) {
        int sessionId = MaxPerformance.beginSession("createMaxUIInstanceBefore", "engine");
        mUIHandler = MaxThreadGroup.getUIHandler();
        mEngineHandler = MaxThreadGroup.attachEngineHandler();
        maxJavaScriptEngine = new MaxJavaScriptEngine();
        maxJavaScriptEngine.start((ctx, object) -> {
            JSObject config = ctx.createNewJSObject();
            config.setProperty("env", ConfigContext.get("runtimeEnv", String.class));
            object.setProperty("MAX_APP_CONFIG", config);
            // The local handle to config is released once it has been stored as MAX_APP_CONFIG on
            // the object passed to the callback.
            config.release();
            elementManager = new MaxElementManager(MaxUIInstance.this);
            // lifecycleContext is initialised further down, but Java runs all field initialisers
            // before the constructor body, so it is already non-null here.
            lifecycleContext.addObserver(LifecycleContext.Event.ON_DESTROY, (source, event) -> {
                onDestroy();
            });
        }, this, mEngineHandler, MaxAppTool.isAppDebug() || Boolean.TRUE.equals(ConfigContext.get("enableLog", Boolean.class)));
        MaxPerformance.endSession(sessionId);
        if (null == maxUIDisplay) return;
        attachMaxUIDisplay(maxUIDisplay);
    }

    public void attachMaxUIDisplay(MaxUIDisplay maxUIDisplay) {
        int sessionId = MaxPerformance.beginSession("attachMaxUIDisplay", "engine");
        mMaxUIDisplay = maxUIDisplay;
        mContext = mMaxUIDisplay.getContext();
        MaxPerformance.endSession(sessionId);
    }

    private void onDestroy() {
        maxJavaScriptEngine.release();
    }

    public LifecycleContext lifecycleContext = new LifecycleContext();

    public LifecycleContext getLifecycleContext() {
        return lifecycleContext;
    }

    public Object catchCallJSFunction(JSFunction jsFunction, Object... args) {
        return maxJavaScriptEngine.catchCallJSFunction(jsFunction, args);
    }

    public MaxHandler getUIHandler() {
        return mUIHandler;
    }

    /**
     * Requires setMaxPageBundle to have been called first, because a null bundle throws here.
     * onLoaded is passed as the callback argument of eval.
     */
    public void evalMjs() {
        String path = maxPageBundle.getIndexPath();
        maxJavaScriptEngine.eval(path, null, this::onLoaded);
    }

    public QuickJSContext getJSContext() {
        return maxJavaScriptEngine.getJSContext();
    }

    public MaxJavaScriptEngine getMaxJavaScriptEngine() {
        return maxJavaScriptEngine;
    }

    public Context getAndroidContext() {
        return mContext;
    }

    public MaxUIDisplay getDisplay() {
        return mMaxUIDisplay;
    }

    public MaxHandler getEngineHandler() {
        return maxJavaScriptEngine.getEngineHandler();
    }

    public MaxBaseWindow getMaxBaseWindow() {
        return maxBaseWindow;
    }

    public MaxUIInstance getInstanceContext() {
        return this;
    }

    public MaxPageBundle getMaxPageBundle() {
        return maxPageBundle;
    }

    public void setMaxPageBundle(MaxPageBundle maxPageBundle) {
        this.maxPageBundle = maxPageBundle;
    }

    public interface RenderCallback {

        void onLoaded();

        void onSuccess(final Component<? extends View> component);
    }

    /**
     * Display id 1 marks a sub screen. A display must be attached, since getDisplay() is
     * dereferenced; the factory's stub display reports id 0, so preloaded instances are never sub
     * screens.
     */
    public boolean isSubScreen() {
        return getDisplay().getDisplayId() == 1;
    }

    public boolean isAppWorker() {
        return getDisplay() instanceof MaxAppWorker;
    }

    public boolean isReleased() {
        return maxJavaScriptEngine.isReleased();
    }

    public MaxUIInstance getParentInstance() {
        return parent;
    }

    public void setParentInstance(MaxUIInstance parent) {
        this.parent = parent;
    }

    /**
     * The callback is stored before posting so that onLoaded and setRootComponent can reach it;
     * evaluation itself runs on the engine handler, not on the caller's thread.
     */
    public void render(final RenderCallback renderCallback) {
        mRenderCallback = renderCallback;
        getEngineHandler().post(this::evalMjs);
    }

    /**
     * Without a prior render() call, mRenderCallback is null and this does nothing;
     * setRootComponent behaves the same way.
     */
    public void onLoaded() {
        if (mRenderCallback != null) {
            mRenderCallback.onLoaded();
        }
    }

    public void setRootComponent(final Component<? extends View> component) {
        if (mRenderCallback != null) {
            mRenderCallback.onSuccess(component);
        }
    }
}
