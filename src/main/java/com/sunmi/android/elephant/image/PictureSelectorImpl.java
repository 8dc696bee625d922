/*
 * Opens the picture selector's camera or image gallery and returns the outcome to a script. Both
 * flows post their result onto the engine handler for jsContext's current thread, where the held
 * JSFunction is called with serialized LocalMedia data or with "cancel" and is then released.
 * selectImage turns a PictureModel into a PictureSelectionModel: theme style, the shared Glide
 * engine, selection limits, optional Luban compression, the original-image switch and any
 * previously selected items. A single PictureSelector is created from the first context seen and
 * reused by later calls.
 */
package com.sunmi.android.elephant.image;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.GsonUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.common.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.AlbumWindowStyle;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;
import com.milelio.core.engine.MaxThreadGroup;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class PictureSelectorImpl implements IImageSelect {

    /**
     * Created on the first camera or selectImage call and kept afterwards, so later calls use the
     * context from that first call.
     */
    private PictureSelector pictureSelector;
    private ExoPlayer defaultPlayer;

    /**
     * Builds the selector style for a theme name. "dark" and "light" fill the album window, title
     * bar, main list and bottom bar with opposite black and white colors, while any other name
     * returns a style with none of these set. theme must be non-null, since switching on a null
     * String throws NullPointerException.
     */
    private PictureSelectorStyle setTheme(Context context, String theme) {
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        AlbumWindowStyle windowStyle = new AlbumWindowStyle();
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        SelectMainStyle mainStyle = new SelectMainStyle();
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        switch (theme) {
            case "dark":
                windowStyle.setAlbumAdapterItemTitleColor(context.getResources().getColor(R.color.sm_white));
                titleBarStyle.setTitleBackgroundColor(context.getResources().getColor(R.color.sm_black));
                titleBarStyle.setTitleCancelTextColor(context.getResources().getColor(R.color.sm_white));
                titleBarStyle.setTitleTextColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setAdapterCameraTextColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setAdapterSelectTextColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setAdapterTagTextColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setNavigationBarColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setDarkStatusBarBlack(true);
                mainStyle.setMainListBackgroundColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setPreviewBackgroundColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setPreviewSelectTextColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setSelectNormalTextColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setSelectTextColor(context.getResources().getColor(R.color.sm_white));
                bottomNavBarStyle.setBottomNarBarBackgroundColor(context.getResources().getColor(R.color.sm_black));
                bottomNavBarStyle.setBottomEditorTextColor(context.getResources().getColor(R.color.sm_white));
                bottomNavBarStyle.setBottomOriginalTextColor(context.getResources().getColor(R.color.sm_white));
                bottomNavBarStyle.setBottomPreviewNormalTextColor(context.getResources().getColor(R.color.sm_white));
                bottomNavBarStyle.setBottomPreviewSelectTextColor(context.getResources().getColor(R.color.sm_white));
                bottomNavBarStyle.setBottomSelectNumTextColor(context.getResources().getColor(R.color.sm_white));
                bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(context.getResources().getColor(R.color.sm_black));
                selectorStyle.setAlbumWindowStyle(windowStyle);
                selectorStyle.setTitleBarStyle(titleBarStyle);
                selectorStyle.setSelectMainStyle(mainStyle);
                selectorStyle.setBottomBarStyle(bottomNavBarStyle);
                break;
            case "light":
                windowStyle.setAlbumAdapterItemTitleColor(context.getResources().getColor(R.color.sm_black));
                titleBarStyle.setTitleBackgroundColor(context.getResources().getColor(R.color.sm_white));
                titleBarStyle.setTitleCancelTextColor(context.getResources().getColor(R.color.sm_black));
                titleBarStyle.setTitleTextColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setAdapterCameraTextColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setAdapterSelectTextColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setAdapterTagTextColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setNavigationBarColor(context.getResources().getColor(R.color.sm_white));
                // Set to true in the light theme as well as the dark one.
                mainStyle.setDarkStatusBarBlack(true);
                mainStyle.setMainListBackgroundColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setPreviewBackgroundColor(context.getResources().getColor(R.color.sm_white));
                mainStyle.setPreviewSelectTextColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setSelectNormalTextColor(context.getResources().getColor(R.color.sm_black));
                mainStyle.setSelectTextColor(context.getResources().getColor(R.color.sm_black));
                bottomNavBarStyle.setBottomNarBarBackgroundColor(context.getResources().getColor(R.color.sm_white));
                bottomNavBarStyle.setBottomEditorTextColor(context.getResources().getColor(R.color.sm_black));
                bottomNavBarStyle.setBottomOriginalTextColor(context.getResources().getColor(R.color.sm_black));
                bottomNavBarStyle.setBottomPreviewNormalTextColor(context.getResources().getColor(R.color.sm_black));
                bottomNavBarStyle.setBottomPreviewSelectTextColor(context.getResources().getColor(R.color.sm_black));
                bottomNavBarStyle.setBottomSelectNumTextColor(context.getResources().getColor(R.color.sm_black));
                bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(context.getResources().getColor(R.color.sm_white));
                selectorStyle.setAlbumWindowStyle(windowStyle);
                selectorStyle.setTitleBarStyle(titleBarStyle);
                selectorStyle.setSelectMainStyle(mainStyle);
                selectorStyle.setBottomBarStyle(bottomNavBarStyle);
                break;
            default:
        }
        return selectorStyle;
    }

    @Override
    public String camera(Context context, QuickJSContext jsContext, JSFunction callback) {
        if (pictureSelector == null) {
            pictureSelector = PictureSelector.create(context);
        }
        // Only image capture is opened. The result or cancel arrives later through the listener,
        // after camera has already returned.
        pictureSelector.openCamera(SelectMimeType.ofImage()).forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // The JS function is called on the engine thread bound to jsContext, not on the
                // thread that delivers the picker result.
                MaxThreadGroup.getEngineHandler(jsContext.getCurrentThreadId()).post(() -> {
                    // 取第一个为拍照后的图片
                    Object[] args = {jsContext.parseJSON(GsonUtils.toJson(result.get(0)))};
                    // The callback is released once it has been called.
                    callback.call(args);
                    callback.release();
                });
            }

            @Override
            public void onCancel() {
                MaxThreadGroup.getEngineHandler(jsContext.getCurrentThreadId()).post(() -> {
                    // Cancel is reported with the plain string "cancel" instead of a media object,
                    // so the script tells the two outcomes apart by the argument.
                    Object[] data = {"cancel"};
                    callback.call(data);
                    callback.release();
                });
            }
        });
        // Always null; ImageSelectorModule ignores it.
        return null;
    }

    @Override
    public void playMusic(Context context) {
        // Builds the ExoPlayer once and keeps it; later calls, even with another context, return
        // without change.
        if (defaultPlayer == null) {
            defaultPlayer = new ExoPlayer.Builder(context).build();
        }
    }

    @Override
    public void selectImage(Context context, QuickJSContext jsContext, PictureModel model) {
        // Same lazy creation as in camera; whichever method runs first fixes the context.
        if (pictureSelector == null) {
            pictureSelector = PictureSelector.create(context);
        }

        // The style is built before the gallery opens; with the "default" theme it carries no
        // sub-styles.
        PictureSelectorStyle style = setTheme(context, model.theme);
        PictureSelectionModel galleryModel = pictureSelector.openGallery(SelectMimeType.ofImage());
        // 懒加载单例图片引擎
        if (GlideImageEngine.instance == null) {
            // Double-checked creation keeps one GlideImageEngine shared by all gallery openings.
            synchronized (GlideImageEngine.class) {
                if (GlideImageEngine.instance == null) {
                    GlideImageEngine.instance = new GlideImageEngine();
                }
            }
        }
        // When the script leaves them out, maxSelectNum and minSelectNum default to 9 and 0, and
        // maxOriginSize defaults to 0.
        PictureSelectionModel selectionModel = galleryModel
                .setImageEngine(GlideImageEngine.instance)
                .isQuickCapture(true)
                .setMaxSelectNum(model.maxSelectNum)
                .setMinSelectNum(model.minSelectNum)
                .setSelectorUIStyle(style)
                .setSelectMaxFileSize(model.maxOriginSize);

        // With compress set, the library hands the chosen sources to this engine, which compresses
        // them with Luban and reports each original source with its new path through call.
        if (model.compress) {
            selectionModel.setCompressEngine(new CompressFileEngine() {
                @Override
                public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                    // ignoreBy(100) leaves files under 100 KB uncompressed.
                    Luban.with(context).load(source).ignoreBy(100).setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Keeps the extension after the last dot. For example, "photo.png"
                            // gives a name from getCreateFileName("CMP_") plus ".png"; without a
                            // dot, ".jpg" is used.
                            int indexOf = filePath.lastIndexOf(".");
                            String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                            return DateUtils.getCreateFileName("CMP_") + postfix;
                        }
                    }).setCompressListener(new OnNewCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String source, File compressFile) {
                            // call may be null, in which case the compressed path is dropped.
                            if (call != null) {
                                call.onCallback(source, compressFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                            if (call != null) {
                                // A failed compression reports the source with a null path rather
                                // than skipping it.
                                call.onCallback(source, null);
                            }
                        }
                    }).launch();
                }
            });
        }

        // origin defaults to true, so the original-image control is on unless the script passes
        // false.
        if (model.origin) {
            // 开启原图功能
            selectionModel.isOriginalControl(true);
        }

        JSObject selectedData = model.selectedData;
        if (null != selectedData) {
            // 当有已选择的图片时
            Type type = new TypeToken<List<LocalMedia>>() {
            }.getType();
            // The JS object is stringified and parsed back with Gson, so "selected" must have the
            // JSON shape of a LocalMedia list, such as the list an earlier select returned.
            List<LocalMedia> localMediaList = GsonUtils.fromJson(selectedData.stringify(), type);
            selectionModel.setSelectedData(localMediaList);
        }

        selectionModel.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> arrayList) {
                // Both result paths call and then release the held callback on the engine thread;
                // it is null when select is called without "result", and then nothing is called.
                MaxThreadGroup.getEngineHandler(jsContext.getCurrentThreadId()).post(() -> {
                    if (model.callback == null) {
                        return;
                    }
                    // The whole selection list is serialized to JSON and parsed into one JS value,
                    // which is passed as the single argument; camera, by contrast, sends a single
                    // object.
                    JSObject selected = jsContext.parseJSON(GsonUtils.toJson(arrayList));
                    model.callback.call(selected);
                    model.callback.release();
                });
            }

            @Override
            public void onCancel() {
                MaxThreadGroup.getEngineHandler(jsContext.getCurrentThreadId()).post(() -> {
                    if (model.callback == null) {
                        return;
                    }
                    // Cancel passes the string "cancel", as in camera.
                    Object[] data = {"cancel"};
                    model.callback.call(data);
                    model.callback.release();
                });
            }
        });
    }
}
