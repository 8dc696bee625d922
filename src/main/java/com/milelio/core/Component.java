/*
 * Binds one Android view to one Yoga layout node and turns style and prop values (borders,
 * background, sizes, padding, margins, positions, visibility and conditional rendering) into
 * settings on that node and view. A subclass supplies the view through onCreateView; init()
 * creates the node first, then the view, tags the view with the node and installs the touch hook.
 * Style setters write to the node or the view and most then call requestLayout so the new values
 * are measured. Border changes are stored in fields and applied later in one task on the UI
 * handler. Teardown has two halves: onDestroy clears view listeners, pending layout listeners, the
 * background helper and the node's data, while onDestroyInJSThread releases the event functions.
 */
package com.milelio.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.engine.MaxHandler;
import com.milelio.core.helper.BackgroundHelper;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.NodeStylesHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;
import com.whl.quickjs.wrapper.QuickJSContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class Component<T extends View> implements MaxUIContext {
    public static final int PROP = 0;
    public static final int STYLE = 1;
    /**
     * Built lazily by getBackgroundHelper() and set back to null in onDestroy, so reach it through
     * that getter rather than through this field.
     */
    public BackgroundHelper backgroundHelper;
    /**
     * Raw border values kept between calls; realRefreshBorder reads them through the effect*
     * getters and applies them together in one pass.
     */
    public String borderColor;
    /**
     * Held as Object because it is passed unchanged to MaxStyleParser, which can report one value
     * or four per-edge values.
     */
    public Object borderWidth;
    public String borderStyle;
    /**
     * Whatever call() returns becomes the touch listener's result for ACTION_DOWN, so returning
     * true consumes the gesture.
     */
    public OnPressFunc onPressCallback;
    public OnReleaseFunc onReleaseFunc;
    public String type;
    public String tag;
    public String id;
    public T view;
    /**
     * Stays null until setComponentMap is called; this class only stores it.
     */
    private Map<String, Component<? extends View>> componentMap = null;
    public MaxUIContext tinyContext;
    private String name;
    private YogaNode node;
    /**
     * Written by setVisibility; any string other than "gone" or "invisible" is treated as visible
     * there.
     */
    private String visibility = "visible";
    /**
     * Both handlers come from the instance context only in the deprecated constructor; with the
     * no-arg constructor they stay null until setEngineHandler/setUIHandler, and
     * refreshEffectBorder needs mUIHandler.
     */
    private MaxHandler mEngineHandler;
    private MaxHandler mUIHandler;
    /**
     * Set once by onDestroy and never reset, which makes onDestroy run its cleanup only once.
     */
    private boolean hasDestroy = false;
    public Map<String, Object> props;
    public Map<String, Object> styles;
    private Map<String, Object> eventMap;
    public Component<? extends View> parent;
    /**
     * Starts true; setCondition returns early when the new value matches, so the first real change
     * is to false.
     */
    public boolean condition = true;
    /**
     * Weak references, so a registered descendant is not kept alive by its ancestors; setCondition
     * skips entries whose referent is gone or destroyed.
     */
    public List<WeakReference<Component<? extends View>>> conditionListenChildren = new ArrayList<>();
    // 层级
    public int layer = 0;
    /**
     * init() stores componentInfoProps and componentInfoStyle in this map under "props" and
     * "styles"; the collectDebugData* methods write into these maps only when tree-info collection
     * is enabled.
     */
    private Map componentInfo = new HashMap<>();
    private Map componentInfoProps = new HashMap<>();
    private Map componentInfoStyle = new HashMap<>();
    /**
     * Caches the four min/max limits so each single change can be checked against the other three
     * before all are written to the node.
     */
    private Component<T>.Size size = new Size();
    public int underContainer = 0;
    /**
     * Toggled only by setDisable; it gates the press and release callbacks in hookTouch and
     * nothing else.
     */
    private boolean enable = true;
    // 百分比高度等待父布局完成时注册的全局布局监听，销毁时统一移除
    public List<ViewTreeObserver.OnGlobalLayoutListener> recycle = null;

    /**
     * Fired by twoWayBindingDataChange; this class never calls it on its own.
     */
    public interface OnTwoWayBindingDataChangeListener {
        void onChange(String key, Object value, int keyType);
    }

    public OnTwoWayBindingDataChangeListener onTwoWayBindingDataChangeListener;

    /**
     * Requires a context whose instance context is available. init() runs inside this super
     * constructor, so a subclass's onCreateView executes before that subclass's own field
     * initializers have run.
     */
    @Deprecated
    public Component(MaxUIContext tinyContext) {
        this.tinyContext = tinyContext;
        mEngineHandler = tinyContext.getInstanceContext().getEngineHandler();
        mUIHandler = this.tinyContext.getInstanceContext().getUIHandler();
        init();
    }

    /**
     * Leaves the context, handlers, node and view unset; the caller must supply the context and
     * handlers and call init() before any setter that touches the node or view.
     */
    public Component() {
    }

    /**
     * Empty hook for subclasses; this class never calls it.
     */
    public void initInJSThread() {

    }

    /**
     * Replaces any touch listener already on the view, so code elsewhere that sets one after
     * init() removes this hook.
     */
    private void hookTouch() {
        getView().setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (enable && null != onPressCallback) {
                        // Press callback result decides consumption; with no callback, or when
                        // disabled, false lets the view's normal handling proceed.
                        return onPressCallback.call(Component.this);
                    }
                    return false;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // CANCEL is handled like UP so a press always gets a matching release even
                    // when the gesture is aborted.
                    if (enable && null != onReleaseFunc) {
                        return onReleaseFunc.call(Component.this);
                    }
                // Reached by fall-through when the release callback is absent or disabled, giving
                // false for that case too.
                default:
                    return false;
            }
        });
    }

    /**
     * A no-op unless collection is enabled in MaxUIConfiguration; empty or null keys are dropped.
     */
    public void collectDebugData(String key, Object value) {
        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable() && !TextUtils.isEmpty(key)) {
            componentInfo.put(key, value);
        }
    }

    public void collectDebugDataProps(String key, Object value) {
        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable() && !TextUtils.isEmpty(key)) {
            // "items" is stored as a JSON string from GsonUtils rather than as the live object.
            if (key.equals("items")) {
                componentInfoProps.put(key, GsonUtils.toJson(value));
            } else {
                componentInfoProps.put(key, value);
            }
        }
    }

    public void collectDebugDataStyles(String key, Object value) {
        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable() && !TextUtils.isEmpty(key)) {
            componentInfoStyle.put(key, value);
        }
    }

    public Map<String, Object> getComponentInfo() {
        return componentInfo;
    }

    /**
     * Subclasses may return another component to draw the border on; returning null makes
     * realRefreshBorder do nothing.
     */
    public Component<? extends View> effectBorderComponent() {
        return this;
    }

    private void realRefreshBorder() {
        realRefreshBorder(true);
    }

    private Runnable borderRefreshTask;

    public void refreshEffectBorder() {
        refreshEffectBorder(true);
    }

    /**
     * Coalesces border updates: the removeCallbacks/post pair keeps at most one pending border
     * task on the UI handler, so several setters called in a row cause one refresh.
     */
    public void refreshEffectBorder(boolean isUpdateNode) {
        if (borderRefreshTask == null) {
            borderRefreshTask = new Runnable() {
                @Override
                public void run() {
                    realRefreshBorder(isUpdateNode);
                }
            };
        }
        mUIHandler.removeCallbacks(borderRefreshTask);
        mUIHandler.post(borderRefreshTask);
    }

    /**
     * Runs on the UI handler. Style is applied first because a "none" style ends the work;
     * otherwise color, then width, then a layout request follow.
     */
    private void realRefreshBorder(boolean isUpdateNode) {
        Component<? extends View> effectComponent = effectBorderComponent();
        if (effectComponent == null) {
            return;
        }
        String _borderStyle = effectBorderStyle();
        effectComponent.setBorderStyle(_borderStyle);
        // if border style is none, then don't need set other parameters
        if ("none".equalsIgnoreCase(_borderStyle)) {
            return;
        }

        String _borderColor = effectBorderColor();
        // effectBorderColor() falls back to "#000000", so this check passes unless a subclass
        // override returns an empty value.
        if (!StringUtils.isEmpty(_borderColor)) {
            effectComponent.setBorderColor(_borderColor);
        }
        Object _borderWidth = effectBorderWidth();
        if (_borderWidth != null) {
            MaxStyleParser.setSyntaxSugarValue(_borderWidth, new MaxStyleParser.SyntaxSugarValueHandle() {
                @Override
                public void setPercentValue(float value, int position, int count) {
                }

                @Override
                public void setValue(float value, int position, int count) {
                    // One value applies to all edges through the overload that clamps but does not
                    // scale by density; four values go edge by edge through the per-edge setters,
                    // which also skip density scaling.
                    if (count == 1) {
                        effectComponent.setBorderWidth(value, isUpdateNode);
                    } else if (count == 4) {
                        // MaxStyleParser decides which position maps to which edge; edges other
                        // than the four sides are ignored.
                        YogaEdge edge = MaxStyleParser.getYogaEdge(position);
                        switch (edge) {
                            case TOP:
                                effectComponent.setBorderWidthTop(value);
                                break;
                            case BOTTOM:
                                effectComponent.setBorderWidthBottom(value);
                                break;
                            case LEFT:
                                effectComponent.setBorderWidthLeft(value);
                                break;
                            case RIGHT:
                                effectComponent.setBorderWidthRight(value);
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void setAuto() {
                    // default border width is 2
                    effectComponent.setBorderWidth(2);
                }

                @Override
                public void onError() {
                    // default border width is 2
                    effectComponent.setBorderWidth(2);
                }
            });
        } else {
            // default border width is 2
            effectComponent.setBorderWidth(2);
        }
        // Border widths change the node's border edges, so the view must be measured again.
        requestLayout();
    }

    public String effectBorderColor() {
        return StringUtils.isEmpty(borderColor) ? "#000000" : borderColor;
    }


    public void setEffectBorderColor(Object value) {
        if (value instanceof String) {
            borderColor = (String) value;
            refreshEffectBorder();
        }
    }

    /**
     * "none" is the default, which is what keeps realRefreshBorder from drawing a border until a
     * style arrives.
     */
    public String effectBorderStyle() {
        return StringUtils.isEmpty(borderStyle) ? "none" : borderStyle;
    }

    public void setEffectBorderStyle(Object value) {
        if (value instanceof String) {
            borderStyle = (String) value;
            refreshEffectBorder();
        }
    }

    public Object effectBorderWidth() {
        return borderWidth;
    }

    /**
     * For "text" components only the background helper gets the width; the Yoga node's border
     * edges are left unchanged.
     */
    public void setEffectBorderWidth(Object borderWidth) {
        if ("text".equals(type)) {
            this.borderWidth = borderWidth;
            refreshEffectBorder(false);
        } else {
            this.borderWidth = borderWidth;
            refreshEffectBorder();
        }
    }

    public Map<String, Component<? extends View>> getComponentMap() {
        return componentMap;
    }

    public void setComponentMap(Map<String, Component<? extends View>> componentMap) {
        this.componentMap = componentMap;
    }

    public final YogaNode getNode() {
        return this.node;
    }

    @Override
    public Context getAndroidContext() {
        return this.tinyContext.getAndroidContext();
    }

    public void setMaxUIContext(MaxUIContext miniContext) {
        this.tinyContext = miniContext;
    }

    public float getLayoutWidth() {
        return this.node.getLayoutWidth();
    }

    /**
     * The base class matches only itself; an empty or null id never matches. Subclasses may search
     * further.
     */
    public Component<? extends View> findComponentById(String componentID) {
        Component<? extends View> result = null;

        if (!TextUtils.isEmpty(id)) {
            if (id.equals(componentID)) {
                result = this;
            }
        }

        return result;
    }

    /**
     * Same rule as findComponentById, applied to tag.
     */
    public Component<? extends View> findComponentByTag(String componentTag) {
        Component<? extends View> result = null;

        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals(componentTag)) {
                result = this;
            }
        }

        return result;
    }

    public MaxUIContext getMaxUIContext() {
        return this.tinyContext;
    }

    public BackgroundHelper getBackgroundHelper() {
        if (backgroundHelper == null) {
            backgroundHelper = new BackgroundHelper(this);
        }
        return backgroundHelper;
    }

    /**
     * After the helper resolves the value, the resulting color int is stored on the view under
     * R.id.background_color_tag so code holding only the view can read it.
     */
    public void setBackgroundColor(String value) {
        String _value = value;
        getBackgroundHelper().setBackground(_value);
        setBackgroundColorTag(getBackgroundHelper().getBackgroundColor());
    }

    public void setBackgroundImage(String value) {
        getBackgroundHelper().setBackground("backgroundImage", value);
    }

    /**
     * Same as the String overload, but the int is passed straight to the helper.
     */
    public void setBackgroundColor(int color) {
        getBackgroundHelper().setBackgroundColor(color);
        setBackgroundColorTag(getBackgroundHelper().getBackgroundColor());
    }

    /**
     * Types other than String and Integer are ignored without error.
     */
    public void setBackgroundColorObject(Object value) {
        if (value instanceof String) {
            setBackgroundColor((String) value);
        } else if (value instanceof Integer) {
            setBackgroundColor(((Integer) value).intValue());
        }
    }

    /**
     * Needs the view to exist, so call only after init().
     */
    public void setBackgroundColorTag(int tag) {
        getView().setTag(R.id.background_color_tag, tag);
    }

    public void setBackgroundDrawable(Drawable value) {
        getBackgroundHelper().setBackgroundDrawable(value);
    }

    /**
     * Positive widths below 2 are raised to 2, while zero and negative values pass unchanged: 0.5
     * gives 2, 0 gives 0 and -1 gives -1. The value is not density scaled here.
     */
    public void setBorderWidthRight(float value) {
        float width = value > 0 ? Math.max(value, 2.f) : value;
        getBackgroundHelper().setBorderParameter("borderRightWidth", width);
        this.node.setBorder(YogaEdge.RIGHT, width);
    }

    public void setBorderWidthLeft(float value) {
        float width = value > 0 ? Math.max(value, 2.f) : value;
        getBackgroundHelper().setBorderParameter("borderLeftWidth", width);
        this.node.setBorder(YogaEdge.LEFT, width);
    }

    public void setBorderWidthTop(float value) {
        float width = value > 0 ? Math.max(value, 2.f) : value;
        getBackgroundHelper().setBorderParameter("borderTopWidth", width);
        this.node.setBorder(YogaEdge.TOP, width);
    }

    public void setBorderWidthBottom(float value) {
        float width = value > 0 ? Math.max(value, 2.f) : value;
        getBackgroundHelper().setBorderParameter("borderBottomWidth", width);
        this.node.setBorder(YogaEdge.BOTTOM, width);
    }

    /**
     * "3px" gives 3 and is used as is, with no density scaling and no minimum; a string that is
     * not a number after removing "px" throws NumberFormatException to the caller.
     */
    public void setBorderWidth(String value) {
        float width = Float.parseFloat(parseValueWithPixel(value));
        getBackgroundHelper().setBorderParameter("borderWidth", width);
        this.node.setBorder(YogaEdge.ALL, width);
    }

    /**
     * Scales first, then clamps, so a value that scales to 1.5 becomes 2 and one that scales to 0
     * stays 0.
     */
    public void setBorderWidth(float value) {
        float width = MaxUIDensityHelper.scale2px(getDisplay(), value);
        if (width > 0) {
            width = Math.max(width, 2.f);
        }
        getBackgroundHelper().setBorderParameter("borderWidth", width);
        this.node.setBorder(YogaEdge.ALL, width);
    }

    /**
     * The background always gets the width; the node's border edges only when isUpdateNode is
     * true, which is how text components keep their layout unchanged.
     */
    public void setBorderWidth(float value, boolean isUpdateNode) {
        float width = value > 0 ? Math.max(value, 2.f) : value;
        getBackgroundHelper().setBorderParameter("borderWidth", width);
        if (isUpdateNode) {
            this.node.setBorder(YogaEdge.ALL, width);
        }
    }

    public void setBorderRadiusTopLeft(float value) {
        getBackgroundHelper().setBorderParameter("borderTopLeftRadius", value);
    }

    public void setBorderRadiusTopRight(float value) {
        getBackgroundHelper().setBorderParameter("borderTopRightRadius", value);
    }

    public void setBorderRadiusBottomRight(float value) {
        getBackgroundHelper().setBorderParameter("borderBottomRightRadius", value);
    }

    public void setBorderRadiusBottomLeft(float value) {
        getBackgroundHelper().setBorderParameter("borderBottomLeftRadius", value);
    }

    /**
     * "8px" goes through the float path unscaled; "50%" is stored as the raw string; any other
     * suffix is ignored without effect.
     */
    public void setBorderRadiusBottomLeft(String value) {
        if (value.toLowerCase(Locale.ROOT).endsWith("px")) {
            setBorderRadiusBottomLeft(Float.parseFloat(parseValueWithPixel(value)));
        } else if (value.toLowerCase(Locale.ROOT).endsWith("%")) {
            getBackgroundHelper().setBorderParameter("borderBottomLeftRadius", value);
        }
    }

    /**
     * Four values are taken clockwise from the top-left corner: 0 top-left, 1 top-right, 2
     * bottom-right, 3 bottom-left. Pixel values are density scaled and percent values are not,
     * while auto and errors leave the radii unchanged.
     */
    public void setBorderRadiusAll(Object value) {
        MaxStyleParser.setSyntaxSugarValue(value, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setPercentValue(float value, int position, int count) {
                if (count == 1) {
                    getBackgroundHelper().setBorderRadiusPercent(value);
                } else if (count == 4) {
                    switch (position) {
                        case 0:
                            getBackgroundHelper().setBorderTopLeftRadiusPercent(value);
                            break;
                        case 1:
                            getBackgroundHelper().setBorderTopRightRadiusPercent(value);
                            break;
                        case 2:
                            getBackgroundHelper().setBorderBottomRightRadiusPercent(value);
                            break;
                        case 3:
                            getBackgroundHelper().setBorderBottomLeftRadiusPercent(value);
                            break;
                    }
                }
            }

            @Override
            public void setValue(float value, int position, int count) {
                value = MaxUIDensityHelper.scale2px(getDisplay(), value);
                if (count == 1) {
                    getBackgroundHelper().setBorderRadius(value);
                } else if (count == 4) {
                    switch (position) {
                        case 0:
                            getBackgroundHelper().setBorderTopLeftRadius(value);
                            break;
                        case 1:
                            getBackgroundHelper().setBorderTopRightRadius(value);
                            break;
                        case 2:
                            getBackgroundHelper().setBorderBottomRightRadius(value);
                            break;
                        case 3:
                            getBackgroundHelper().setBorderBottomLeftRadius(value);
                            break;
                    }
                }
            }

            @Override
            public void setAuto() {
            }

            @Override
            public void onError() {
            }
        });
    }

    public void setBorderColor(String value) {
        getBackgroundHelper().setBorderParameter("borderColor", value);
    }

    public void setBorderStyle(String value) {
        getBackgroundHelper().setBorderParameter("borderStyle", value);
    }


    /**
     * Returns at once on a second call. Listeners are cleared before the flag is set, and the node
     * keeps its layout values but loses its data, so setDirty does nothing afterwards.
     */
    public void onDestroy() {
        if (hasDestroy) {
            return;
        }

        if (view != null) {
            view.setOnTouchListener(null);
            view.setOnClickListener(null);
        }
        if (recycle != null) {
            // These are the pending percent-height listeners added in setHeight; each is removed
            // from the window's decor view observer and the list is emptied.
            ViewTreeObserver viewTreeObserver = getInstanceContext().getMaxBaseWindow().getAndroidWindow().getDecorView().getViewTreeObserver();
            for (ViewTreeObserver.OnGlobalLayoutListener layoutListener : recycle) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            }
            recycle.clear();
        }

        hasDestroy = true;

        if (backgroundHelper != null) {
            backgroundHelper.reset();
            backgroundHelper = null;
        }
        // Clearing the node's data is what makes setDirty return early for a destroyed component.
        if (getNode() != null) {
            getNode().setData(null);
        }
    }

    /**
     * The JS-side half of teardown: it releases the MaxFunction objects held in the event map.
     */
    public void onDestroyInJSThread() {
        releaseEventMap();
    }

    public boolean hasDestroy() {
        return this.hasDestroy;
    }


    public void setPositionType(YogaPositionType type) {
        node.setPositionType(type);
    }

    /**
     * Position offsets are given in density-independent units and scaled to pixels before reaching
     * the node.
     */
    public void setPositionLeft(float value) {
        node.setPosition(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(getDisplay(), value));
    }

    public void setPosition(float value) {
        node.setPosition(YogaEdge.ALL, MaxUIDensityHelper.scale2px(getDisplay(), value));
    }

    public void setPositionRight(float value) {
        node.setPosition(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(getDisplay(), value));
    }

    public void setPositionTop(float value) {
        node.setPosition(YogaEdge.TOP, MaxUIDensityHelper.scale2px(getDisplay(), value));
    }

    public void setPositionBottom(float topValue) {
        node.setPosition(YogaEdge.BOTTOM, MaxUIDensityHelper.scale2px(getDisplay(), topValue));
    }

    /**
     * null is ignored; a non-Boolean value throws ClassCastException at the cast. true disables
     * the press and release callbacks and false enables them again.
     */
    public void setDisable(Object object) {
        if (null != object) {
            enable = !(boolean) object;
        }
    }

    // 设置宽度百分比
    public void setWidthPercent(String value) {
        // "50%" becomes 50; the string must end in "%" or be a bare number, otherwise parseFloat
        // throws.
        this.node.setWidthPercent(Float.parseFloat(parseValueWithPercent(value)));
        requestLayout();
    }

    public void setWidthPercent(float percent) {
        this.node.setWidthPercent(percent);
        requestLayout();
    }

    public void setMaxWidthPercent(float percent) {
        this.node.setMaxWidthPercent(percent);
    }


    public void setMaxHeightPercent(float percent) {
        this.node.setMaxHeightPercent(percent);
    }


    /**
     * 设置最大宽度
     */
    public void setMaxWidth(Object maxWidth) {
        MaxStyleParser.setSyntaxSugarValue(maxWidth, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setValue(float value, int position, int count) {
                // value % 1 is 0 only for whole numbers, so 12.0 passes and 12.5 does not.
                if ((0 == value % 1) && count == 1) {
                    if (value >= 0) {
                        size.setMaxWidth((int) MaxUIDensityHelper.scale2px(getDisplay(), value));
                    } else {
                        MaxUILogger.e("容器最大宽度属性数值为负数：" + String.valueOf(maxWidth));
                        size.setMaxWidth(Integer.MIN_VALUE);
                    }
                } else {
                    size.setMaxWidth(Integer.MIN_VALUE);
                    MaxUILogger.e("容器最大宽度属性数值异常：" + String.valueOf(maxWidth));
                }
            }

            @Override
            public void setPercentValue(float value, int position, int count) {
                size.setMaxWidth(Integer.MIN_VALUE);
                MaxUILogger.e("容器最大宽度属性数值异常：" + String.valueOf(maxWidth));
            }

            @Override
            public void setAuto() {
                size.setMaxWidth(Integer.MIN_VALUE);
                MaxUILogger.e("容器最大宽度属性数值异常：" + String.valueOf(maxWidth));
            }

            @Override
            public void onError() {
                MaxUILogger.e("容器最大宽度属性数值异常：" + String.valueOf(maxWidth));
                size.setMaxWidth(Integer.MIN_VALUE);
            }
        });
    }

    /**
     * Same acceptance rules as setMaxWidth; a rejected value becomes Integer.MIN_VALUE, which Size
     * keeps as "no minimum".
     */
    public void setMinWidth(Object minWidth) {
        MaxStyleParser.setSyntaxSugarValue(minWidth, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setValue(float value, int position, int count) {
                if ((0 == value % 1) && count == 1) {
                    if (value >= 0) {
                        size.setMinWidth((int) MaxUIDensityHelper.scale2px(getDisplay(), value));
                    } else {
                        MaxUILogger.e("容器最小宽度属性数值为负数：" + String.valueOf(minWidth));
                        size.setMinWidth(Integer.MIN_VALUE);
                    }
                } else {
                    size.setMinWidth(Integer.MIN_VALUE);
                    MaxUILogger.e("容器最小宽度属性数值异常：" + String.valueOf(minWidth));
                }

            }

            @Override
            public void setPercentValue(float value, int position, int count) {
                size.setMinWidth(Integer.MIN_VALUE);
                MaxUILogger.e("容器最小宽度属性数值异常：" + String.valueOf(minWidth));
            }

            @Override
            public void setAuto() {
                size.setMinWidth(Integer.MIN_VALUE);
                MaxUILogger.e("容器最小宽度属性数值异常：" + String.valueOf(minWidth));
            }

            @Override
            public void onError() {
                MaxUILogger.e("容器最小宽度属性数值异常：" + String.valueOf(minWidth));
                size.setMinWidth(Integer.MIN_VALUE);
            }
        });
    }

    /**
     * Rejected values store Integer.MAX_VALUE directly, which Size keeps as "no maximum height".
     */
    public void setMaxHeight(Object maxHeight) {
        MaxStyleParser.setSyntaxSugarValue(maxHeight, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setValue(float value, int position, int count) {
                if ((0 == value % 1) && count == 1) {
                    if (value >= 0) {
                        size.setMaxHeight((int) MaxUIDensityHelper.scale2px(getDisplay(), value));
                    } else {
                        size.setMaxHeight(Integer.MAX_VALUE);
                        MaxUILogger.e("容器最大高度属性数值为负数：" + String.valueOf(maxHeight));
                    }
                } else {
                    size.setMaxHeight(Integer.MAX_VALUE);
                    MaxUILogger.e("容器最大高度属性数值异常：" + String.valueOf(maxHeight));
                }
            }

            @Override
            public void setPercentValue(float value, int position, int count) {
                size.setMaxHeight(Integer.MAX_VALUE);
                MaxUILogger.e("容器最大高度属性数值异常：" + String.valueOf(maxHeight));
            }

            @Override
            public void setAuto() {
                size.setMaxHeight(Integer.MAX_VALUE);
                MaxUILogger.e("容器最大高度属性数值异常：" + String.valueOf(maxHeight));
            }

            @Override
            public void onError() {
                MaxUILogger.e("容器最大高度属性数值异常：" + String.valueOf(maxHeight));
                size.setMaxHeight(Integer.MAX_VALUE);
            }
        });
    }

    /**
     * Whole non-negative numbers go through Size; percent and bad numbers store Integer.MIN_VALUE
     * there too.
     */
    public void setMinHeight(Object minHeight) {
        MaxStyleParser.setSyntaxSugarValue(minHeight, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setValue(float value, int position, int count) {
                if ((0 == value % 1) && count == 1) {
                    if (value >= 0) {
                        size.setMinHeight((int) MaxUIDensityHelper.scale2px(getDisplay(), value));
                    } else {
                        MaxUILogger.e("容器最大宽度属性数值为负数：" + String.valueOf(minHeight));
                        size.setMinHeight(Integer.MIN_VALUE);
                    }
                } else {
                    size.setMinHeight(Integer.MIN_VALUE);
                    MaxUILogger.e("容器最小高度属性数值异常：" + String.valueOf(minHeight));
                }
            }

            @Override
            public void setPercentValue(float value, int position, int count) {
                size.setMinHeight(Integer.MIN_VALUE);
                MaxUILogger.e("容器最小高度属性数值异常：" + String.valueOf(minHeight));
            }

            @Override
            public void setAuto() {
                // Auto and error write straight to the node and bypass Size, so Size's cached
                // minHeight is unchanged and the next Size.process() writes that cached value over
                // this one.
                node.setMinHeight(Integer.MIN_VALUE);
                requestLayout();
                MaxUILogger.e("容器最小高度属性数值异常：" + String.valueOf(minHeight));
            }

            @Override
            public void onError() {
                MaxUILogger.e("容器最小高度属性数值异常：" + String.valueOf(minHeight));
                node.setMinHeight(Integer.MIN_VALUE);
                requestLayout();
            }
        });
    }

    public void setAlignSelf(YogaAlign alignSelf) {
        node.setAlignSelf(alignSelf);
    }

    public void setFlex(float flex) {
        node.setFlex(flex);
    }


    /**
     * @param width 百分比/像素/auto
     */
    public void setWidth(String width) {
        if (TextUtils.isEmpty(width)) {
            return;
        }
        if (width.toLowerCase().endsWith("px")) {
            float parseFloat = Float.parseFloat(parseValueWithPixel(width));
            this.node.setWidth(MaxUIDensityHelper.scale2px(getDisplay(), parseFloat));
        } else if (width.toLowerCase().endsWith("%")) {
            this.node.setWidthPercent(Float.parseFloat(parseValueWithPercent(width)));
        } else if ("auto".equalsIgnoreCase(width)) {
            this.node.setWidthAuto();
        }
        requestLayout();
    }

    /**
     * value is in density-independent units and is scaled to pixels here.
     */
    public void setWidth(float value) {
        float width = MaxUIDensityHelper.scale2px(getDisplay(), value);
        node.setWidth(width);
        requestLayout();
    }

    /**
     * A number is density scaled through setWidth(float) and a percent goes through
     * setWidthPercent(float). Auto resets the width without requesting layout, and a parse error
     * is only logged.
     */
    public void setWidthObject(Object value) {
        MaxStyleParser.setSyntaxSugarValue(value, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setValue(float value, int position, int count) {
                setWidth(value);
            }

            @Override
            public void setPercentValue(float value, int position, int count) {
                setWidthPercent(value);
            }

            @Override
            public void setAuto() {
                setWidthAuto();
            }

            @Override
            public void onError() {
                MaxStyleParser.parseFieldErrorLog(Component.this, "width", value);
            }
        });
    }

    /**
     * "50%" gives "50"; without a trailing "%" the input comes back unchanged.
     */
    private String parseValueWithPercent(String width) {
        return width.toLowerCase(Locale.ROOT).endsWith("%") ? width.toLowerCase(Locale.ROOT).replace("%", "") : width;
    }

    /**
     * "12PX" gives "12"; without a trailing "px" the input comes back unchanged.
     */
    public String parseValueWithPixel(String width) {
        return width.toLowerCase().endsWith("px") ? width.toLowerCase().replace("px", "") : width;
    }

    /**
     * "16px" or "16PX" gives 16 and a Number gives its float value. An unparsable string is logged
     * and gives 0, and null or other types also give 0, so callers never see an exception from
     * here.
     */
    public float parsePxFloat(Object value) {
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).toLowerCase().replaceAll("px", ""));
            } catch (NumberFormatException e) {
                MaxUILogger.e("MAX.DOM", getId() + "== parsePxFloat Error ==" + value);
            }
        } else if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return 0f;
    }

    public void setWidthAuto() {
        this.node.setWidthAuto();
    }

    /**
     * Reads the display from tinyContext directly, so the context must already be set.
     */
    public float scalePx(float px) {
        return MaxUIDensityHelper.scale2px(this.tinyContext.getDisplay(), px);
    }

    /**
     * 传入的参数为数值、百分比或 auto
     *
     * @param height
     */
    public void setHeight(Object height) {
        MaxStyleParser.setSyntaxSugarValue(height, new MaxStyleParser.SyntaxSugarValueHandle() {

            @Override
            public void setValue(float value, int position, int count) {
                setHeightValue(MaxUIDensityHelper.scale2px(getDisplay(), value));
            }

            @Override
            public void setPercentValue(float value, int position, int count) {
                try {
                    Component<? extends View> parent = getParent();
                    // The parent only counts as having a declared height when its styles map holds
                    // a non-null "height" entry.
                    boolean styleHeightIsEmpty = true;
                    if (parent != null) {
                        Map<String, Object> parentStyles = parent.styles;
                        if (parentStyles != null && parentStyles.get("height") != null) {
                            styleHeightIsEmpty = false;
                        }
                    }
                    // Deferral happens only when the parent has no declared height and its Yoga
                    // layout height is still 0; in every other case the percent is applied at
                    // once.
                    if (getParent() != null && (getParent().getStyles() == null || styleHeightIsEmpty) && getParent().getLayoutHeight() == 0) {
                        // Auto is applied first, so the view has a usable height while it waits
                        // for the parent's layout.
                        setHeightAuto();
                        // A view not yet attached to a parent gets no listener and keeps the auto
                        // height.
                        if (getView().getParent() == null) {
                            return;
                        }
                        // 父布局尚未测量出高度时，等待布局完成后再决定百分比还是自适应
                        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // One-shot listener: it removes itself from recycle and from the
                                // observer before deciding, so it runs at most once.
                                recycle.remove(this);
                                try {
                                    ViewGroup viewGroup = (ViewGroup) getView().getParent();
                                    viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // Inner height is the measured height minus vertical padding:
                                    // measured 300 with padding 10 and 10 gives 280.
                                    float height = viewGroup.getMeasuredHeight() - viewGroup.getPaddingTop() - viewGroup.getPaddingBottom();
                                    // A zero inner height, or one equal to this view's own height,
                                    // means the parent gives no room beyond this view. Auto is
                                    // kept only when the grandparent lays out as a column and the
                                    // parent neither grows nor shrinks; otherwise the percent is
                                    // applied.
                                    if (height == 0 || height == view.getHeight()) {
                                        if (getParent() != null && getParent().getNode() != null &&
                                                getParent().getParent() != null && getParent().getParent().getNode() != null
                                                && YogaFlexDirection.COLUMN.equals(getParent().getParent().getNode().getFlexDirection()) &&
                                                getParent().getNode().getFlexGrow() == 0 && getParent().getNode().getFlexShrink() == 0) {
                                            setHeightAuto();
                                        } else {
                                            setHeightPercent(value);
                                        }
                                    } else {
                                        setHeightPercent(value);
                                    }
                                } catch (Exception e) {
                                    setHeightPercent(value);
                                }
                            }
                        };
                        // Created on first use; onDestroy removes every listener still in it.
                        if (recycle == null) {
                            recycle = new ArrayList<>();
                        }
                        recycle.add(listener);
                        ((ViewGroup) getView().getParent()).getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    } else {
                        setHeightPercent(value);
                    }
                } catch (Exception e) {
                    setHeightPercent(value);
                }
            }

            @Override
            public void setAuto() {
                setHeightAuto();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Expects pixels, so callers must scale first, as setHeight does.
     */
    public void setHeightValue(float height) {
        this.node.setHeight(height);
        requestLayout();
    }

    public void setHeightAuto() {
        this.node.setHeightAuto();
        requestLayout();
    }

    public void setHeightPercent(float heightPercent) {
        this.node.setHeightPercent(heightPercent);
        requestLayout();
    }

    /**
     * A String is parsed and a Number is used as is, while null or other types give 0. An
     * unparsable string such as "abc" also gives 0 and is logged.
     */
    public void setFlexGrow(Object flexGrow) {
        try {
            if (flexGrow instanceof String) {
                getNode().setFlexGrow(Float.parseFloat((String) flexGrow));
            } else if (flexGrow instanceof Number) {
                getNode().setFlexGrow(((Number) flexGrow).floatValue());
            } else {
                getNode().setFlexGrow(0);
            }
        } catch (NumberFormatException e) {
            getNode().setFlexGrow(0);
            MaxUILogger.e("======", getId() + "flexGrow参数异常 " + flexGrow);
        }
    }

    /**
     * Same rules as setFlexGrow, for shrink.
     */
    public void setFlexShrink(Object flexShrink) {
        try {
            if (flexShrink instanceof String) {
                getNode().setFlexShrink(Float.parseFloat((String) flexShrink));
            } else if (flexShrink instanceof Number) {
                getNode().setFlexShrink(((Number) flexShrink).floatValue());
            } else {
                getNode().setFlexShrink(0);
            }
        } catch (NumberFormatException e) {
            getNode().setFlexShrink(0);
            MaxUILogger.e("======", getId() + "flexShrink参数异常 " + flexShrink);
        }
    }


    /**
     * Returns the node's raw width value, whose meaning depends on getWidthUnit(): pixels for
     * POINT, a percentage for PERCENT.
     */
    public float getWidthValue() {
        return this.node.getWidth().value;
    }

    public YogaUnit getWidthUnit() {
        return this.node.getWidth().unit;
    }

    public float getHeightValue() {
        return this.node.getHeight().value;
    }

    public YogaUnit getHeightUnit() {
        return this.node.getHeight().unit;
    }

    public float getMaxWidthValue() {
        return this.node.getMaxWidth().value;
    }

    public YogaUnit getMaxWidthUnit() {
        return this.node.getMaxWidth().unit;
    }

    public float getMaxHeightValue() {
        return this.node.getMaxHeight().value;
    }

    public YogaUnit getMaxHeightUnit() {
        return this.node.getMaxHeight().unit;
    }

    /**
     * Layout height is only meaningful after Yoga has computed layout; before that it is not a
     * measured size.
     */
    public float getLayoutHeight() {
        return this.node.getLayoutHeight();
    }

    /**
     * Calling this creates the background helper if none exists, because it goes through
     * getBackgroundHelper().
     */
    @Override
    public String toString() {
        return this.type + " id ='" + this.id + " tag = " + this.tag + " ' style={ width: "
                + this.node.getWidth().toString() + ", height: " + this.node.getHeight().toString()
                + ", displayWidth: " + this.node.getLayoutWidth() + ", displayHeight: " + this.node.getLayoutHeight()
                + ", borderWidth:" + getBackgroundHelper().getBorderWidth()
                + ", backgroundColor: " + getBackgroundHelper().getBackgroundColor() + ", }";
    }

    public T getView() {
        return this.view;
    }

    /**
     * Does nothing when no view exists, so node-only setters can run before a view is created.
     */
    public void requestLayout() {
        if (getView() != null) {
            getView().requestLayout();
        }
    }

    /**
     * Only a FlexboxLayout parent is told to redraw this child; other parents are left alone. The
     * view must not be null.
     */
    public void invalidate() {
        ViewParent viewParent = getView().getParent();
        if (viewParent instanceof FlexboxLayout) {
            ((FlexboxLayout) viewParent).invalidate(getView());
        }
    }

    /**
     * Skips nodes whose data was cleared in onDestroy and nodes already marked dirty.
     */
    public void setDirty() {
        if (node.getData() != null && !node.isDirty()) {
            node.dirty();
        }
    }

    /**
     * 组件属性使用的解析器
     */
    public Class<? extends MaxBasePropsParser> parser() {
        return MaxBasePropsParser.class;
    }

    /**
     * Called once from init(), after the node exists but before the view is tagged.
     */
    public abstract T onCreateView();

    public void onViewCreated() {
    }

    /**
     * Default is true; subclasses override to opt out.
     */
    public boolean isNeedMount() {
        return true;
    }

    /**
     * The Yoga node must exist before the view is created and tagged, because the view carries the
     * node under R.id.component_node for the layout code. id is usually still null here; setId()
     * updates the plain tag later.
     */
    public void init() {
        this.node = WebNodeFactory.create();
        this.view = onCreateView();
        this.view.setTag(R.id.component_node, this.node);
        view.setTag(id);
        this.view.setTag(R.id.component_id, id);
        // The nested maps are stored by reference, so later collectDebugDataProps/Styles calls
        // show up in componentInfo.
        componentInfo.put("props", componentInfoProps);
        componentInfo.put("styles", componentInfoStyle);
        hookTouch();
    }

    public void setType(String type) {
        this.type = type;
        collectDebugData("type", type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        collectDebugData("name", name);
    }


    /**
     * Returns a new wrapper on each call around the current view and node.
     */
    public ViewNode getViewNode() {
        return new ViewNode(this.view, this.node);
    }

    /**
     * "gone" removes the node from layout (Yoga display NONE) and hides the view. "invisible"
     * keeps its space but hides it, and anything else shows it. A non-String value throws
     * ClassCastException.
     */
    public void setVisibility(Object value) {
        visibility = (String) value;
        if (TextUtils.equals("gone", visibility)) {
            node.setDisplay(YogaDisplay.NONE);
            getView().setVisibility(View.GONE);
        } else if (TextUtils.equals("invisible", visibility)) {
            node.setDisplay(YogaDisplay.FLEX);
            getView().setVisibility(View.INVISIBLE);
        } else {
            node.setDisplay(YogaDisplay.FLEX);
            getView().setVisibility(View.VISIBLE);
        }
    }

    public String getVisibility() {
        return visibility;
    }

    public void setEventMap(Map<String, Object> eventMap) {
        this.eventMap = eventMap;
    }

    public Map<String, Object> getEventMap() {
        return eventMap;
    }

    /**
     * Iterates over a copy in an ArrayMap rather than eventMap itself, releases each MaxFunction
     * value, then drops the map; non-function values are skipped.
     */
    public void releaseEventMap() {
        if (eventMap != null) {
            ArrayMap<Object, Object> arrayMap = new ArrayMap<>();
            arrayMap.putAll(eventMap);
            for (Object entity : arrayMap.values()) {
                if (entity instanceof MaxFunction) {
                    ((MaxFunction) entity).release();
                }
            }
            eventMap = null;
        }
    }

    /**
     * Flexbox and nested-scroll containers take padding through the Yoga node; any other view gets
     * Android padding directly, keeping its other three edges. The scaled value is truncated, so a
     * scaled 27.5 becomes 27. Failures are reported to JS as exceptions.
     */
    public void setPadding(Object value, YogaEdge edge) {
        try {
            float dpValue = parsePxFloat(value);
            float newValue = MaxUIDensityHelper.scale2px(getDisplay(), dpValue);
            int intValue = (int) newValue;
            boolean flexboxLayout = getView() instanceof FlexboxLayout;
            if (flexboxLayout || getView() instanceof NestedScrollView) {
                node.setPadding(edge, intValue);
            } else {
                int left = getView().getPaddingLeft();
                int right = getView().getPaddingRight();
                int top = getView().getPaddingTop();
                int bottom = getView().getPaddingBottom();
                switch (edge) {
                    case ALL:
                        getView().setPadding(intValue, intValue, intValue, intValue);
                        break;
                    case LEFT:
                    // START and END are mapped to left and right without regard to layout
                    // direction.
                    case START:
                        getView().setPadding(intValue, top, right, bottom);
                        break;
                    case RIGHT:
                    case END:
                        getView().setPadding(left, top, intValue, bottom);
                        break;
                    case TOP:
                        getView().setPadding(left, intValue, right, bottom);
                        break;
                    case BOTTOM:
                        getView().setPadding(left, top, right, intValue);
                        break;
                    case VERTICAL:
                        getView().setPadding(left, intValue, right, intValue);
                        break;
                    case HORIZONTAL:
                        getView().setPadding(intValue, top, intValue, bottom);
                        break;
                    default:
                        break;
                }
            }
        } catch (NumberFormatException e) {
            // parsePxFloat already turns bad strings into 0, so a format error reaching here would
            // come from elsewhere in the block.
            getMaxUIContext().getJSContext().throwJSException("padding format error: " + value);
            e.printStackTrace();
        } catch (Exception e) {
            getMaxUIContext().getJSContext().throwJSException(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Two separate calls, so each edge is parsed, scaled and applied on its own.
     */
    public void setPaddingVertical(Object value) {
        setPadding(value, YogaEdge.TOP);
        setPadding(value, YogaEdge.BOTTOM);
    }

    public void setPaddingHorizontal(Object value) {
        setPadding(value, YogaEdge.LEFT);
        setPadding(value, YogaEdge.RIGHT);
    }

    public void setPaddingLeft(Object value) {
        setPadding(value, YogaEdge.LEFT);
    }

    public void setPaddingRight(Object value) {
        setPadding(value, YogaEdge.RIGHT);
    }

    public void setPaddingTop(Object value) {
        setPadding(value, YogaEdge.TOP);
    }

    public void setPaddingBottom(Object value) {
        setPadding(value, YogaEdge.BOTTOM);
    }

    /**
     * Four values are taken as top, right, bottom, left (position 0 to 3); one value sets every
     * edge. Percent, auto and errors are ignored.
     */
    public void setPaddingAll(Object value) {
        MaxStyleParser.setSyntaxSugarValue(value, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setPercentValue(float value, int position, int count) {

            }

            @Override
            public void setValue(float value, int position, int count) {
                if (count == 1) {
                    setPadding(value, YogaEdge.ALL);
                } else if (count == 4) {
                    switch (position) {
                        case 0:
                            setPadding(value, YogaEdge.TOP);
                            break;
                        case 1:
                            setPadding(value, YogaEdge.RIGHT);
                            break;
                        case 2:
                            setPadding(value, YogaEdge.BOTTOM);
                            break;
                        case 3:
                            setPadding(value, YogaEdge.LEFT);
                            break;
                    }
                }
            }

            @Override
            public void setAuto() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Same one-or-four rules and top, right, bottom, left order as setPaddingAll, but always on
     * the Yoga node and density scaled here.
     */
    public void setMarginAll(Object value) {
        MaxStyleParser.setSyntaxSugarValue(value, new MaxStyleParser.SyntaxSugarValueHandle() {
            @Override
            public void setPercentValue(float value, int position, int count) {
            }

            @Override
            public void setValue(float value, int position, int count) {
                if (count == 1) {
                    node.setMargin(YogaEdge.ALL, MaxUIDensityHelper.scale2px(getDisplay(), value));
                } else if (count == 4) {
                    switch (position) {
                        case 0:
                            node.setMargin(YogaEdge.TOP, MaxUIDensityHelper.scale2px(getDisplay(), value));
                            break;
                        case 1:
                            node.setMargin(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(getDisplay(), value));
                            break;
                        case 2:
                            node.setMargin(YogaEdge.BOTTOM, MaxUIDensityHelper.scale2px(getDisplay(), value));
                            break;
                        case 3:
                            node.setMargin(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(getDisplay(), value));
                            break;
                    }
                }
            }

            @Override
            public void setAuto() {
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Accepts "8px" or a number through parsePxFloat, so bad input gives a margin of 0 rather than
     * an error.
     */
    public void setMarginLeft(Object value) {
        this.node.setMargin(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(getDisplay(), parsePxFloat(value)));
    }

    public void setMarginRight(Object value) {
        this.node.setMargin(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(getDisplay(), parsePxFloat(value)));
    }

    public void setMarginTop(Object value) {
        this.node.setMargin(YogaEdge.TOP, MaxUIDensityHelper.scale2px(getDisplay(), parsePxFloat(value)));
    }

    public void setMarginBottom(Object value) {
        this.node.setMargin(YogaEdge.BOTTOM, MaxUIDensityHelper.scale2px(getDisplay(), parsePxFloat(value)));
    }

    public void setMarginVertical(Object value) {
        this.node.setMargin(YogaEdge.VERTICAL, MaxUIDensityHelper.scale2px(getDisplay(), parsePxFloat(value)));
    }

    public void setMarginHorizontal(Object value) {
        this.node.setMargin(YogaEdge.HORIZONTAL, MaxUIDensityHelper.scale2px(getDisplay(), parsePxFloat(value)));
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The plain view tag is updated through DataStreamScheduler, so it may land after this method
     * returns; R.id.component_id is not changed here.
     */
    public void setId(String id) {
        this.id = id;
        if (view != null) {
            DataStreamScheduler.handler(() -> view.setTag(id));
        }
        collectDebugData("id", id);
    }

    public String getTag() {
        return this.tag;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public QuickJSContext getJSContext() {
        return this.tinyContext.getJSContext();
    }

    @Override
    public MaxUIDisplay getDisplay() {
        return this.tinyContext.getDisplay();
    }

    @Override
    public MaxUIInstance getInstanceContext() {
        return this.tinyContext.getInstanceContext();
    }

    public MaxHandler getEngineHandler() {
        return this.mEngineHandler;
    }

    public void setEngineHandler(MaxHandler handler) {
        this.mEngineHandler = handler;
    }

    public MaxHandler getUIHandler() {
        return this.mUIHandler;
    }

    public void setUIHandler(MaxHandler handler) {
        this.mUIHandler = handler;
    }


    public Map<String, Object> getProps() {
        return props;
    }

    /**
     * With collection enabled the debug props map is replaced by this same map, so later
     * collectDebugDataProps writes go into props.
     */
    public void setProps(Map<String, Object> propsMap) {
        props = propsMap;
        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()) {
            componentInfoProps = props;
        }
    }

    public Map<String, Object> getStyles() {
        return styles;
    }

    /**
     * Same aliasing as setProps, for styles.
     */
    public void setStyles(Map<String, Object> stylesValue) {
        styles = stylesValue;
        if (MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()) {
            componentInfoStyle = styles;
        }
    }

    /**
     * Resets the node style and the background helper, and enables touch again, since
     * setDisable(false) sets enable to true.
     */
    public void resetStyle() {
        NodeStylesHelper.resetNodeStyle(node);
        if (backgroundHelper != null) {
            backgroundHelper.reset();
        }
        setDisable(false);
    }

    public String getType() {
        return this.type;
    }

    public void setLayer(int value) {
        this.layer = value;
    }

    public int getLayer() {
        return this.layer;
    }

    public void setParent(Component<? extends View> parent) {
        this.parent = parent;
    }

    public Component<? extends View> getParent() {
        return this.parent;
    }

    /**
     * A Boolean is used as is, a String goes through PatternUtils.parseBoolean, and any other type
     * counts as false. Example: with condition true, "false" hides the view and notifies no
     * children; a later true shows it and notifies each live child.
     */
    public void setCondition(Object value) {
        boolean newCondition = false;
        if (value instanceof Boolean) {
            newCondition = (boolean) value;
        } else if (value instanceof String) {
            newCondition = PatternUtils.parseBoolean(value);
        }
        if (condition == newCondition) {
            return;
        }
        condition = newCondition;
        setVisibility(condition ? "visible" : "gone");
        if (condition && !hasDestroy()) {
            //代表置为true的时候
            List<WeakReference<Component<? extends View>>> children = conditionListenChildren;
            // Children are told only when the condition turns true and this component is not
            // destroyed.
            if (children != null) {
                for (WeakReference<Component<? extends View>> ref : children) {
                    Component<? extends View> child = ref.get();
                    if (child != null && !child.hasDestroy()) {
                        child.parentConditionChange(newCondition);
                    }
                }
            }
        }
        // visibility_tag 记录组件真正的隐藏状态
        getView().setTag(R.id.visibility_tag, condition);
    }

    /**
     * Empty in the base class; subclasses react to an ancestor's condition turning true.
     */
    public void parentConditionChange(boolean value) {
    }

    /**
     * 将自身注册到各级父布局的条件渲染监听列表
     */
    public void registerToRoot() {
        // Every ancestor is cast to ComponentLayout, so an ancestor of another type throws
        // ClassCastException. Registering with every level lets a condition change on any ancestor
        // reach this component.
        ComponentLayout parent = (ComponentLayout) getParent();
        while (parent != null) {
            parent.addConditionComponent(this);
            parent = (ComponentLayout) parent.getParent();
        }
    }

    public void unRegisterToRoot() {
        // Removes every entry pointing at this component from each ancestor's list; entries whose
        // referent is already cleared are not equal to this and are left in place.
        ComponentLayout parent = (ComponentLayout) getParent();
        while (parent != null) {
            Iterator<WeakReference<Component<? extends View>>> it = parent.getConditionListenChildren().iterator();
            while (it.hasNext()) {
                WeakReference<Component<? extends View>> child = it.next();
                if (ObjectUtils.equals(child.get(), this)) {
                    it.remove();
                }
            }
            parent = (ComponentLayout) parent.getParent();
        }
    }

    public void setUnderContainer(int value) {
        this.underContainer = value;
    }

    public int getUnderContainer() {
        return this.underContainer;
    }


    public List<WeakReference<Component<? extends View>>> getConditionListenChildren() {
        return this.conditionListenChildren;
    }

    public void setLocaleText(Object value) {
    }

    /**
     * Looks up the current language from ConfigContext. If translations holds {"en": {"ok": "OK"}}
     * and the language is "en", key "ok" gives "OK"; a missing language or key gives defaultText.
     */
    public String getI18nValue(Map<String, Map<String, String>> translations, String key, String defaultText) {
        Map<String, String> map = translations.get(ConfigContext.get("currentLanguage", String.class));
        if (map != null) {
            String s = map.get(key);
            if (s != null) {
                return s;
            }
        }
        return defaultText;
    }

    public void setOnDataChangeListener(OnTwoWayBindingDataChangeListener onTwoWayBindingDataChangeListener) {
        this.onTwoWayBindingDataChangeListener = onTwoWayBindingDataChangeListener;
    }

    public void setOnPressCallback(OnPressFunc onPressCallback) {
        this.onPressCallback = onPressCallback;
    }

    public void setOnReleaseFunc(OnReleaseFunc onReleaseFunc) {
        this.onReleaseFunc = onReleaseFunc;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void twoWayBindingDataChange(String key, Object value, int keyType) {
        if (onTwoWayBindingDataChangeListener != null) {
            onTwoWayBindingDataChangeListener.onChange(key, value, keyType);
        }
    }

    /**
     * The base class has no children and always returns null.
     */
    public Component isMyChild(String componentkey) {

        return null;
    }

    public void onComponentAdded() {

    }

    // ------------ limit.start ------------ //

    /**
     * 重置组件
     */
    public void reset() {

    }

    /**
     * Keeps the four limits in pixels. Integer.MIN_VALUE for a minimum and Integer.MAX_VALUE for a
     * maximum mean no limit. Each setter calls process(), which writes all four to the node again.
     */
    public class Size {
        private int maxHeight = Integer.MAX_VALUE;
        private int minHeight = Integer.MIN_VALUE;
        private int maxWidth = Integer.MAX_VALUE;
        private int minWidth = Integer.MIN_VALUE;

        private void process() {
            // Any negative limit becomes "no limit", so a rejected maxWidth stored as
            // Integer.MIN_VALUE ends up as Integer.MAX_VALUE.
            if (minWidth < 0) {
                minWidth = Integer.MIN_VALUE;
            }

            if (maxWidth < 0) {
                maxWidth = Integer.MAX_VALUE;
            }

            if (minHeight < 0) {
                minHeight = Integer.MIN_VALUE;
            }

            if (maxHeight < 0) {
                maxHeight = Integer.MAX_VALUE;
            }

            // 统一因为大小颠倒而产生的脏数据
            if (minWidth > maxWidth) {
                maxWidth = minWidth;
            }

            if (minHeight > maxHeight) {
                maxHeight = minHeight;
            }

            getNode().setMinWidth(minWidth);
            getNode().setMaxWidth(maxWidth);
            getNode().setMinHeight(minHeight);
            getNode().setMaxHeight(maxHeight);
            requestLayout();
        }

        public void setMaxHeight(int value) {
            maxHeight = value;
            process();
        }

        public void setMaxWidth(int value) {
            maxWidth = value;
            process();
        }

        public void setMinHeight(int value) {
            minHeight = value;
            process();
        }

        public void setMinWidth(int value) {
            minWidth = value;
            process();
        }

        public int getMinWidth() {
            return minWidth;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMinHeight() {
            return minHeight;
        }

        public int getMaxHeight() {
            return maxHeight;
        }
    }

    // ------------ limit.end ------------ //

    /**
     * 包装点击监听，并记录点击事件的性能会话
     *
     * @param listener
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if (getView() != null) {
            getView().setOnClickListener((v) -> {
                if (listener == null) return;
                int eventId = MaxPerformance.beginSession("click", "event");
                listener.onClick(v);
                MaxPerformance.endSession(eventId);
            });
        }
    }

    /**
     * Sets the view's elevation on the z axis, which affects drawing order; the Yoga node is not
     * changed.
     */
    public void setZ(float v) {
        getView().setZ(v);
    }

    /**
     * The boolean result is returned as the touch listener's result, so true consumes the event.
     */
    public interface OnPressFunc {
        boolean call(Component component);
    }

    public interface OnReleaseFunc {
        boolean call(Component component);
    }
}
