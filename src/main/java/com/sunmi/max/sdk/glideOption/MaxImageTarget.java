package com.sunmi.max.sdk.glideOption;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Preconditions;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.imageLoader.MaxUIImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的加载资源回调，将加载结果转发给 OnLoadResultListener
 */
public class MaxImageTarget implements Target<Drawable> {

    /**
     * A keyed tag, so the view's plain setTag slot is left untouched.
     */
    private static int tagId = com.bumptech.glide.R.id.glide_custom_view_target_tag;

    private final Object target;

    private MaxUIImageLoader.OnLoadResultListener listener;

    private SizeDeterminer sizeDeterminer = null;

    private int height = -1;

    private int width = -1;

    private View.OnAttachStateChangeListener attachStateListener;

    private boolean isAttachStateListenerAdded;

    private View view;

    private Request request;

    private boolean isClearedByUs;

    public MaxImageTarget(Object target, MaxUIImageLoader.OnLoadResultListener listener) {
        this.target = target;
        this.listener = listener;

        // Only View targets get a SizeDeterminer. For any other target, getSize never calls back.
        if (this.target instanceof View) {
            view = (View) this.target;
            sizeDeterminer = new SizeDeterminer(view);
        }
        attachStateListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                resumeMyRequest();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                pauseMyRequest();
            }
        };
    }

    private void maybeAddAttachStateListener() {
        if (this.target instanceof View) {
            if (attachStateListener != null && !isAttachStateListenerAdded) {
                ((View) target).addOnAttachStateChangeListener(attachStateListener);
                isAttachStateListenerAdded = true;
            }
        }
    }

    private void maybeRemoveAttachStateListener() {
        if (this.target instanceof View) {
            if (attachStateListener != null && isAttachStateListenerAdded) {
                ((View) target).removeOnAttachStateChangeListener(attachStateListener);
                isAttachStateListenerAdded = false;
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        try {
            if (sizeDeterminer != null) {
                sizeDeterminer.clearCallbacksAndListener();
            }
            if (listener != null) {
                listener.clear();
                listener.error(placeholder);
            }
            // While pauseMyRequest is clearing, the attach listener stays registered so a later
            // reattach can restart the load. A clear coming from anywhere else unregisters it.
            if (!isClearedByUs) {
                maybeRemoveAttachStateListener();
            }
        } catch (Exception e) {
            MaxUILogger.e("glide exception", "MaxImageTarget = " + e);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        try {
            listener.error(errorDrawable);
        } catch (Exception e) {
            MaxUILogger.e("glide exception", "MaxImageTarget = " + e);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        try {
            listener.error(placeholder);
            // The flag keeps repeated starts from registering the listener more than once.
            maybeAddAttachStateListener();
        } catch (Exception e) {
            MaxUILogger.e("glide exception", "MaxImageTarget = " + e);
        }
    }

    //LifecycleListener
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    // Target

    @Override
    public void getSize(SizeReadyCallback cb) {
        if (sizeDeterminer != null) {
            sizeDeterminer.getSize(cb);
        }
    }


    @Override
    public void removeCallback(SizeReadyCallback cb) {
        if (sizeDeterminer != null) {
            sizeDeterminer.removeCallback(cb);
        }
    }

    @Override
    public Request getRequest() {
        if (view == null) {
            return request;
        }
        return (Request) view.getTag(tagId);
    }

    @Override
    public void setRequest(Request request) {
        if (view == null) {
            this.request = request;
            return;
        }
        view.setTag(tagId, request);
    }

    public void pauseMyRequest() {
        Request request = getRequest();
        if (request != null) {
            // request.clear() reaches onLoadCleared while this flag is true. Resetting it
            // afterwards makes later clears count as external.
            isClearedByUs = true;
            request.clear();
            isClearedByUs = false;
        }
    }

    public void resumeMyRequest() {
        Request request = getRequest();
        // Only cleared requests are restarted. Running or finished ones are left alone.
        if (request != null && request.isCleared()) {
            request.begin();
        }
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        try {
            listener.success(resource);
        } catch (Exception e) {
            MaxUILogger.e("glide exception", "MaxImageTarget = " + e);
        }
    }

    public static final class SizeDeterminer {
        // Some negative sizes (Target.SIZE_ORIGINAL) are valid, 0 is never valid.
        private static final int PENDING_SIZE = 0;
        /**
         * A static cache shared by every instance and filled once from the first context. It takes
         * the longer side, so orientation does not change it.
         */
        public static Integer maxDisplayLength;
        private final View view;
        private final List<SizeReadyCallback> cbs = new ArrayList<>();
        /**
         * When true, a view with a pending layout reports PENDING_SIZE instead of its possibly
         * stale measured size.
         */
        public boolean waitForLayout;
        private SizeDeterminerLayoutListener layoutListener;

        public SizeDeterminer(View view) {
            this.view = view;
        }

        private int getTargetWidth() {
            int horizontalPadding = view.getPaddingLeft() + view.getPaddingRight();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Missing layout params count as 0, which falls through to the measured size.
            int layoutParamSize = layoutParams != null ? layoutParams.width : PENDING_SIZE;
            return getTargetDimen(view.getWidth(), layoutParamSize, horizontalPadding);
        }

        private int getTargetHeight() {
            int verticalPadding = view.getPaddingTop() + view.getPaddingBottom();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int layoutParamSize = layoutParams != null ? layoutParams.height : PENDING_SIZE;
            return getTargetDimen(view.getHeight(), layoutParamSize, verticalPadding);
        }

        private int getTargetDimen(int viewSize, int paramSize, int paddingSize) {
            // We consider the View state as valid if the View has non-null layout params and a non-zero
            // layout params width and height. This is imperfect. We're making an assumption that View
            // layout params will be set, and that the View will be measured appropriately based on those
            // parameters. We don't verify that the View was measured with those parameters however.
            int adjustedParamSize = paramSize - paddingSize;
            // For example, width 300 with padding 20 gives 280. MATCH_PARENT (-1) minus padding is
            // negative, so it falls through.
            if (adjustedParamSize > 0) {
                return adjustedParamSize;
            }

            if (waitForLayout && view.isLayoutRequested()) {
                return PENDING_SIZE;
            }

            int adjustedViewSize = viewSize - paddingSize;
            if (adjustedViewSize > 0) {
                return adjustedViewSize;
            }

            // Finally we try simple fallbacks. These are rarely, if ever used, Target.SIZE_ORIGINAL
            // should generally be used to indicate that Glide should load the original image rather than
            // these fallback paths.

            // Since the view has not yet been through a layout pass, we just check to see if the view has
            // explicitly set non-wrap_content layout parameters.
            if (!view.isLayoutRequested() && paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Wrap-content with no layout pending uses the screen's longer side, for example
                // 1920 on a 1080x1920 display.
                return getMaxDisplayLength(view.getContext());
            }

            // Either the size is anything other than a dimension, or it's another special case. Either
            // way, we can't get a reasonable measure of the view dimensions, so we return PENDING_SIZE
            // and depend on the preDrawListener to obtain the size later.
            return PENDING_SIZE;
        }

        private static int getMaxDisplayLength(Context context) {
            if (maxDisplayLength == null) {
                WindowManager windowManager = Preconditions.checkNotNull(
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                Display display = windowManager.getDefaultDisplay();
                Point displayDimensions = new Point();
                display.getSize(displayDimensions);
                maxDisplayLength = Math.max(displayDimensions.x, displayDimensions.y);
            }
            return maxDisplayLength;
        }

        private void notifyCbs(int width, int height) {
            // One or more callbacks may trigger the removal of one or more additional callbacks, so we
            // need a copy of the list to avoid a concurrent modification exception.
            for (SizeReadyCallback cb : new ArrayList<>(cbs)) {
                cb.onSizeReady(width, height);
            }
        }

        private static boolean isDimensionValid(int size) {
            // 0 and every negative except SIZE_ORIGINAL mean "not known yet".
            return size > 0 || size == Target.SIZE_ORIGINAL;
        }

        private boolean isViewStateAndSizeValid(int width, int height) {
            return isDimensionValid(width) && isDimensionValid(height);
        }

        public static final class SizeDeterminerLayoutListener implements ViewTreeObserver.OnPreDrawListener {
            /**
             * A weak reference, so the observer's listener does not keep the determiner and its
             * view alive.
             */
            private final WeakReference<SizeDeterminer> sizeDeterminerRef;

            public SizeDeterminerLayoutListener(SizeDeterminer sizeDeterminer) {
                sizeDeterminerRef = new WeakReference<>(sizeDeterminer);
            }

            @Override
            public boolean onPreDraw() {
                SizeDeterminer sizeDeterminer = sizeDeterminerRef.get();
                if (sizeDeterminer != null) {
                    sizeDeterminer.checkCurrentDimens();
                }
                // Returning true lets the draw go ahead.
                return true;
            }
        }

        public void checkCurrentDimens() {
            if (cbs.isEmpty()) {
                return;
            }

            int currentWidth = getTargetWidth();
            int currentHeight = getTargetHeight();
            if (!isViewStateAndSizeValid(currentWidth, currentHeight)) {
                return;
            }

            notifyCbs(currentWidth, currentHeight);
            // Clearing after notifying means each waiting callback fires once.
            clearCallbacksAndListener();
        }

        /**
         * Callers should call this method if they have already called
         * {@link com.bumptech.glide.request.target.SizeReadyCallback#onSizeReady(int, int)} and therefore
         * do not want this class to hold any additional state or references.
         */
        public void clearCallbacksAndListener() {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            // ViewTreeObserver throws IllegalStateException when used after it is no longer alive.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(layoutListener);
            }

            layoutListener = null;
            cbs.clear();
        }

        /**
         * If the view has a valid width and height, calls {@link
         * com.bumptech.glide.request.target.SizeReadyCallback#onSizeReady(int, int)}  on the given
         * callback with the view's current height and width.
         *
         * <p>If the an layout pass has not yet happened or the view is too small (or the LayoutParams
         * are null), requests an additional {@link android.view.ViewTreeObserver.OnPreDrawListener} to
         * wait for layout to happen.
         *
         * @param cb The callback will be notified from the {@link android.view.ViewTreeObserver.OnPreDrawListener}
         *           if no callback is called synchronously.
         */
        public void getSize(SizeReadyCallback cb) {
            int currentWidth = getTargetWidth();
            int currentHeight = getTargetHeight();
            if (isViewStateAndSizeValid(currentWidth, currentHeight)) {
                // A size answered here is never queued, so it is not delivered again later.
                cb.onSizeReady(currentWidth, currentHeight);
                return;
            }

            // We want to notify callbacks in the order they were added and we only expect one or two
            // callbacks to be added a time, so a List is a reasonable choice.
            if (!cbs.contains(cb)) {
                cbs.add(cb);
            }
            // One pre-draw listener serves all queued callbacks.
            if (layoutListener == null) {
                final ViewTreeObserver observer = view.getViewTreeObserver();
                layoutListener = new SizeDeterminerLayoutListener(this);
                observer.addOnPreDrawListener(layoutListener);
            }
        }

        /**
         * Removes the given callback from the list of pending callbacks.
         *
         * @see #getSize(com.bumptech.glide.request.target.SizeReadyCallback)
         */
        public void removeCallback(SizeReadyCallback cb) {
            cbs.remove(cb);
        }

    }

    @Override
    public String toString() {
        return "MaxImageTarget{" +
                ", target=" + target +
                ", width=" + width +
                ", height=" + height + '}';
    }
}
