/*
 * Hosts a nested single-page-app window inside a component. Pages render into a full-size
 * FrameLayout inside a flex container through addView and removeView. onViewCreated creates the
 * page stack, registers with the element manager, subscribes to six host lifecycle events and
 * calls reload. reload loads the instance bundle's child bundle as a new page and closes the page
 * that was on top. Lifecycle events go only to the stack's top page, and onDestroy removes the
 * same subscriptions before releasing the stack.
 */
package com.milelio.component.dsl.spa;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.milelio.core.Component;
import com.milelio.core.LifecycleContext;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.MaxPageStack;
import com.milelio.core.page.MaxSPAWindow;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

public class SubPage extends Component implements MaxSPAWindow, LifecycleContext.LifecycleObserver {
    /**
     * Created in onCreateView and null before it; every page view added through this window lands
     * here, and it is also reported as the root view.
     */
    public FrameLayout container;
    /**
     * Created in onViewCreated with this window as its host and released in onDestroy; its top
     * page is the one that receives forwarded events.
     */
    public MaxPageStack pageStack;

    @Override
    public void addView(View view) {
        container.addView(view);
    }

    @Override
    public void removeView(View view) {
        container.removeView(view);
    }

    @Override
    public int getDisplayID() {
        // Always reports display ID 0.
        return 0;
    }

    @Override
    public void closeWindow() {

    }

    @Override
    public Window getAndroidWindow() {
        // Delegates to the instance's base window, so sub-pages share its Android window.
        return getInstanceContext().getMaxBaseWindow().getAndroidWindow();
    }

    @Override
    public ViewGroup getRootView() {
        return container;
    }

    @Override
    public MaxBasePage getSPAPage() {
        // Whatever sits on top of the stack counts as the current page, so pushing or closing
        // pages changes where events go.
        return pageStack.getStackTopPage();
    }

    @Override
    public void on(LifecycleContext.Event event, Object... args) {
        // With an empty stack p is null and the event is dropped without error.
        MaxBasePage p = getSPAPage();
        if (p != null) {
            switch (event) {
                case ON_RESUME:
                    p.onResume();
                    break;
                case ON_PAUSE:
                    p.onPause();
                    break;
                case ON_CONFIGURATION_CHANGED: {
                    // args are positional and unchecked: the Configuration must come first or the
                    // cast throws.
                    p.onConfigurationChanged((Configuration) args[0]);
                    break;
                }
                case ON_BACK_PRESSED: {
                    p.onBackPressed();
                    break;
                }
                case ON_RESULT: {
                    // Expects two Integer codes followed by the Intent, in the order
                    // onActivityResult takes them; the casts unbox, so a null code throws.
                    p.onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
                    break;
                }
                case ON_REQUEST_PERMISSIONS_RESULT: {
                    // Expects an Integer code, the permissions array and the int results array, in
                    // that order.
                    p.onRequestPermissionsResult((Integer) args[0], (String[]) args[1], (int[]) args[2]);
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView() {
        FlexboxLayout spaPage = new FlexboxLayout(getAndroidContext(), getNode());
        YogaNode node = spaPage.getYogaNode();
        // Full width but a fixed height of 80 (100f * 4 / 5), laid out as a column from the
        // top-left.
        node.setWidthPercent(100);
        node.setHeight(100f * 4 / 5);
        node.setFlexDirection(YogaFlexDirection.COLUMN);
        node.setAlignItems(YogaAlign.FLEX_START);
        node.setJustifyContent(YogaJustify.FLEX_START);
        container = new FrameLayout(getAndroidContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        // The FrameLayout gets its own Yoga node sized 100% by 100% so it fills the outer flex
        // node once wrapped as a ViewNode.
        YogaNode yogaNode = WebNodeFactory.create();
        yogaNode.setWidthPercent(100);
        yogaNode.setHeightPercent(100);
        ViewNode viewNode = new ViewNode(container, yogaNode);
        spaPage.addViewNode(viewNode);
        return spaPage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MaxUIInstance context = getInstanceContext();
        // Removes the six subscriptions made in onViewCreated, so this window stops receiving
        // forwarded events.
        context.getLifecycleContext().removeObserver(LifecycleContext.Event.ON_PAUSE, SubPage.this);
        context.getLifecycleContext().removeObserver(LifecycleContext.Event.ON_RESUME, SubPage.this);
        context.getLifecycleContext().removeObserver(LifecycleContext.Event.ON_CONFIGURATION_CHANGED, SubPage.this);
        context.getLifecycleContext().removeObserver(LifecycleContext.Event.ON_RESULT, SubPage.this);
        context.getLifecycleContext().removeObserver(LifecycleContext.Event.ON_REQUEST_PERMISSIONS_RESULT, SubPage.this);
        context.getLifecycleContext().removeObserver(LifecycleContext.Event.ON_BACK_PRESSED, SubPage.this);
        context.elementManager.detachSubPage(SubPage.this);
        // Released last, after detaching and unsubscribing, so on() can no longer reach the stack
        // while it is torn down.
        pageStack.release();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The stack must exist before registration and reload, because on() and reload() both read
        // pageStack.
        pageStack = new MaxPageStack(this);
        MaxUIInstance context = getInstanceContext();
        context.elementManager.attachSubPage(SubPage.this);
        context.getLifecycleContext().addObserver(LifecycleContext.Event.ON_PAUSE, SubPage.this);
        context.getLifecycleContext().addObserver(LifecycleContext.Event.ON_RESUME, SubPage.this);
        context.getLifecycleContext().addObserver(LifecycleContext.Event.ON_CONFIGURATION_CHANGED, SubPage.this);
        context.getLifecycleContext().addObserver(LifecycleContext.Event.ON_RESULT, SubPage.this);
        context.getLifecycleContext().addObserver(LifecycleContext.Event.ON_REQUEST_PERMISSIONS_RESULT, SubPage.this);
        context.getLifecycleContext().addObserver(LifecycleContext.Event.ON_BACK_PRESSED, SubPage.this);

        reload();
    }

    @Override
    public void reload() {
        MaxUIInstance context = getInstanceContext();
        MaxPageBundle bundle = context.getMaxPageBundle();
        // Without a child bundle reload does nothing.
        if (bundle.getChild() != null) {
            // Captured before submitting, so the close task targets the page that was on top when
            // reload started, not the newly loaded one.
            MaxBasePage nowPage = pageStack.getStackTopPage();
            MaxPageBundle finalBundle = bundle.getChild();
            // The load task is queued before the close task, so the new page loads first and the
            // old one is closed after it.
            MaxPageService.submit(new Runnable() {
                @Override
                public void run() {
                    pageStack.load(finalBundle, getInstanceContext(), this);
                }
            });

            if (nowPage != null) {
                MaxPageService.submit(new Runnable() {
                    @Override
                    public void run() {
                        pageStack.closeSelf(nowPage.getID(), null);
                        MaxPageService.handlerNext(this);
                    }
                });
            }

        }
    }
}
