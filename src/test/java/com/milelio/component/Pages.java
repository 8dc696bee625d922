/*
 * Stands in as both the UI context and the display for components under test, so a test can build
 * components, put them on one FrameLayout root inside a Robolectric activity and lay them out at a
 * fixed 1080 by 1920 size. The constructor must run first: it sets up the utility layer and
 * density helper and gives the shared MaxUIInstance an element manager. A test then calls build
 * for each node, parents before children, then show on the root component, and idle whenever
 * queued work must settle. Dialog views and back interceptors go into plain public collections
 * that tests read directly.
 */
package com.milelio.component;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.Utils;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ComponentManager;
import com.milelio.core.MaxUIContext;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxElementManager;
import com.milelio.core.ui.MaxPropsParse;
import com.milelio.layout.MaxUIDensityHelper;
import com.whl.quickjs.wrapper.QuickJSContext;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import static org.robolectric.Shadows.shadowOf;

/**
 * A page display (id 0, 1080 x 1920) in a Robolectric activity, whose components are built the
 * way MaxElementManager.parseElement builds them; event functions record their calls.
 */
public class Pages implements MaxUIContext, MaxUIDisplay {
    /**
     * Built and taken through setup while the fields initialise, so the activity and root exist
     * before instance below is handed this object.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout root = new FrameLayout(activity);
    /**
     * Keyed by dialog tag and changed only by the dialog-container methods at the end, which also
     * add or remove the view on root.
     */
    public final Map<String, View> dialogs = new HashMap<>();
    public final List<MaxUIBackInterceptor> backInterceptors = new ArrayList<>();
    /**
     * Declared last among the fields because it receives this object, whose activity and root are
     * already set by then.
     */
    public final MaxUIInstance instance = new MaxUIInstance(this);

    static {
        // what the app's Max config gives the module loader before any page starts
        com.milelio.core.config.ConfigContext.addProvider(new com.sunmi.max.sdk.config.MaxByteCodeConfig());
    }

    /** An event function of the page: each call's arguments are kept. */
    public static class Event extends MaxFunction {
        /**
         * Each entry is the args array of one call, in call order; the Result passed to call is
         * never recorded or completed here.
         */
        public final List<Object[]> calls = new ArrayList<>();

        public Event() {
            // Both constructor arguments are null; the overriding call below never reads them.
            super(null, null);
        }

        @Override
        public void call(Result result, Object... args) {
            calls.add(args);
        }
    }

    public Pages() {
        // as Max and MaxUI do at the app's start: utils on the application, display 0 with a base
        // width of 480
        Utils.init(activity.getApplication());
        MaxUIDensityHelper.init();
        activity.setContentView(root);
        // the page's element manager, which the engine makes once its framework script has run
        if (instance.elementManager == null) {
            instance.elementManager = new MaxElementManager(instance);
        }
    }

    /**
     * Pairs alternating key and value arguments, e.g. map("width", 100, "height", 50) gives
     * {width=100, height=50}; keys must be strings, an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
     */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Builds one node: tag, props, styles and events (name to Event), as a child of parent. */
    @SuppressWarnings("unchecked")
    public <T extends Component<?>> T build(String tag, Map<String, Object> props, Map<String, Object> styles,
                                            Map<String, Object> events, ComponentLayout parent) {
        // ComponentManager supplies the component for the tag; handlers, events, type, parent and
        // context are set before initInJSThread, and props and styles before init, in the order
        // the element manager uses.
        Component component = ComponentManager.get(tag);
        component.setEngineHandler(instance.getEngineHandler());
        component.setUIHandler(instance.getUIHandler());
        component.setEventMap(events);
        component.setType(tag);
        component.setParent(parent);
        component.setMaxUIContext(this);
        component.initInJSThread();
        component.setProps(props);
        component.setStyles(styles);
        // The id joins tag and identity hash, e.g. "View-12345678", so two components with one tag
        // normally get different ids.
        component.setId(tag + "-" + System.identityHashCode(component));
        component.init();
        // Only components that report isNeedMount join the parent's children; the rest still hold
        // the parent reference set above.
        if (parent != null && component.isNeedMount()) {
            parent.add(component);
        }
        MaxPropsParse.initProps(component, props);
        MaxPropsParse.styles(component, styles);
        MaxPropsParse.events(component, events);
        // condition is always set to true here, whatever props holds.
        MaxPropsParse.prop(component, "condition", true);
        component.onViewCreated();
        // A root built with a null parent skips onComponentAdded; show finishes a root instead.
        if (parent != null) {
            component.onComponentAdded();
        }
        return (T) component;
    }

    /** Shows a root component on the page and lays it out at the page's size. */
    public void show(Component<?> rootComponent) {
        // Layouts get onChildAllAdded only here, so every child must be built before show is
        // called.
        if (rootComponent instanceof ComponentLayout) {
            ((ComponentLayout<?>) rootComponent).onChildAllAdded();
        }
        // The root view fills the FrameLayout; idle then drains queued work and lays everything
        // out at 1080 by 1920.
        root.addView(rootComponent.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
    }

    /**
     * Runs the main looper for half a second, then the UI task queue (DataStreamScheduler) the way
     * its drain loop does: that loop is posted once per process and a test's looper reset drops it.
     */
    public void idle() {
        // The first looper pass runs posted main-thread work, which can add tasks to the scheduler
        // queue read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            // runnableQueue is a static field read by reflection, hence field.get(null); if the
            // field is renamed, every idle call fails with an AssertionError.
            Field field = DataStreamScheduler.class.getDeclaredField("runnableQueue");
            field.setAccessible(true);
            Queue<Runnable> queue = (Queue<Runnable>) field.get(null);
            // Polls until empty, so tasks added by a running task are also run in this pass.
            for (Runnable task = queue.poll(); task != null; task = queue.poll()) {
                task.run();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A second looper pass runs what the drained tasks posted back to the main thread, before
        // the forced measure and layout at the display size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Override public QuickJSContext getJSContext() { return instance.getJSContext(); }
    @Override public Context getAndroidContext() { return activity; }
    @Override public MaxUIDisplay getDisplay() { return this; }
    @Override public MaxUIInstance getInstanceContext() { return instance; }
    /**
     * Display 0 with 1080 by 1920, the same numbers idle uses for measure and layout.
     */
    @Override public int getDisplayId() { return 0; }
    @Override public int getDisplayWidth() { return 1080; }
    @Override public int getDisplayHeight() { return 1920; }
    @Override public void setRootViewFocus() { }
    @Override public Context getContext() { return activity; }
    @Override public void addBackInterceptor(MaxUIBackInterceptor interceptor) { backInterceptors.add(interceptor); }
    @Override public void removeBackInterceptor(MaxUIBackInterceptor interceptor) { backInterceptors.remove(interceptor); }
    /**
     * Dialog views go straight onto root over the page and are measured with it on the next idle.
     */
    @Override public void addToDialogContainer(View view, String tag) { dialogs.put(tag, view); root.addView(view); }
    @Override public boolean hasDialogContainer(String tag) { return dialogs.containsKey(tag); }
    @Override public void removeFromDialogContainer(View view, String tag) { dialogs.remove(tag); root.removeView(view); }
}
