/*
 * Provides a side drawer shown as an overlay. The component's own view has zero size, while a
 * full-screen dimmed background holding a 300-wide panel is added to the display's dialog
 * container on open. Children added to the drawer go into that panel. open and close run through
 * DataStreamScheduler.handler and slide the panel along X from the side chosen by gravity while
 * fading it, registering and then removing a back interceptor. opened is set true at once on open
 * but is cleared only after the close animation ends, which also writes "open" false through
 * two-way binding and may notify stateListener.
 */
package com.milelio.component.drawer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.DrawerPropsParser;
import com.milelio.component.ToggleListener;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

public class MaxUIDrawerLayout extends ComponentLayout<FlexboxLayout> implements MaxUIBackInterceptor {

    public static final Interpolator animInterpolator = new AccelerateInterpolator();
    public MaxUIFlexbox background;
    public MaxUIFlexbox drawerPanel;
    public boolean opened = false;

    public Integer gravity;
    public Boolean autoClose = null;

    public ToggleListener stateListener;

    /**
     * The component id doubles as the key under which background is added to and removed from the
     * dialog container.
     */
    public static String getDialogId(MaxUIDrawerLayout layout) {
        return layout.id;
    }

    /**
     * Only sets the flag, with no animation and no change to the display, and returns the value
     * passed in.
     */
    public static boolean setOpened(MaxUIDrawerLayout layout, boolean opened) {
        layout.opened = opened;
        return opened;
    }

    @Override
    public void add(Component<? extends View> component, int index) {
        // The child is recorded by this layout and its view is also placed in the panel, which is
        // what appears on screen.
        super.add(component, index);
        drawerPanel.add(component, index);
    }

    @Override
    public FlexboxLayout onCreateView() {
        background = new MaxUIFlexbox(getMaxUIContext());
        background.setParent(this);
        background.getNode().setFlexDirection(YogaFlexDirection.ROW);
        background.getNode().setAlignItems(YogaAlign.FLEX_START);
        background.getNode().setJustifyContent(YogaJustify.FLEX_START);
        background.setWidthPercent(100);
        background.setHeightPercent(100);

        background.setId(getId() + "-Background");
        background.setBackgroundColor("#63000000");
        background.setOverflowHidden(false);

        // Must run after background exists, since it installs the tap-to-close listener on it;
        // tapping the dimmed area closes with state notification.
        setClickToClose(true);

        drawerPanel = new MaxUIFlexbox(getMaxUIContext());
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Fixed 300 width and full height; alpha starts at 0 so the panel stays invisible until
        // open fades it in.
        drawerPanel.setWidth(300);
        drawerPanel.setHeightPercent(100);
        drawerPanel.getView().setLayoutParams(panelParams);
        drawerPanel.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        drawerPanel.getView().setAlpha(0f);
        // Makes the panel consume taps, so a tap inside it does not reach background's close
        // listener.
        drawerPanel.setOnClickListener(v -> {
            // do nothing, blocked click event
        });
        background.add(drawerPanel);

        FlexboxLayout view = new FlexboxLayout(getAndroidContext(), getNode());
        // Zero size keeps the inline placeholder from taking space in the page layout.
        getNode().setWidth(0);
        getNode().setHeight(0);
        return view;
    }

    /**
     * Any non-Boolean value, null included, counts as true and enables tap-to-close.
     */
    public void setClickToClose(Object bool) {
        boolean clickToClose = true;
        if (bool instanceof Boolean) {
            clickToClose = (Boolean) bool;
        }
        if (clickToClose) {
            background.setOnClickListener(view -> close(true));
        } else {
            background.setOnClickListener(null);
        }
    }

    public final void open() {
        if (opened) {
            return;
        }
        // Set before the deferred work runs, so a second open call in the meantime returns early.
        opened = true;
        DataStreamScheduler.handler(() -> {
            // With no display the open is undone; if a container under this id already exists,
            // nothing is added and opened stays true.
            if (getDisplay() == null || getDisplay().hasDialogContainer(getDialogId(this))) {
                if (getDisplay() == null) {
                    opened = false;
                }
                return;
            }
            MaxUILogger.d("DrawerLayout set open === " + getId());
            getDisplay().addToDialogContainer(background.getView(), getDialogId(this));
            getDisplay().addBackInterceptor(this);
            background.setVisibility("visible");
            ObjectAnimator panelAnim;
            // Gravity 0x03 starts the panel one panel-width to the left, and any other value one
            // width to the right; a panel 300 px wide slides from -300 (or 300) to 0.
            if (gravity == 0x03) {
                panelAnim = ObjectAnimator.ofFloat(drawerPanel.getView(), "translationX", -drawerPanel.getView().getWidth(), 0f);
            } else {
                panelAnim = ObjectAnimator.ofFloat(drawerPanel.getView(), "translationX", drawerPanel.getView().getWidth(), 0f);
            }
            ObjectAnimator panelAlphaAnim = ObjectAnimator.ofFloat(drawerPanel.getView(), "alpha", 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(panelAnim, panelAlphaAnim);
            set.setDuration(200);
            set.setInterpolator(animInterpolator);
            set.start();
        });
    }

    public Runnable autoCloseTask;

    /**
     * Does nothing until both autoClose and gravity are set. The task is created once and reads
     * autoClose when it runs, so repeated calls within 200 ms act once, on the latest value.
     */
    public final void scheduleAutoClose() {
        if (autoClose == null || gravity == null) {
            return;
        }
        if (autoCloseTask == null) {
            autoCloseTask = () -> {
                // true opens the drawer; false closes it without notifying stateListener.
                if (autoClose) {
                    open();
                } else {
                    close(false);
                }
            };
        }
        ThreadUtils.getMainHandler().removeCallbacks(autoCloseTask);
        ThreadUtils.getMainHandler().postDelayed(autoCloseTask, 200);
    }

    @Override
    public boolean onBackInterceptor() {
        // The back press is consumed only while opened, and that close does notify stateListener.
        if (opened) {
            close(true);
            return true;
        }
        return false;
    }

    public final void close(boolean callStateChange) {
        // opened stays true until the slide-out animation ends, so this guard passes for the whole
        // animation.
        if (!opened) {
            return;
        }
        DataStreamScheduler.handler(() -> {
            ObjectAnimator panelAnim;
            if (gravity == 0x03) {
                panelAnim = ObjectAnimator.ofFloat(drawerPanel.getView(), "translationX", 0f, -drawerPanel.getView().getWidth());
            } else {
                panelAnim = ObjectAnimator.ofFloat(drawerPanel.getView(), "translationX", 0f, drawerPanel.getView().getWidth());
            }
            ObjectAnimator panelAlphaAnim = ObjectAnimator.ofFloat(drawerPanel.getView(), "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(panelAnim, panelAlphaAnim);
            set.setDuration(200);
            set.setInterpolator(animInterpolator);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Teardown waits for the animation to end so the panel remains visible while
                    // it slides out.
                    background.setVisibility("gone");
                    if (getDisplay() != null) {
                        getDisplay().removeFromDialogContainer(background.getView(), getDialogId(MaxUIDrawerLayout.this));
                        getDisplay().removeBackInterceptor(MaxUIDrawerLayout.this);
                    }
                    opened = false;
                    // Pushes the closed state back to data bound to the "open" property.
                    twoWayBindingDataChange("open", false, 0);
                    // Auto-close passes false here, so only user-driven closes reach the listener.
                    if (callStateChange && stateListener != null) {
                        stateListener.onToggle(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        });
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return DrawerPropsParser.class;
    }
}
