/*
 * Image upload field shown as a wrapping grid of ImageUpButton tiles: one per entry in urls,
 * followed by an add tile while fewer than maxSelectNum entries exist. The add tile opens the
 * gallery picker. Picked files become ImageData JSON passed to onSelectCallback on the script
 * engine thread, and results delivered through the then function of its returned object are merged
 * with urls and reported via onUrlChange. Deleting a tile removes the entry from urls and the
 * child at the same index, then reports the remaining list. Rebuilds and restyles are posted to
 * the view's queue, so repeated requests collapse into one run.
 */
package com.milelio.component.imageuploader;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.R;
import com.milelio.component.ImageUploaderCallback;
import com.milelio.component.GlideImageEngine;
import com.milelio.component.ImageUploaderPropsParser;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSCallFunction;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.List;

public class ImageUpLoader extends ComponentLayout implements ImageUploaderCallback {
    /**
     * Upper bound on entries in urls; it decides whether an add tile exists and how many images
     * one pick may return.
     */
    public int maxSelectNum;
    public float itemWidth;
    public float itemHeight;
    public Object borderRadius;
    public Object borderWidth;
    public String borderColor;
    public String borderStyle;
    public Object itemText;    //用户配置的文案
    public boolean disabled = false;
    /**
     * Model for the image tiles: rebuildButtons creates one tile per entry, in order, and
     * removeUrl keeps this list and the children aligned.
     */
    public final ArrayList<String> urls = new ArrayList<>();
    public MaxFunction onSelectCallback;
    public MaxFunction onUrlChange;
    /**
     * Created once and reused, so removeCallbacks can find a copy that is already posted.
     */
    public Runnable layoutTask, refreshTask;

    @Override
    public void add(Component node, int index) {
        // The component child and its Android view go in at the same index; dirtying the node and
        // requesting layout gets the new tile laid out.
        super.add(node, index);
        ((FlexboxLayout) getView()).addView(node.getView(), index);
        getNode().dirty();
        requestLayout();
    }
    /**
     * Acts only when the last child is the add tile; with the grid full there is no add tile and
     * the call does nothing. The last child is cast to ImageUpButton without a check, so every
     * child must be one.
     */
    public void setLoading(boolean isLoading){
        if(getChildren().size() <= 0)
            return;
        ImageUpButton lastChildren = (ImageUpButton)getChildren().get(getChildren().size() - 1);
        if(lastChildren.addMode){
            if(isLoading){
                lastChildren.showLoading();
            } else {
                // Stopping cancels the animator and hides the panel; both objects stay on the
                // tile.
                if (lastChildren.rotateAnimator != null && lastChildren.rotateAnimator.isRunning())
                    lastChildren.rotateAnimator.cancel();
                if(lastChildren.loadingPanel != null)
                    lastChildren.loadingPanel.setVisibility("gone");
            }
        }
    }

    /**
     * Restyles the existing tiles on the next pass of the view's message queue; removing a pending
     * copy first means several calls before it runs cause only one pass.
     */
    public final void scheduleLayoutUpdate() {

        if (layoutTask == null) {
            layoutTask = () -> {
                List<Component> children = getChildren();
                for (int i = 0; i < children.size(); i++) {
                    if (children.get(i) instanceof ImageUpButton) {
                        applyButtonStyle(((ImageUpButton) children.get(i)));
                    }
                }
            };
        }
        ((FlexboxLayout) getView()).removeCallbacks(layoutTask);
        ((FlexboxLayout) getView()).post(layoutTask);

    }

    /**
     * Pushes the container's shared settings onto one tile and makes this uploader its listener,
     * which the tile's click handlers cast back to ImageUpLoader. Disabled goes through setDisable
     * so the tile's mask and colours refresh.
     */
    public final void applyButtonStyle(ImageUpButton button) {
        button.setEffectBorderStyle(borderStyle);
        button.setEffectBorderColor(borderColor);
        button.setEffectBorderWidth(borderWidth);
        button.setBorderRadiusAll(borderRadius);
        button.setWidth(itemWidth);
        button.setHeight(itemHeight);
        button.setDisable(disabled);
        button.text = itemText;
        MaxUIText label = button.label;
        if (label != null) {
            label.setTextValue(button.text);
        }
        button.listener = this;
    }

    /**
     * Posted the same way as scheduleLayoutUpdate, so repeated calls collapse into one rebuild.
     */
    public final void scheduleRebuild() {
        if (refreshTask == null) {
            refreshTask = this::rebuildButtons;
        }
        ((FlexboxLayout) getView()).removeCallbacks(refreshTask);
        ((FlexboxLayout) getView()).post(refreshTask);
    }

    private void rebuildButtons() {
        // Drops every tile and rebuilds from urls, so tile i shows urls.get(i).
        removeAll();
        for (int i = 0; i < urls.size(); i++) {
            ImageUpButton imageUpButton = new ImageUpButton(getMaxUIContext(), false);
            String url = urls.get(i);
            // On a fresh tile url is still null, so every non-null entry is stored and loaded,
            // while a null entry leaves the image unset.
            if (!imageUpButton.addMode && imageUpButton.image != null) {
                if (!StringUtils.equals(url, imageUpButton.url)) {
                    imageUpButton.url = url;
                    imageUpButton.image.imageUrl = url;
                    imageUpButton.image.fallbackSource = null;
                    imageUpButton.image.loadImage();
                }
            }
            applyButtonStyle(imageUpButton);
            add(imageUpButton);
        }

        // No check of the last child is needed because after removeAll only image tiles exist.
        // Example: maxSelectNum 3 with two urls gets an add tile; with three urls it gets none.
        ensureAddButton(false);
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ImageUploaderPropsParser.class;
    }

    @Override
    public void init() {
        super.init();
        setWidthAuto();
        setHeightAuto();
        // Defaults used until other values are set: one image, item width and height adapted to
        // the screen, a border width of 2 and a solid style.
        maxSelectNum = 1;
        itemWidth = MaxUIDensityHelper.cal4AdaptScreen(200, 80);
        borderRadius = MaxUIDensityHelper.cal4AdaptScreen(20);
        itemHeight = MaxUIDensityHelper.cal4AdaptScreen(200, 80);
        borderWidth = 2f;
        borderColor = "";
        borderStyle = "solid";
        // The divider drawable spaces the tiles apart only between items, and wrapping lets tiles
        // flow onto new rows.
        Drawable drawable = getAndroidContext().getDrawable(R.drawable.drawable_image_upload);
        ((FlexboxLayout) getView()).setDividerDrawable(drawable);
        ((FlexboxLayout) getView()).setFlexWrap(com.google.android.flexbox.FlexWrap.WRAP);
        ((FlexboxLayout) getView()).setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE);

        // The first rebuild is posted rather than run here, so it happens after init returns.
        scheduleRebuild();
    }

    @Override
    public View onCreateView() {
        return new FlexboxLayout(getAndroidContext());
    }

    @Override
    public void remove(int index) {
        // Child and view are removed at the same index so the remaining indexes stay aligned for
        // removeUrl.
        super.remove(index);
        ((FlexboxLayout) getView()).removeViewAt(index);
    }

    @Override
    public void removeAll() {
        super.removeAll();
        ((FlexboxLayout) getView()).removeAllViews();
    }

    @Override
    public void setDisable(Object disable) {
        super.setDisable(disable);
        // Only a changed Boolean triggers restyling; the new value reaches the tiles through
        // applyButtonStyle in the posted layout pass.
        if (disable instanceof Boolean) {
            boolean newDisabled = (boolean) disable;
            if (newDisabled == disabled) {
                return;
            }
            disabled = newDisabled;
            scheduleLayoutUpdate();
        }
    }

    public void openPicker(int index) {
        // At most as many images per pick as maxSelectNum leaves free after the entries in urls.
        PictureSelectionModel pictureSelectorStyle = PictureSelector.create(getAndroidContext()).openGallery(SelectMimeType.ofImage()).setMaxSelectNum(maxSelectNum - urls.size());
        // lazily created shared engine instance
        if (GlideImageEngine.instance == null) {
            // The second null check inside the lock stops two callers from both creating the
            // engine.
            synchronized (GlideImageEngine.class) {
                if (GlideImageEngine.instance == null) {
                    GlideImageEngine.instance = new GlideImageEngine();
                }
            }
        }
        pictureSelectorStyle.setImageEngine(GlideImageEngine.instance);
        // The camera entry is hidden. The sandbox engine hands the source path and the result of
        // SandboxTransformUtils.copyPathToSandbox back through the picker's callback.
        pictureSelectorStyle
                .isDisplayCamera(false)
                .setSandboxFileEngine((context, srcPath, mineType, call) -> {
                    if (call != null) {
                        call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        onMediaSelected(result);
                    }

                    // Cancelling does nothing, so no loading state is started.
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * With checkLast, an add tile already at the end is detected and not duplicated. Example after
     * removeUrl with maxSelectNum 3: if urls drop from 3 to 2, the last child is an image tile, so
     * one add tile is appended. If urls drop from 2 to 1, the add tile already ends the list and
     * nothing is added.
     */
    public final void ensureAddButton(boolean checkLast) {
        List<Component> children = getChildren();
        boolean hasAdd = false;
        if (checkLast && children.size() > 0) {
            Component last = children.get(children.size() - 1);
            if (last instanceof ImageUpButton) {
                hasAdd = ((ImageUpButton) last).addMode;
            }
        }
        if (!hasAdd && urls.size() < maxSelectNum) {
            ImageUpButton add = new ImageUpButton(getMaxUIContext(), true);
            applyButtonStyle(add);
            add(add);
        }
    }

    public void removeUrl(int position) {
        if(position < 0 || position >= urls.size()) {
            return;
        }
        // Entry and child share the same position because the image tiles mirror urls in order.
        urls.remove(position);
        remove(position);
        ensureAddButton(true);
        // Reporting runs on the script engine thread, and the list is built when the task runs, so
        // it reflects urls at that moment.
        getEngineHandler().post(() -> {
            Object parse = getJSContext().parse(GsonUtils.toJson(buildUrlList()));

            notifyUrlChange(parse);
        });
    }

    public final ArrayList<ImageUrl> buildUrlList() {
        ArrayList<ImageUrl> imageUrls = new ArrayList<>(urls.size());
        for (String url : urls) {
            imageUrls.add(new ImageUrl(url));
        }
        return imageUrls;
    }

    public final void notifyUrlChange(Object parse) {

        // onUrlChange is called with no this value, and only for a parsed object; anything else is
        // logged.
        if (parse instanceof JSObject) {

            if (onUrlChange != null) {
                onUrlChange.call(null, parse);
            }

        } else {
            MaxUILogger.e(">>>ImageUpLoader 组件 onUrlChange 未知类型 " + parse);
        }
    }

    public final void onMediaSelected(List<LocalMedia> result) {
        // When nothing is selected, neither the callback nor the spinner starts.
        if (result == null || result.isEmpty()) {
            return;
        }
        ArrayList<ImageData> imageDatas = new ArrayList<>(result.size());
        for (LocalMedia file : result) {
            imageDatas.add(new ImageData(file));
        }

        if (onSelectCallback != null) {

            // The ImageData list is turned into JSON and parsed into a script value on the engine
            // thread, then passed as the callback's argument.
            getEngineHandler().post(() -> {
                onSelectCallback.call(new MaxFunction.Result() {
                    @Override
                    public void onResult(Object result) {
                        // When the callback returns an object with a then function, then is called
                        // with a Java function that forwards its arguments to onUploadResult; the
                        // returned value and then are released afterwards.
                        if (result instanceof JSObject) {
                            //回调
                            JSFunction then = ((JSObject) result).getJSFunction("then");
                            if (then != null) {
                                Object res = getInstanceContext().catchCallJSFunction(then, (JSCallFunction) args -> {
                                    onUploadResult(args);
                                    return null;
                                });
                                if (res instanceof JSObject) {
                                    ((JSObject) res).release();
                                }
                                then.release();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }, getJSContext().parse(GsonUtils.toJson(imageDatas)));
            });
        }
        // The spinner starts at once on the calling thread, without waiting for the posted
        // callback; onUploadResult hides it.
        setLoading(true);
    }

    /**
     * Hides the spinner through DataStreamScheduler, then merges the uploaded URLs with the
     * current ones and reports the combined list; urls itself is not changed here.
     */
    public void onUploadResult(Object object) {
        //隐藏加载图标
        DataStreamScheduler.handler(() -> {
            setLoading(false);
        });
        if (object instanceof Object[]) {
            //会给callback函数传递多个参数，这里获取第一个
            Object[] args = (Object[]) object;
            // Only the first argument is read, and only when it is an array.
            if (args.length > 0 && args[0] instanceof JSArray) {
                JSArray jsArray = (JSArray) args[0];
                // Starts from the current entries so the report holds both old and new URLs.
                // Example: urls a and a result of b, an object whose url is c, and an empty string
                // produce a, b, c, with the empty string skipped.
                ArrayList<ImageUrl> imageUrls = buildUrlList();
                String url = null;

                //解析url

                for (int i = 0; i < jsArray.length(); i++) {
                    Object urlData = jsArray.get(i);
                    if (urlData instanceof String) {
                        url = (String) urlData;
                        if (!StringUtils.isEmpty(url)) {
                            imageUrls.add(new ImageUrl(url));
                        }
                    } else {
                        if (urlData instanceof JSObject) {
                            JSObject dataObject = (JSObject) urlData;
                            // downloadUrl is preferred over url; an object with neither value
                            // non-empty adds nothing.
                            String fUrl = dataObject.getString("downloadUrl");
                            if (StringUtils.isEmpty(fUrl)) {
                                fUrl = dataObject.getString("url");
                            }
                            if (!StringUtils.isEmpty(fUrl)) {
                                imageUrls.add(new ImageUrl(fUrl));
                            }
                        }
                    }
                }

                Object parse = getJSContext().parse(GsonUtils.toJson(imageUrls));
                notifyUrlChange(parse);
            }

        } else {
            // An unexpected argument shape is logged, and onUrlChange receives the parse of an
            // empty JSON object.
            MaxUILogger.e(">>>ImageUpLoader 组件 onUploadResult 未知类型 " + object);
            Object parse = getJSContext().parse("{}");
            notifyUrlChange(parse);
        }
    }
}
