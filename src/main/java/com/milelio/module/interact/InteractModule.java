/*
 * Gives script code loading dialogs and toasts, and keeps track of the dialogs that are showing so
 * they can all be closed together. createLoading builds a DialogController and a script object
 * whose show, hide and setOnDismissListener functions post their work to the UI handler, while
 * script callbacks are posted back to the engine handler. A dialog that is shown goes into the
 * shared dialogs list through addDialog, which in full-screen mode also hides the navigation bar
 * and hides the bars again whenever their visibility changes. Hiding or dismissing a dialog
 * removes it from the list. onModuleCreate registers a destroy observer that dismisses every
 * dialog in the list, and onDestroy removes that observer.
 */
package com.milelio.module.interact;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import com.blankj.utilcode.util.BarUtils;
import com.hjq.toast.ToastUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.LifecycleContext;
import com.milelio.core.MaxUIModule;
import com.milelio.core.config.ConfigContext;
import com.milelio.module.DialogController;
import com.milelio.module.JsCallFunctionBase;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 样式交互类方法集合
 */
public class InteractModule extends MaxUIModule {

    /**
     * Dialogs currently shown by this module. Entries are added only by addDialog, and they leave
     * through removeDialog or are cleared all at once by dismissAll.
     */
    public List<DialogController> dialogs = new ArrayList<>();

    /**
     * Kept in a field so that the exact instance passed to addObserver in onModuleCreate is also
     * the one handed to removeObserver in onDestroy.
     */
    public LifecycleContext.LifecycleObserver destroyObserver = this::dismissAll;

    /**
     * Runs on the ON_DESTROY event and ignores the event and params. The system UI listener is
     * detached before dismissing so onSystemUiChanged does not fire for a window that is closing.
     * The list is then emptied.
     */
    private void dismissAll(LifecycleContext.Event event, Object[] params) {
        for (DialogController dialogController : dialogs) {
            if (dialogController != null) {
                dialogController.dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                dialogController.dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    /**
     * Clears the visibility listener that addDialog may have set and drops the controller from the
     * list. The dialog itself is not dismissed here.
     */
    public void removeDialog(DialogController dialogController) {
        dialogController.dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        dialogs.remove(dialogController);
    }

    /**
     * Returns a script object with id, show, hide and setOnDismissListener. With a null option no
     * show or dismiss listener is set and the controller's own cancelable default stays.
     * createDialog runs last, after the listeners and the cancelable flag have been set on the
     * controller.
     */
    @MaxUIMethodAnnotation
    public Object createLoading(@MaxUIParamsAnnotation JSObject option) {
        final DialogController dialogController = new DialogController(getUIHandler());
        if (option != null) {
            JSFunction showListener = option.getJSFunction("showListener");
            JSFunction dismissListener = option.getJSFunction("dismissListener");
            Boolean isCancelable = option.getBoolean("isCancelable");
            // The script show callback runs on the engine handler and is skipped once the instance
            // is released.
            dialogController.setOnShowListener(dialogInterface -> getEngineHandler().post(() -> {
                if (showListener != null && !getInstanceContext().isReleased()) {
                    showListener.callVoid();
                }
            }));
            // The script callback is deferred to the engine handler and also checks isAlive, while
            // removal from the list happens right away in the dismiss callback itself.
            dialogController.setOnDismissListener(jsdialogInterface -> {
                getEngineHandler().post(() -> {
                    if (dismissListener != null && !getInstanceContext().isReleased() && dismissListener.isAlive()) {
                        dismissListener.callVoid();
                    }
                });
                InteractModule.this.removeDialog(dialogController);

            });
            // A missing isCancelable (null) counts as cancelable, so only an explicit false makes
            // the dialog non-cancelable.
            dialogController.setCancelable(isCancelable == null || isCancelable);
        }

        JSObject loading = getJSContext().createNewJSObject();
        // The id seen by script is the controller's hashCode().
        loading.setProperty("id", dialogController.hashCode());

        JsCallFunctionBase setOnDismissListener = new JsCallFunctionBase(dialogController) {

            @Override
            public Object catchCall(Object... args) {
                // Only a function as the first argument has an effect; any other value keeps the
                // current dismiss listener and still returns null.
                Object rawArg = args[0];
                // 自定义召回函数
                if (rawArg instanceof JSFunction) {
                    JSFunction jsFunction = (JSFunction) rawArg;
                    // This replaces the listener from option, so dismissListener no longer fires
                    // and the call runs on the engine thread.
                    dialogController.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                        getEngineHandler().post(() -> {
                            if (!getInstanceContext().isReleased() && jsFunction.isAlive()) {
                                // The callback result is not used, so a returned JSObject is
                                // released right away.
                                Object call = jsFunction.call();
                                if (call instanceof JSObject) {
                                    ((JSObject) call).release();
                                }
                            }
                        });
                        if (dialogController != null) {
                            removeDialog(dialogController);
                        }
                    });
                }
                return null;
            }
        };

        JsCallFunctionBase show = new JsCallFunctionBase(dialogController) {


            // Registration follows show, so any full-screen bar hiding in addDialog applies to a
            // dialog that is already on screen.
            private void showDialog(DialogController dialogController) {
                dialogController.dialog.show();
                addDialog(dialogController);
            }

            @Override
            public Object catchCall(Object... args) {
                // Posted to the UI handler, so a call arriving from the engine thread never
                // touches the dialog directly.
                getUIHandler().post(() -> showDialog(dialogController));
                return null;
            }
        };

        JsCallFunctionBase hide = new JsCallFunctionBase(dialogController) {
            // Removes the controller explicitly as well. If a dismiss listener also calls
            // removeDialog, the second ArrayList.remove finds nothing and changes nothing.
            private void dismissDialog(DialogController dialogController) {
                dialogController.dialog.dismiss();
                removeDialog(dialogController);
            }

            @Override
            public Object catchCall(Object... args) {
                getUIHandler().post(() -> dismissDialog(dialogController));
                return null;
            }
        };

        loading.setProperty("show", show);
        loading.setProperty("hide", hide);
        loading.setProperty("setOnDismissListener", setOnDismissListener);
        dialogController.createDialog(getAndroidContext());
        return loading;
    }


    @Override
    public void onDestroy() {
        // Calls super first and then unregisters the same destroyObserver instance that
        // onModuleCreate added.
        super.onDestroy();
        getInstanceContext().getLifecycleContext().removeObserver(LifecycleContext.Event.ON_DESTROY, destroyObserver);
    }

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
        getInstanceContext().getLifecycleContext().addObserver(LifecycleContext.Event.ON_DESTROY, destroyObserver);
    }

    /**
     * 显示toast
     */
    @MaxUIMethodAnnotation
    public void showToast(@MaxUIParamsAnnotation String message,
                          @MaxUIParamsAnnotation String duration) {

        // Once the instance is released no toast is shown and only an error is logged.
        if (getInstanceContext().isReleased()) {
            // 页面已销毁，不再显示toast
            MaxUILogger.e("page finished show toast fail !");
            return;
        }
        // 导航栏不可见时，底部偏移额外加上导航栏高度
        int priority = 0;
        if (getAndroidContext() instanceof Activity && !BarUtils.isNavBarVisible((Activity) getAndroidContext())) {
            priority = 16;
            priority += BarUtils.getNavBarHeight();
        } else {
            priority += 16;
        }
        ToastUtils.setGravity(Gravity.BOTTOM, 0, priority);
        // Only the exact string "long" selects a long toast. The check is case-sensitive, so
        // "LONG", null, an empty string or any other value gives a short toast.
        if (TextUtils.isEmpty(duration)) {
            ToastUtils.showShort(message);
        } else if (TextUtils.equals("long", duration)) {
            ToastUtils.showLong(message);
        } else {
            ToastUtils.showShort(message);
        }
    }

    /**
     * Full screen counts as on when the page flag is set or when the global config value is
     * exactly Boolean.TRUE. A null config value counts as off, and in that case the dialog is only
     * added to the list.
     */
    public void addDialog(DialogController dialogController) {
        // 新增dialog的时候，如果导航栏被设置成了隐藏,那么需要监听一下
        if (getInstanceContext().getMaxPageBundle().isPageFullScreenFlag()
                || Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))) {
            BarUtils.setNavBarVisibility(dialogController.dialog.getWindow(), false);
            dialogController.dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    visibility -> onSystemUiChanged(dialogController, visibility));
        }
        this.dialogs.add(dialogController);
    }

    /**
     * The visibility value is ignored. Both flags are checked again on every change, so once full
     * screen is turned off the bars are no longer hidden again.
     */
    private void onSystemUiChanged(DialogController dialogController, int visibility) {
        if (getInstanceContext().getMaxPageBundle().isPageFullScreenFlag()
                || Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))) {
            // 注意这边状态栏和导航栏都需要隐藏
            BarUtils.setStatusBarVisibility(dialogController.dialog.getWindow(), false);
            BarUtils.setNavBarVisibility(dialogController.dialog.getWindow(), false);
        }
    }
}
