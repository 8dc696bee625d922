/*
 * Shows and removes the offline and suspend tip dialogs and a floating layout over the app's
 * activities. Each change is reported as a package-local broadcast that ShadUIManager's receiver
 * turns into callbacks. Most entry points go through post, so holderList, floatLayout and
 * showFloat change on the main thread. Dialogs are kept in holderList with their activity, so
 * onActivityDestroyed, fed by PageStack, can dismiss them. The float is a single layout that
 * attachFloat moves into the content view of each activity that resumes while showFloat is set.
 */
package com.milelio.shad.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class ShadUI {
    /**
     * Whether the float should be shown. It stays true while the layout is detached between
     * activities, so the next resumed activity picks it up.
     */
    private static boolean showFloat;
    /**
     * One layout shared across activities; it is null until the first show and again after
     * dismissFloat.
     */
    private static FloatLayout floatLayout;
    /**
     * Pairs a dialog with the activity it was shown in, so that activity's destruction can dismiss
     * it.
     */
    private static class Holder {
        Activity activity;
        Dialog dialog;
        public Holder(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }
    }
    private static final List<Holder> holderList = new ArrayList<>();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reused for each addView of the float.
     */
    private static ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Keeps the float layout as the topmost child of its root view.
    static ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> {
        // There is nothing to reorder while the layout is detached.
        if (floatLayout == null || floatLayout.getRootView() == null) {
            return;
        }
        ViewGroup rootView = floatLayout.getRootView();
        int childCount = rootView.getChildCount();
        int topPosition = childCount - 1;
        // Example: with three children and the float at index 1, 1 < 2, so it moves to index 2; at
        // index 2 nothing changes.
        if (rootView.indexOfChild(floatLayout) < topPosition) {
            rootView.bringChildToFront(floatLayout);
        }

    };

    public static void dismissSuspendTips() {
        post(() -> {
            // Matches are gathered and removed after the loop, because removing from an ArrayList
            // during a for-each over it throws ConcurrentModificationException.
            List<Holder> removeList = new ArrayList<>();
            for (Holder holder : holderList) {
                if (holder.dialog instanceof SuspendTipsDialog) {
                    holder.activity = null;
                    // SuspendTipsDialog.dismiss sends a suspendTipsDismiss broadcast for each
                    // dialog removed here.
                    holder.dialog.dismiss();
                    holder.dialog = null;
                    removeList.add(holder);
                }
            }
            holderList.removeAll(removeList);
        });
    }

    public static void showSuspendTips() {
        post(() -> {
            Activity activity = PageStack.getPageStack().topActivity;
            // There is at most one suspend dialog per activity, so a second call for the same top
            // activity does nothing.
            for (Holder holder : holderList) {
                if (holder.dialog instanceof SuspendTipsDialog && holder.activity == activity) {
                    return;
                }
            }
            if (activity == null) {
                Log.e("ShadUI", "show offline tips fail activity not found !");
                return;
            }
            SuspendTipsDialog dialog = new SuspendTipsDialog(activity);
            dialog.show();
            // The holder is added after show, and show runs onCreate, so the show broadcast has
            // already gone out.
            holderList.add(new Holder(activity, dialog));
        });
    }

    public static void dismissOfflineTips() {
        post(() -> {
            List<Holder> removeList = new ArrayList<>();
            for (Holder holder : holderList) {
                if (holder.dialog instanceof OfflineTipsDialog) {
                    holder.activity = null;
                    // OfflineTipsDialog.dismiss clears its callbacks, so this sends only
                    // offlineTipsDismiss and never a cancel or switch event.
                    holder.dialog.dismiss();
                    holder.dialog = null;
                    removeList.add(holder);
                }
            }
            holderList.removeAll(removeList);
        });
    }

    public static void showOfflineTips() {
        post(() -> {
            Activity activity = PageStack.getPageStack().topActivity;
            for (Holder holder : holderList) {
                if (holder.dialog instanceof OfflineTipsDialog && holder.activity == activity) {
                    return;
                }
            }
            if (activity == null) {
                Log.e("ShadUI", "show offline tips fail activity not found !");
                return;
            }
            OfflineTipsDialog dialog = new OfflineTipsDialog(activity);
            Holder holder = new Holder(activity, dialog);
            // Both callbacks unregister the holder themselves, because after a click the dialog
            // dismisses itself outside dismissOfflineTips.
            dialog.setOnSwitch(() -> {
                holder.activity = null;
                holder.dialog = null;
                holderList.remove(holder);
                // This is sent before the dialog's own dismiss, so receivers get offlineTipsSwitch
                // and then offlineTipsDismiss.
                onSwitch();
            });
            dialog.setOnCancel(() -> {
                holder.activity = null;
                holder.dialog = null;
                holderList.remove(holder);
                onCancel();
            });
            dialog.show();
            holderList.add(holder);
        });
    }

    public static void dismissFloat() {
        post(() -> {
            // It only acts once per show; a repeat call returns at once.
            if (!showFloat) {
                return;
            }
            showFloat = false;
            if (floatLayout != null) {
                ViewGroup group = floatLayout.getRootView();
                if (group != null) {
                    group.removeView(floatLayout);
                }
                // The layout is released and its listener removed before it is dropped, so the
                // next showFloat builds a new layout and registers the listener again.
                floatLayout.setRootView(null);
                floatLayout.onRelease();
                floatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                floatLayout = null;
                // New params for the next attach, WRAP_CONTENT on both axes.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                onDismissFloat();
            }
        });
    }

    public static void showFloat(Context context, boolean loading) {
        post(() -> {
            // Only the first call after a dismiss attaches the layout.
            if (!showFloat) {
                showFloat = true;
                // The first show attaches to the top activity, or with none yet to the next one
                // resumed; later calls only switch between the loading and cloud states.
                showFloat(PageStack.getPageStack().topActivity, context);
            }
            // This runs even when no activity was found, on a layout that exists but is not yet
            // attached.
            if (loading) {
                floatLayout.showLoading();
            } else {
                floatLayout.showCloud();
            }
        });
    }

    private static void showFloat(Activity activity, Context context) {
        if (floatLayout == null) {
            // The layout is built with the given context; on the resume path that is the
            // application context.
            floatLayout = new FloatLayout(context);
            floatLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        // The layout still exists and showFloat stays true, so onActivityResumed attaches it
        // later.
        if (activity == null) {
            Log.e("ShadUI", "show float fail activity not found !");
            return;
        }
        attachFloat((ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT));
    }

    private static void attachFloat(ViewGroup content) {
        ViewGroup rootView = floatLayout.getRootView();
        if (rootView == content) {
            Log.e("ShadUI", "Float showing !");
            return;
        } else if (rootView != null) {
            Log.e("ShadUI", "Float move !");
            floatLayout.setRootView(null);
            rootView.removeView(floatLayout);
        }
        floatLayout.setRootView(content);
        content.addView(floatLayout, layoutParams);
    }

    /**
     * Moves the float into the resumed activity whenever showFloat is set; attachFloat does
     * nothing when it is already there.
     */
    public static void onActivityResumed(Activity activity) {
        post(() -> {
            if (showFloat) {
                showFloat(activity, activity.getApplicationContext());
            }
        });
    }

    public static void post(Runnable r) {
        // On the main thread it runs inline, so changes take effect before the call returns; from
        // other threads it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        post(() -> {
            if (showFloat) {
                if (floatLayout != null) {
                    ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
                    ViewGroup rootView = floatLayout.getRootView();
                    // It only detaches when the float sits in this activity's content; a float
                    // already moved to another activity is left alone.
                    if (content == rootView) {
                        floatLayout.setRootView(null);
                        content.removeView(floatLayout);
                    }
                }
            }
            // Dismisses and drops every held dialog of either kind whose activity is the destroyed
            // one.
            List<Holder> removeList = new ArrayList<>();
            for (Holder holder : holderList) {
                if (holder.activity == activity) {
                    holder.activity = null;
                    holder.dialog.dismiss();
                    holder.dialog = null;
                    removeList.add(holder);
                }
            }
            holderList.removeAll(removeList);
        });
    }

    public static void showMessage(String msg) {
        // This is not posted, so it runs on the caller's thread, and it does nothing before the
        // first showFloat or after dismissFloat.
        if (floatLayout != null) {
            floatLayout.showMessage(msg);
        }
    }

    public static void onShowSuspendTipsDialog() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "suspendTipsShow");
        InitializationShadUI.application.sendBroadcast(intent);
    }

    public static void onDismissSuspendTipsDialog() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "suspendTipsDismiss");
        InitializationShadUI.application.sendBroadcast(intent);

    }

    public static void onShowOfflineTipsDialog() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "offlineTipsShow");
        InitializationShadUI.application.sendBroadcast(intent);
    }

    public static void onDismissOfflineTipsDialog() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "offlineTipsDismiss");
        InitializationShadUI.application.sendBroadcast(intent);
    }

    public static void onShowFloat() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "floatButtonShow");
        InitializationShadUI.application.sendBroadcast(intent);
    }

    private static void onDismissFloat() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "floatButtonDismiss");
        InitializationShadUI.application.sendBroadcast(intent);
    }

    private static void onSwitch() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "offlineTipsSwitch");
        InitializationShadUI.application.sendBroadcast(intent);
    }

    private static void onCancel() {
        Intent intent = new Intent();
        intent.setAction("shad://" + InitializationShadUI.application.getPackageName() + "/ui/sub");
        intent.setPackage(InitializationShadUI.application.getPackageName());
        intent.putExtra("type", "offlineTipsCancel");
        InitializationShadUI.application.sendBroadcast(intent);
    }

    public static void hideFloatButtonLoading() {
        // Switches to the cloud state without touching showFloat, and does nothing when no layout
        // exists.
        post(new Runnable() {
            @Override
            public void run() {
                if (floatLayout != null) {
                    floatLayout.showCloud();
                }
            }
        });
    }
}
