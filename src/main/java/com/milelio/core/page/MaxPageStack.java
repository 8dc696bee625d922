/*
 * Keeps one window's pages in order and drives their lifecycle around each change. load pushes a
 * page, either taken from the router-keyed cache or newly created and rendered on the engine
 * thread, then pauses, stops and hides the page below. closeSelf removes a page, parks it in the
 * cache or destroys it, brings the new top back and hands on any result. release tears everything
 * down from the top. The pages list alone sets the order, and root views are added to and removed
 * from the window in step with it.
 */
package com.milelio.core.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.milelio.core.Component;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIInstanceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The pages of one window, last on top. A page gets its own MaxUIInstance (a warmed-up one when
 * the pool has it), renders its bundle's index module and shows the rendered root. Only the top
 * page is visible. A closed keep-alive page is kept in the cache by router and shown again by the
 * next load of that router; a result passed on close reaches the page whose id the closed page's
 * bundle names as its receiver.
 */
public class MaxPageStack {
    /**
     * Request and result code of a result delivered to the opening page (see NavigationModule).
     */
    public static final int RESULT_CODE = -10098;

    /**
     * Keyed by the router's string form and static, so it is shared by every stack in the process;
     * load removes the entry it reuses, so one parked page is never taken by two loads.
     */
    private static final Map<String, MaxBasePage> CACHE = new HashMap<>();

    private final MaxBaseWindow window;
    /**
     * Bottom to top; the last element is the running, visible page.
     */
    private final LinkedList<MaxBasePage> pages = new LinkedList<>();

    public MaxPageStack(MaxBaseWindow window) {
        this.window = window;
    }

    public static Map<String, MaxBasePage> getCache() {
        return CACHE;
    }

    /**
     * A copy, so a caller can iterate while the stack changes.
     */
    public List<MaxBasePage> getPages() {
        return new ArrayList<>(pages);
    }

    /**
     * Null when the stack is empty.
     */
    public MaxBasePage getStackTopPage() {
        return pages.peekLast();
    }

    /**
     * The page below is read before the push, so it can be paused and hidden once the new page is
     * on the window. A cached page gets its lifecycle restarted here, while a new page starts
     * itself only when its render succeeds. task goes to MaxPageService.handlerNext after the push
     * in both cases.
     */
    public void load(MaxPageBundle bundle, MaxUIInstance parentInstance, Runnable task) {
        MaxBasePage below = getStackTopPage();
        String router = bundle.getRouter() == null ? null : bundle.getRouter().toString();
        // With no router nothing is looked up, so such a page is always created anew.
        MaxBasePage page = router == null ? null : CACHE.remove(router);
        boolean cached = page != null;
        if (cached) {
            // The cached page keeps its instance and rendered tree; only its bundle is updated
            // from the new one.
            page.getMaxUIInstance().getMaxPageBundle().update(bundle);
            // A page parked while it was covered is still invisible, so it is shown before it is
            // attached.
            setVisible(page, true);
        } else {
            page = create(bundle, parentInstance);
        }
        attach(page);
        pages.add(page);
        // The old top is paused, stopped and hidden only after the new page is on the window.
        if (below != null) {
            below.onPause();
            below.onStop();
            setVisible(below, false);
        }
        // A new page gets start and resume from its render callback instead.
        if (cached) {
            page.onStart();
            page.onResume();
        }
        MaxPageService.handlerNext(task);
    }

    private MaxBasePage create(MaxPageBundle bundle, MaxUIInstance parentInstance) {
        MaxBasePage page = new MaxBasePage(window.getAndroidContext(), window.getDisplayID(), window, this);
        // A warmed-up instance is used when the pool has one; in either case the next one is
        // warmed for a later page.
        MaxUIInstance instance = MaxUIInstanceFactory.getPreloadMaxUIInstance();
        if (instance == null) {
            instance = new MaxUIInstance();
        }
        MaxUIInstanceFactory.createPreLoadMaxUIInstance();
        instance.attachMaxUIDisplay(page);
        instance.setMaxPageBundle(bundle);
        instance.setMaxBaseWindow(window);
        instance.setParentInstance(parentInstance);
        page.setMaxUIInstance(instance);
        // The modules observe the lifecycle from the engine thread once the engine has started:
        // create is handed on there, so it reaches the modules before the script; start and resume
        // follow once the script has handed its root, so the page's onShow runs after its onReady.
        instance.getEngineHandler().post(() -> {
            page.onCreate();
            page.getMaxUIInstance().render(new MaxUIInstance.RenderCallback() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onSuccess(Component<? extends View> component) {
                    // Only a successful render shows content and starts the page; onLoaded does
                    // nothing here.
                    page.setContentView(component);
                    page.onStart();
                    page.onResume();
                }
            });
        });
        // Returned at once; the render runs later on the engine thread.
        return page;
    }

    /**
     * @return false when no page of this stack has the id
     */
    public boolean closeSelf(int pageId, Bundle result) {
        // If several pages share the id, the loop keeps the last match, the one nearest the top.
        MaxBasePage page = null;
        for (MaxBasePage p : pages) {
            if (p.getID() == pageId) {
                page = p;
            }
        }
        if (page == null) {
            return false;
        }
        // Checked before removal; only the top page is running, so only it gets pause and stop.
        boolean top = page == getStackTopPage();
        pages.remove(page);
        if (top) {
            page.onPause();
            page.onStop();
        }
        // The root views leave the window whether the page is cached or destroyed.
        detach(page);
        MaxPageBundle bundle = page.getMaxUIInstance().getMaxPageBundle();
        // A keep-alive page without a router could not be found again, so it is destroyed like any
        // other.
        if (bundle.isKeepAlive() && bundle.getRouter() != null) {
            CACHE.put(bundle.getRouter().toString(), page);
        } else {
            page.onDestroy();
        }
        MaxBasePage next = getStackTopPage();
        // Closing a page beneath the top changes nothing visible.
        if (top && next != null) {
            setVisible(next, true);
            // onRestart comes first, since this page was stopped when the closed page covered it.
            next.onRestart();
            next.onStart();
            next.onResume();
        }
        // 0 means no receiver. The search runs after the removal, so a page never receives its own
        // result, and a null result gives a null Intent.
        if (bundle.getReceiveID() != 0) {
            for (MaxBasePage receiver : pages) {
                if (receiver.getID() == bundle.getReceiveID()) {
                    Intent data = result == null ? null : new Intent().putExtras(result);
                    // RESULT_CODE is passed as both the request code and the result code.
                    receiver.onActivityResult(RESULT_CODE, RESULT_CODE, data);
                }
            }
        }
        return true;
    }

    /**
     * Pops from the top. Every page gets pause, stop, detach and destroy, even pages already
     * stopped, and the cache is left as it is.
     */
    public void release() {
        while (!pages.isEmpty()) {
            MaxBasePage page = pages.removeLast();
            page.onPause();
            page.onStop();
            detach(page);
            page.onDestroy();
        }
    }

    private void attach(MaxBasePage page) {
        // A page can have several root views; each one is added to the window in turn.
        for (ViewGroup view : page.getRootView()) {
            window.addView(view);
        }
    }

    private void detach(MaxBasePage page) {
        for (ViewGroup view : page.getRootView()) {
            window.removeView(view);
        }
    }

    /**
     * INVISIBLE, not GONE, so a hidden page keeps its layout in the window.
     */
    private static void setVisible(MaxBasePage page, boolean visible) {
        for (ViewGroup view : page.getRootView()) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
