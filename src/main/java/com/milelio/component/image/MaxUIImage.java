/*
 * Image component whose view is a flexbox container holding one ImageView. The ImageView is bound
 * to a child layout node that fills the container by percent unless sizes are set on that node
 * directly. loadImage does not load inline but posts an ImageLoadTask to the ImageView. It runs
 * again when the component or its parent becomes visible, or when a plain border radius is set.
 * adjustSizeByRatio resizes the child node from the image's natural size when width or height is
 * auto, and objectFit values map to ImageView scale types. A tap can open a full-screen zoomable
 * preview in the display's dialog container, with this component registered as a back interceptor
 * so back closes it.
 */
package com.milelio.component.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaUnit;
import com.facebook.yoga.YogaValue;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.ImageLoadTask;
import com.milelio.component.ImagePropsParser;
import com.milelio.component.R;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.helper.BackgroundHelper;
import com.milelio.core.imageLoader.MaxUIImageLoader;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

public class MaxUIImage extends Component implements MaxUIBackInterceptor {
    public ImageView imageView;
    public YogaNode imageNode;
    public String imageUrl;
    /**
     * Last string passed to applyScaleType, kept even when it maps to the fallback CENTER_CROP.
     */
    public String currentScaleType = "";
    /**
     * Scale-type name chosen from objectFit; adjustSizeByRatio skips resizing when it is
     * centerCrop.
     */
    public String scaleType;
    public String fallbackSource = "";
    public boolean viewCreated;
    /**
     * Radius in unscaled units; the clip outline converts it with scale2px each time the outline
     * is computed.
     */
    public int borderRadius = 0;
    public String borderStyle;
    public int borderWidth;
    /**
     * widthAuto and heightAuto are true only after the string "auto" was set for that side, and
     * they select the branch taken in adjustSizeByRatio.
     */
    public boolean widthAuto = false;
    public boolean heightAuto = false;
    /**
     * Optional separate URL for the preview; when empty, the preview loads imageUrl.
     */
    public String previewSource;
    public boolean previewShowing = false;
    public boolean previewOnClick = false;
    /**
     * Kept so the preview click handler can still call the listener passed to setOnClickListener.
     */
    public View.OnClickListener clickListener;
    /**
     * previewContainer, previewImage and rotateButton are built together on the first preview and
     * reused afterwards.
     */
    public RelativeLayout previewContainer;
    public SubsamplingScaleImageView previewImage;
    public ImageView rotateButton;
    /**
     * Preview orientation in degrees, stepping 0, 270, 180, 90 and back to 0 on each rotate tap;
     * reset to 0 after each successful load and on each hide.
     */
    public int rotation = 0;

    // 构造函数传入 MaxUIContext
    public MaxUIImage(MaxUIContext maxUIContext) {
        super(maxUIContext);
    }

    public MaxUIImage() {}

    @Override
    public boolean onBackInterceptor() {
        // Consumes the back press only while the preview is open, closing it; otherwise returns
        // false so the press is handled elsewhere.
        if (previewShowing) {
            setPreviewVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void onComponentAdded() {
        super.onComponentAdded();
        registerToRoot();
    }

    @Override
    public View onCreateView() {
        viewCreated = false;
        // 创建 FlexboxLayout 作为容器
        FlexboxLayout container = new FlexboxLayout(getAndroidContext(), getNode());
        imageView = new ImageView(getAndroidContext());

        // 设置默认尺寸
        getNode().setWidth(200f);
        getNode().setHeight(200f);
        // Separate child node for the ImageView, sized at 100% of the container so the image fills
        // it by default.
        imageNode = WebNodeFactory.create();
        imageNode.setData(imageView); // 绑定布局节点和视图
        imageView.setTag(R.id.component_id, id);
        imageNode.setWidthPercent(100); // 设置图片宽度为父容器的 100%
        imageNode.setHeightPercent(100); // 设置图片高度为父容器的 100%

        // 构建布局视图树
        container.addViewNode(new ViewNode(imageView, imageNode));
        return container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 确保 imageView 在组件销毁时释放资源
        if (imageView != null) {
            imageView.setImageBitmap(null); // 清除图像
            imageView.setImageDrawable(null); // 清除图像
        }
    }

    @Override
    public void parentConditionChange(boolean isVisible) {
        super.parentConditionChange(isVisible);
        // Reloading when the parent becomes visible lets an image under a hidden parent load once
        // it is shown.
        if (isVisible) {
            loadImage();
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ImagePropsParser.class;
    }

    @Override
    public void setBorderColor(String borderColor) {
        super.setBorderColor(borderColor);
    }

    @Override
    public void setBorderRadiusAll(Object value) {
        // Only a plain value with round 0 clips the ImageView; the error, auto and percent forms
        // only reset the background radius to 0.
        MaxStyleParser.setSyntaxSugarValue(value, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void onError() {
                borderRadius = 0;
                helperOfError(MaxUIImage.this).setBorderRadius(borderRadius);

            }

            @Override
            public void setAuto() {
                borderRadius = 0;
                helperOfAuto(MaxUIImage.this).setBorderRadius(borderRadius);
            }

            @Override
            public void setPercentValue(float percentValue, int round, int position) {
                borderRadius = 0;
                helperOf(MaxUIImage.this).setBorderRadius(borderRadius);
            }

            @Override
            public void setValue(float value, int round, int position) {
                // Values with any other round are ignored and leave the current radius unchanged.
                if (round == 0) {
                    borderRadius = Math.round(value);
                    helperOfValue(MaxUIImage.this).setBorderRadius(borderRadius);
                    // Clipping the ImageView to a rounded outline rounds the picture itself, not
                    // just the container behind it.
                    imageView.setClipToOutline(true);
                    imageView.setOutlineProvider(new ViewOutlineProvider(){
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // The outline is rebuilt from the view's current width and height, so
                            // the corners follow later resizes, with the radius converted to
                            // pixels for this display.
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), MaxUIDensityHelper.scale2px(getDisplay(), borderRadius));
                        }
                    });
                    if (imageUrl != null) {
                        loadImage();
                    }
                }
            }
        });
    }

    /**
     * helperOf, helperOfValue, helperOfAuto and helperOfError all return the same
     * getBackgroundHelper result; only the name differs.
     */
    public static BackgroundHelper helperOf(MaxUIImage obj) {
        return obj.getBackgroundHelper();
    }

    public static View viewOf(MaxUIImage obj) {
        return obj.view;
    }

    public static BackgroundHelper helperOfValue(MaxUIImage obj) {
        return obj.getBackgroundHelper();
    }

    public static BackgroundHelper helperOfAuto(MaxUIImage obj) {
        return obj.getBackgroundHelper();
    }

    public static BackgroundHelper helperOfError(MaxUIImage obj) {
        return obj.getBackgroundHelper();
    }

    @Override
    public void setBorderStyle(String borderStyle) {
        super.setBorderStyle(borderStyle);
        this.borderStyle = borderStyle;
    }

    @Override
    public void setBorderWidth(String borderWidth) {
        super.setBorderWidth(borderWidth);
        // Parsed like the super call, so "1px" gives 1; fractional values are truncated.
        this.borderWidth = (int) Float.parseFloat(parseValueWithPixel(borderWidth));
    }

    @Override
    public void setHeight(Object value) {
        super.setHeight(value);
        // Only a string equal to "auto", in any case, sets heightAuto; numbers and other strings
        // clear it.
        if (value instanceof String) {
            heightAuto = "auto".equalsIgnoreCase((String) value);
        } else {
            heightAuto = false;
        }

        // A non-auto height resets the child node to 100% so it fills the container again,
        // replacing any size set by setNodeSize.
        if (!heightAuto) {
            imageNode.setHeightPercent(100);
        }
    }

    @Override
    public void setHeightAuto() {
        super.setHeightAuto();
        // Marking the child node dirty makes the layout engine measure it again with its new auto
        // height.
        imageNode.setHeightAuto();
        imageNode.dirty();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        this.clickListener = listener;
    }

    @Override
    public void setVisibility(Object data) {
        super.setVisibility(data);
        // Only the string "visible" together with a non-empty URL triggers a reload; other values
        // only pass to the superclass.
        if ("visible".equals(data)) {
            if (!TextUtils.isEmpty(imageUrl)) {
                loadImage();
            }
        }
    }

    @Override
    public void setWidthAuto() {
        super.setWidthAuto();
        imageNode.setWidthAuto();
        imageNode.dirty();
    }

    @Override
    public void setWidthObject(Object value) {
        super.setWidthObject(value);
        if (value instanceof String) {
            widthAuto = "auto".equalsIgnoreCase((String) value);
        } else {
            widthAuto = false;
        }

        // Same rule as setHeight: a non-auto width puts the child back to 100% of the container
        // width.
        if (!widthAuto) {
            imageNode.setWidthPercent(100);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " scaleType=" + imageView.getScaleType().name() + " src = " + imageUrl;
    }


    public boolean isActivityGone() {
        // Non-Activity contexts always report false; an Activity counts as gone when it is
        // finishing or already destroyed.
        boolean activityGone = false;
        Context androidContext = getAndroidContext();
        if (androidContext instanceof Activity) {
            Activity activity = (Activity) androidContext;
            activityGone = activity.isFinishing() || activity.isDestroyed();
        }

        return activityGone;
    }

    public void applyObjectFit(Object value) {
        String type = null;
        if (value instanceof String) {
            type = (String) value;
        }
        // contain maps to fitCenter, cover and none to centerCrop, and fill to fitXY. Anything
        // else, including null or a non-string, maps to center, which applyScaleType turns into
        // FIT_CENTER.
        if ("contain".equals(value)) {
            scaleType = "fitCenter";
        } else if ("cover".equals(value) || "none".equals(value)) {
            scaleType = "centerCrop";
        } else if ("fill".equals(value)) {
            scaleType = "fitXY";
        } else {
            scaleType = "center";
        }

        applyScaleType(scaleType);
    }

    public void loadImage() {
        // An empty or null URL clears the current image instead of loading.
        if (StringUtils.isEmpty(imageUrl)) {
            imageView.setImageDrawable(null);
            return;
        }

        // View.post runs the task on the UI thread, and if the view is not attached yet, Android
        // holds the task until it is.
        imageView.post(new ImageLoadTask(this));
    }

    @Override
    public void setBorderWidth(float width) {
        super.setBorderWidth(width);
        // Fractional widths are truncated, so 1.9 stores 1.
        this.borderWidth = (int) width;
    }

    public void applyScaleType(String type) {
        // type must not be null; it is recorded before it is mapped.
        currentScaleType = type;
        // The name "center" maps to FIT_CENTER rather than CENTER, and names that match no branch
        // fall back to CENTER_CROP.
        if (type.equals("center")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (type.equals("matrix")) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        } else if (type.equals("fitXY")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (type.equals("fitStart")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        } else if (type.equals("fitCenter")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (type.equals("fitEnd")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
        } else if (type.equals("centerCrop")) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (type.equals("centerInside")) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public final void adjustSizeByRatio(int naturalWidth, int naturalHeight) {
        //计算宽高比，动态设置图片节点的大小
        YogaValue yogaWidthValue = getNode().getWidth();
        YogaValue yogaHeightValue = getNode().getHeight();

        //如果宽高都是auto，按照原始宽高计算
        if (widthAuto && heightAuto) {
            // When both sides are auto, the child takes the image's natural pixel size, for
            // example 640 by 480.
            setNodeSize(naturalWidth, naturalHeight);
            return;
        }

        //如果缩放模式为cover或none,直接使用设置或默认值
        if ("centerCrop".equals(scaleType)) {
            // Returning here, before the one-sided branches, means a centerCrop image keeps its
            // container size even when one side is auto.
            return;
        }

        //指定宽，高为auto，按照指定的宽度和原始ration计算高
        if (!widthAuto && heightAuto) {
            // A percent width is not a pixel value, so the height is computed after layout from
            // the node's laid-out width minus its left and right padding.
            if (getNode().getWidth().unit == YogaUnit.PERCENT) {
                imageView.post(() -> {
                    float parentWidth = getNode().getLayoutWidth() - getNode().getLayoutPadding(YogaEdge.LEFT) - getNode().getLayoutPadding(YogaEdge.RIGHT);
                    float calculateHeight = parentWidth / naturalWidth * naturalHeight;
                    setNodeSize(parentWidth, calculateHeight);
                });
                return;
            }
            // A fixed width of 300 with a 600 by 400 image gives a height of 300 / 600 * 400 =
            // 200.
            float calculateHeight = yogaWidthValue.value / naturalWidth * naturalHeight;
            setNodeSize(yogaWidthValue.value, calculateHeight);
        }

        //指定高，宽为auto，按照指定的高度和原始的ration计算宽
        if (widthAuto && !heightAuto) {
            // A percent height is likewise resolved after layout, from the laid-out height minus
            // top and bottom padding.
            if (getNode().getHeight().unit == YogaUnit.PERCENT) {
                imageView.post(() -> {
                    float parentHeight = getNode().getLayoutHeight() - getNode().getLayoutPadding(YogaEdge.TOP) - getNode().getLayoutPadding(YogaEdge.BOTTOM);
                    float calculateWidth = parentHeight / naturalHeight * naturalWidth;
                    setNodeSize(calculateWidth, parentHeight);
                });
                return;
            }
            // A fixed height of 150 with a 600 by 400 image gives a width of 150 / 400 * 600 =
            // 225. When neither side is auto, no branch runs and the sizes stay as set.
            float calculateWidth = yogaHeightValue.value / naturalHeight * naturalWidth;
            setNodeSize(calculateWidth, yogaHeightValue.value);
        }
    }

    public final void setNodeSize(float width, float height) {
        // Gives the child node fixed sizes and asks for a new layout. These sizes replace the 100%
        // sizing until setWidthObject or setHeight restore it.
        imageNode.setWidth(width);
        imageNode.setHeight(height);
        requestLayout();
    }

    public final void setPreviewVisible(boolean show) {
        if (show) {
            // All three views are rebuilt together if any one is missing, then reused on later
            // opens.
            if (previewContainer == null || previewImage == null || rotateButton == null) {
                previewContainer = new RelativeLayout(getAndroidContext());
                previewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                previewImage = new SubsamplingScaleImageView(getAndroidContext());
                previewImage.setBackgroundColor(Color.parseColor("#63000000"));
                previewImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Tapping the enlarged image closes the preview.
                previewImage.setOnClickListener((view -> {
                    setPreviewVisible(false);
                }));

                rotateButton = new ImageView(getAndroidContext());
                rotateButton.setImageResource(R.drawable.icon_image_preview_rotation);
                // The button is 100 scaled units square with 18 units of padding; adding 0.5
                // before the int cast rounds each size to the nearest pixel.
                RelativeLayout.LayoutParams flParam = new RelativeLayout.LayoutParams((int) (MaxUIDensityHelper.scale2px(getDisplay(), 100f) + 0.5), (int) (MaxUIDensityHelper.scale2px(getDisplay(), 100f) + 0.5));
                int padding = (int) (MaxUIDensityHelper.scale2px(getDisplay(), 18f) + 0.5);
                rotateButton.setPadding(padding, padding, padding, padding);
                // Pinned to the bottom-right corner, 48 units above the bottom and 24 in from the
                // right edge.
                flParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                flParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                flParam.bottomMargin = (int) (MaxUIDensityHelper.scale2px(getDisplay(), 48f) + 0.5);
                flParam.rightMargin = (int) (MaxUIDensityHelper.scale2px(getDisplay(), 24f) + 0.5);
                rotateButton.setLayoutParams(flParam);
                rotateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A stored rotation other than these four values is not advanced by a tap.
                        if (rotation == 0) {
                            previewImage.setOrientation(270);
                            rotation = 270;
                        } else if (rotation == 270) {
                            previewImage.setOrientation(180);
                            rotation = 180;
                        } else if (rotation == 180) {
                            previewImage.setOrientation(90);
                            rotation = 90;
                        } else if (rotation == 90) {
                            previewImage.setOrientation(0);
                            rotation = 0;
                        }
                    }
                });

                previewContainer.addView(previewImage);
                previewContainer.addView(rotateButton);
            }

            // The image is loaded again on every open, preferring previewSource.
            String finalPreviewUrl = TextUtils.isEmpty(previewSource) ? imageUrl : previewSource;
            MaxUIImageLoader.getInstance().load(getAndroidContext(), finalPreviewUrl, previewImage, new MaxUIImageLoader.OnLoadResultAdapter() {
                @Override
                public void error(Drawable errorDrawable) {
                    super.error(errorDrawable);
                    MaxUILogger.e("MaxUIImage===>>" + MaxUIImage.this.getId());
                    MaxUILogger.e("Failed to preview the large image. Please check the image component.");
                }

                @Override
                public void success(Drawable resource) {
                    super.success(resource);
                    // Only BitmapDrawable results are set on the preview; other drawable types
                    // leave it as it was.
                    if (resource instanceof BitmapDrawable) {
                        Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
                        previewImage.setImage(ImageSource.cachedBitmap(bmp).tilingDisabled());
                        previewImage.setMinimumScaleType(3);
                        // Zoom is limited to between half and double size.
                        previewImage.setMinScale(0.5f);
                        previewImage.setMaxScale(2f);
                        // Each successful load starts upright, discarding any rotation from an
                        // earlier open.
                        rotation = 0;
                        previewImage.setOrientation(0);
                    }
                }
            });
        }

        previewShowing = show;
        // The tag is built from the component id, so each image has its own dialog entry.
        final String prevTag = getId() + "-Preview";
        MaxUIDisplay display = getDisplay();

        // The container is added only when nothing is present under this tag yet, and the back
        // interceptor is registered along with it.
        if (previewShowing && !display.hasDialogContainer(prevTag)) {
            display.addToDialogContainer(previewContainer, prevTag);
            display.addBackInterceptor(this);
        } else {
            display.removeFromDialogContainer(previewContainer, prevTag);
            // Hiding removes both the view and the back interceptor and resets the orientation.
            display.removeBackInterceptor(this);
            rotation = 0;
            previewImage.setOrientation(0);
        }
    }

    public void setPreviewOnClick(Object value) {
        // The listener is installed 50 ms later on the main thread. It reads previewOnClick and
        // clickListener as they are at that moment, not as they were at call time.
        previewOnClick = PatternUtils.parseBoolean(value);
        ThreadUtils.getMainHandler().postDelayed(() -> {
            if (previewOnClick) {
                ((FlexboxLayout)getView()).setOnClickListener((v) -> {
                    // The listener passed to setOnClickListener runs first, then the preview
                    // opens.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }

                    setPreviewVisible(true);
                });
            } else {
                // Without preview, the container forwards taps to the stored listener, or has no
                // click listener when none was set.
                if (clickListener != null) {
                    ((FlexboxLayout)getView()).setOnClickListener(v -> clickListener.onClick(v));
                } else {
                    ((FlexboxLayout)getView()).setOnClickListener(null);
                }
            }
        }, 50);
    }
}
