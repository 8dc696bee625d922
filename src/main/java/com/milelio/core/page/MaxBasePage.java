/*
 * Backs one page shown in a host window. It owns two full-screen roots, a content container and a
 * dialog layer over it, and forwards lifecycle, result, permission, configuration, key and back
 * events to the attached MaxUIInstance. setMaxUIInstance must be called before any method that
 * uses the instance, or those calls throw NullPointerException. The page also hides the soft
 * keyboard when a touch starts outside the focused EditText, and it keeps back interceptors that
 * can swallow a back press. When component-tree collection is enabled, a debug touch mode tints a
 * tapped view and reports its tag when a tinted view is tapped again.
 */
package com.milelio.core.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.KeyboardUtils;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.core.Component;
import com.milelio.core.LifecycleContext;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.config.ConfigContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MaxBasePage implements MaxUIDisplay {
    /**
     * setBackInterceptors replaces this whole list, and passing null turns interception off until
     * addBackInterceptor creates a new list.
     */
    private LinkedList<MaxUIBackInterceptor> backInterceptors;
    private ViewGroup contentView;
    /**
     * Overlay for views shown through the dialog methods; getRootView returns it second.
     */
    private FrameLayout dialogContentView;
    private Context context;
    private int displayID;
    private MaxBaseWindow maxBaseWindow;
    private MaxUIInstance maxUIInstance;
    private MaxPageStack stack;

    private OnViewSelectedListener onViewSelectedListener;

    /**
     * Views given the red debug tint, kept so that setDebugMode(false) can remove their
     * foreground.
     */
    private List<View> debugSelectedView = new ArrayList<>();

    /**
     * Created on first request with the value 0.
     */
    private MutableLiveData<Integer> keyboardOffsetObserver;

    /**
     * Maps a tag to the view added under it, and hasDialogContainer checks only this map. Adding
     * under a tag already in use replaces the mapping but leaves the earlier view in the layer.
     */
    private final Map<String, View> dialogViews = new HashMap<>();

    public MaxBasePage(Context androidContext, int displayID, MaxBaseWindow maxBaseWindow, MaxPageStack stack) {
        this.context = androidContext;
        this.displayID = displayID;
        this.maxBaseWindow = maxBaseWindow;
        this.stack = stack;
        // The roots are built here, so getRootView and the dialog methods work before an instance
        // is attached.
        initRootView();
    }

    /**
     * Depth-first hit test using screen coordinates. It returns the first child, in index order,
     * whose subtree holds the point, and descends as deep as it can. A group that holds the point
     * while none of its children do is returned itself. If the point is outside, it returns null.
     */
    private View findViewByLocation(View view, int x, int y) {
        if (!(view instanceof ViewGroup)) {
            if (isTouchPointInView(view, x, y)) {
                return view;
            }
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        if (isTouchPointInView(viewGroup, x, y)) {
            int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewGroup.getChildAt(index);
                View t = findViewByLocation(child, x, y);
                if (t != null) {
                    return t;
                }
            }
            return view;
        } else {
            return null;
        }
    }

    /**
     * Inclusive bounds from the screen location plus the measured size: a 100x50 view at (10,20)
     * accepts x 10..110 and y 20..70.
     */
    private boolean isTouchPointInView(View child, int x, int y) {
        int location[] = new int[2];
        child.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + child.getMeasuredWidth();
        int bottom = top + child.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    private void initRootView() {
        contentView = createContentView();
        dialogContentView = new FrameLayout(context);
        dialogContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns true only when the focused view is an EditText and the raw touch lies strictly
     * outside its on-screen bounds. A null or non-EditText focus gives false, so the keyboard is
     * left alone.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            boolean isInEt = event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom;
            //保留点击EditText的事件
            return !isInEt;
        }
        return false;
    }

    public ViewGroup createContentView() {
        // With component-tree collection on, the root is a RootContainer so debug mode can be
        // toggled on it; otherwise it is a plain FrameLayout.
        FrameLayout root = MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable() ? new RootContainer(context) : new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Children may draw outside the root's bounds.
        root.setClipChildren(false);

        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()) {
            root.setOnTouchListener(new View.OnTouchListener() {
                public long time = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches are consumed only while the RootContainer is in debug mode.
                    // Otherwise it returns false and normal touch handling goes on.
                    if (root instanceof RootContainer && ((RootContainer) root).isDebugMode()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                time = System.currentTimeMillis();
                                // Consuming ACTION_DOWN is what lets this listener receive the
                                // matching ACTION_UP.
                                return true;
                            case MotionEvent.ACTION_UP:
                                View view = findViewByLocation(root, (int) event.getX(), (int) event.getY());
                                // setForeground needs API 23. A view without a foreground is
                                // tinted and recorded on first tap. Any view that already has a
                                // foreground, from this tint or not, has its tag cast to String
                                // and reported instead.
                                if (view != null && Build.VERSION.SDK_INT >= 23) {
                                    if (view.getForeground() == null) {
                                        view.setForeground(new ColorDrawable(Color.parseColor("#60FF0000")));
                                        debugSelectedView.add(view);
                                    } else {
                                        if (onViewSelectedListener != null) {
                                            onViewSelectedListener.onSelect((String) view.getTag());
                                        }
                                    }
                                }
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        return root;
    }

    public void dialogDismiss(View view) {
        dialogContentView.removeView(view);
    }

    public void dialogShow(View view) {
        dialogContentView.addView(view);
    }

    /**
     * Returns true only when the attached instance consumed the event.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (maxUIInstance.onDispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Inspects only ACTION_DOWN and always returns false, so the event still goes through normal
     * dispatch. Focus moves to the content root so the EditText no longer holds it when the
     * keyboard is hidden.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Window androidWindow = maxBaseWindow.getAndroidWindow();
            View v = androidWindow.getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                contentView.setFocusableInTouchMode(true);
                contentView.setFocusable(true);
                contentView.requestFocus();
                KeyboardUtils.hideSoftInput(androidWindow);
            }
        }
        return false;
    }

    public Context getAndroidContext() {
        return this.context;
    }

    public int getDisplayID() {
        return this.displayID;
    }

    /**
     * The attached instance's id, separate from displayID.
     */
    public int getID() {
        return maxUIInstance.getId();
    }

    public LiveData<Integer> getKeyBoardOffsetObserver() {
        if (this.keyboardOffsetObserver == null) {
            this.keyboardOffsetObserver = new MutableLiveData<Integer>(0);
        }
        return this.keyboardOffsetObserver;
    }

    public MaxUIInstance getMaxUIInstance() {
        return maxUIInstance;
    }

    /**
     * Returns a new array on each call, with the content root first and the dialog layer second.
     */
    public ViewGroup[] getRootView() {
        return new ViewGroup[]{contentView, dialogContentView};
    }

    /**
     * Full screen if the page bundle sets its flag, or if the global config value is Boolean.TRUE;
     * a missing or null value counts as false.
     */
    public boolean isFullScreen() {
        return maxUIInstance.getMaxPageBundle().isPageFullScreenFlag() || Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_RESULT, false, requestCode, resultCode, data);
    }

    /**
     * Interceptors are asked in list order, and the first one that returns true ends the press
     * with no lifecycle event. Otherwise ON_BACK_PRESSED is sent and false is returned, leaving
     * the press to the caller.
     */
    public boolean onBackPressed() {
        if (backInterceptors != null && !backInterceptors.isEmpty()) {
            for (MaxUIBackInterceptor itor : backInterceptors) {
                if (itor.onBackInterceptor()) {
                    return true;
                }
            }
        }
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_BACK_PRESSED, false);
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_CONFIGURATION_CHANGED, false, newConfig);
    }

    public void onCreate() {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_CREATE, true);
    }

    public void onDestroy() {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_DESTROY, true);
    }

    public void onPause() {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_PAUSE, true);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_REQUEST_PERMISSIONS_RESULT, false, requestCode, permissions, grantResults);
    }

    public void onRestart() {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_RESTART, false);
    }

    public void onResume() {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_RESUME, true);
    }

    public void onStart() {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_START, true);
    }

    public void onStop() {
        maxUIInstance.getLifecycleContext().handleEvent(LifecycleContext.Event.ON_STOP, true);
    }

    /**
     * Shifts both roots by the same y; for example, -300 lifts the content and the dialogs
     * together by 300 px.
     */
    public void pageYOffset(int offset) {
        for (ViewGroup rootView : getRootView()) {
            rootView.setY(offset);
        }
    }

    public void setBackInterceptors(LinkedList<MaxUIBackInterceptor> backInterceptors) {
        this.backInterceptors = backInterceptors;
    }

    /**
     * Appends to the existing children rather than replacing them.
     */
    public void setContentView(Component<? extends View> view) {
        contentView.addView(view.getView());
    }

    /**
     * Has an effect only when the root is a RootContainer. Turning it on dims the whole root.
     * Turning it off removes the dim and every recorded tint, then forgets the recorded views.
     */
    @Deprecated
    public void setDebugMode(boolean debug) {
        if (contentView instanceof RootContainer) {
            ((RootContainer) contentView).setDebugMode(debug);
            if (debug) {
                if (Build.VERSION.SDK_INT >= 23) {
                    contentView.setForeground(new ColorDrawable(Color.parseColor("#50000000")));
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    contentView.setForeground(null);
                }
                for (View view : debugSelectedView) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        view.setForeground(null);
                    }
                }
                debugSelectedView.clear();
            }
        }
    }

    public void setMaxUIInstance(MaxUIInstance maxUIInstance) {
        this.maxUIInstance = maxUIInstance;
    }

    public void setOnViewSelectedListener(OnViewSelectedListener onViewSelectedListener) {
        this.onViewSelectedListener = onViewSelectedListener;
    }

    /**
     * Uses the same focus steps as dispatchTouchEvent, without hiding the keyboard.
     */
    public void setRootViewFocus() {
        contentView.setFocusableInTouchMode(true);
        contentView.setFocusable(true);
        contentView.requestFocus();
    }

    @Override
    public int getDisplayId() {
        return displayID;
    }

    /**
     * Width of the whole display from the context's resources, not the page's own size.
     */
    @Override
    public int getDisplayWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getDisplayHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * The newest interceptor is asked first.
     */
    @Override
    public void addBackInterceptor(MaxUIBackInterceptor interceptor) {
        if (backInterceptors == null) {
            backInterceptors = new LinkedList<>();
        }
        backInterceptors.addFirst(interceptor);
    }

    /**
     * Removes the first equal entry; it does nothing before any interceptor list exists.
     */
    @Override
    public void removeBackInterceptor(MaxUIBackInterceptor interceptor) {
        if (backInterceptors != null) {
            backInterceptors.remove(interceptor);
        }
    }

    /**
     * The view is added to the layer even if the tag is already mapped.
     */
    @Override
    public void addToDialogContainer(View view, String tag) {
        dialogViews.put(tag, view);
        dialogShow(view);
    }

    @Override
    public boolean hasDialogContainer(String tag) {
        return dialogViews.containsKey(tag);
    }

    /**
     * The mapping and the view are removed independently of each other, so a mismatched tag and
     * view leave one of them behind.
     */
    @Override
    public void removeFromDialogContainer(View view, String tag) {
        dialogViews.remove(tag);
        dialogDismiss(view);
    }

    /**
     * Receives the tag of a tapped debug view that already has a foreground.
     */
    public interface OnViewSelectedListener {
        void onSelect(String id);
    }

}
