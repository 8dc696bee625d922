// Stand-in for Facebook Yoga's Java API, handing the layout work to the real Yoga of org.lwjgl:lwjgl-yoga.
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

import java.lang.ref.Cleaner;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.yoga.YGMeasureFunc;
import org.lwjgl.util.yoga.YGValue;
import org.lwjgl.util.yoga.Yoga;

/**
 * A Java node owning one native Yoga node. The child list and owner are kept here beside the
 * native ones; the enums' ordinals are Yoga's own values. A node's native memory is freed once the
 * node is unreachable (a tree holds its children and each child its owner, so a tree goes at once).
 * Yoga's fatal assertions are raised here as IllegalStateException before the native call.
 */
public class YogaNode {
    private static final Map<Long, WeakReference<YogaNode>> NODES = new ConcurrentHashMap<>();
    private static final Cleaner CLEANER = Cleaner.create();
    private static final ThreadLocal<Throwable> MEASURE_ERROR = new ThreadLocal<>();
    // One native callback for all nodes; it finds the Java node by its native pointer.
    private static final YGMeasureFunc MEASURE = YGMeasureFunc.create((ptr, width, widthMode, height, heightMode, size) -> {
        try {
            YogaNode node = NODES.get(ptr).get();
            long output = node.measureFunction.measure(node, width, YogaMeasureMode.values()[widthMode],
                    height, YogaMeasureMode.values()[heightMode]);
            size.set(Float.intBitsToFloat((int) (output >>> 32)), Float.intBitsToFloat((int) output));
        } catch (Throwable t) {
            // Native code cannot carry it; calculateLayout throws it once Yoga returns.
            MEASURE_ERROR.set(t);
            size.set(0, 0);
        }
    });

    private final long ptr = YGNodeNew();
    private final List<YogaNode> children = new ArrayList<>();
    private YogaNode owner;
    private Object data;
    private YogaMeasureFunction measureFunction;

    YogaNode() {
        long p = ptr;
        NODES.put(p, new WeakReference<>(this));
        CLEANER.register(this, () -> {
            NODES.remove(p);
            YGNodeFinalize(p);
        });
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    private YogaValue value(BiFunction<Long, YGValue, YGValue> getter) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            YGValue v = getter.apply(ptr, YGValue.malloc(stack));
            return new YogaValue(v.value(), YogaUnit.values()[v.unit()]);
        }
    }

    public void addChildAt(YogaNode child, int i) {
        check(child.owner == null, "Child already has a owner, it must be removed first.");
        check(measureFunction == null, "Cannot add child: Nodes with measure functions cannot have children.");
        YGNodeInsertChild(ptr, child.ptr, i);
        children.add(i, child);
        child.owner = this;
    }

    /**
     * Removing from a node with no children throws IndexOutOfBoundsException from the list in this
     * stub, unlike Facebook Yoga, which throws IllegalStateException when the node has never had
     * children.
     */
    public YogaNode removeChildAt(int i) {
        YogaNode child = children.remove(i);
        YGNodeRemoveChild(ptr, child.ptr);
        child.owner = null;
        return child;
    }

    public YogaNode getChildAt(int i) {
        return children.get(i);
    }

    public int getChildCount() {
        return children.size();
    }

    public YogaNode getOwner() {
        return owner;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void calculateLayout(float width, float height) {
        YGNodeCalculateLayout(ptr, width, height, YGNodeStyleGetDirection(ptr));
        // Keeps the tree, and so its measure functions and native nodes, alive until Yoga returns.
        Reference.reachabilityFence(this);
        Throwable t = MEASURE_ERROR.get();
        if (t != null) {
            MEASURE_ERROR.remove();
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw (RuntimeException) t;
        }
    }

    public void dirty() {
        check(measureFunction != null, "Only leaf nodes with custom measure functions should manually mark themselves as dirty");
        YGNodeMarkDirty(ptr);
    }

    public boolean isDirty() {
        return YGNodeIsDirty(ptr);
    }

    public boolean isMeasureDefined() {
        return measureFunction != null;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        check(measureFunction == null || children.isEmpty(), "Cannot set measure function: Nodes with measure functions cannot have children.");
        this.measureFunction = measureFunction;
        YGNodeSetMeasureFunc(ptr, measureFunction == null ? null : MEASURE);
    }

    public float getLayoutX() {
        return YGNodeLayoutGetLeft(ptr);
    }

    public float getLayoutY() {
        return YGNodeLayoutGetTop(ptr);
    }

    public float getLayoutWidth() {
        return YGNodeLayoutGetWidth(ptr);
    }

    public float getLayoutHeight() {
        return YGNodeLayoutGetHeight(ptr);
    }

    public float getLayoutPadding(YogaEdge edge) {
        return YGNodeLayoutGetPadding(ptr, edge.ordinal());
    }

    public YogaValue getWidth() {
        return value(Yoga::YGNodeStyleGetWidth);
    }

    public YogaValue getHeight() {
        return value(Yoga::YGNodeStyleGetHeight);
    }

    public YogaValue getMaxWidth() {
        return value(Yoga::YGNodeStyleGetMaxWidth);
    }

    public YogaValue getMaxHeight() {
        return value(Yoga::YGNodeStyleGetMaxHeight);
    }

    public YogaValue getPadding(YogaEdge edge) {
        return value((p, v) -> YGNodeStyleGetPadding(p, edge.ordinal(), v));
    }

    public YogaValue getPosition(YogaEdge edge) {
        return value((p, v) -> YGNodeStyleGetPosition(p, edge.ordinal(), v));
    }

    public YogaPositionType getPositionType() {
        return YogaPositionType.values()[YGNodeStyleGetPositionType(ptr)];
    }

    public YogaFlexDirection getFlexDirection() {
        return YogaFlexDirection.values()[YGNodeStyleGetFlexDirection(ptr)];
    }

    public YogaJustify getJustifyContent() {
        return YogaJustify.values()[YGNodeStyleGetJustifyContent(ptr)];
    }

    public YogaAlign getAlignItems() {
        return YogaAlign.values()[YGNodeStyleGetAlignItems(ptr)];
    }

    public YogaAlign getAlignSelf() {
        return YogaAlign.values()[YGNodeStyleGetAlignSelf(ptr)];
    }

    public YogaAlign getAlignContent() {
        return YogaAlign.values()[YGNodeStyleGetAlignContent(ptr)];
    }

    public YogaWrap getWrap() {
        return YogaWrap.values()[YGNodeStyleGetFlexWrap(ptr)];
    }

    public YogaOverflow getOverflow() {
        return YogaOverflow.values()[YGNodeStyleGetOverflow(ptr)];
    }

    public YogaDisplay getDisplay() {
        return YogaDisplay.values()[YGNodeStyleGetDisplay(ptr)];
    }

    public float getFlexGrow() {
        return YGNodeStyleGetFlexGrow(ptr);
    }

    public float getFlexShrink() {
        return YGNodeStyleGetFlexShrink(ptr);
    }

    public void setPositionType(YogaPositionType positionType) {
        YGNodeStyleSetPositionType(ptr, positionType.ordinal());
    }

    public void setFlexDirection(YogaFlexDirection flexDirection) {
        YGNodeStyleSetFlexDirection(ptr, flexDirection.ordinal());
    }

    public void setJustifyContent(YogaJustify justifyContent) {
        YGNodeStyleSetJustifyContent(ptr, justifyContent.ordinal());
    }

    public void setAlignItems(YogaAlign alignItems) {
        YGNodeStyleSetAlignItems(ptr, alignItems.ordinal());
    }

    public void setAlignSelf(YogaAlign alignSelf) {
        YGNodeStyleSetAlignSelf(ptr, alignSelf.ordinal());
    }

    public void setAlignContent(YogaAlign alignContent) {
        YGNodeStyleSetAlignContent(ptr, alignContent.ordinal());
    }

    public void setWrap(YogaWrap wrap) {
        YGNodeStyleSetFlexWrap(ptr, wrap.ordinal());
    }

    public void setOverflow(YogaOverflow overflow) {
        YGNodeStyleSetOverflow(ptr, overflow.ordinal());
    }

    public void setDisplay(YogaDisplay display) {
        YGNodeStyleSetDisplay(ptr, display.ordinal());
    }

    public void setDirection(YogaDirection direction) {
        YGNodeStyleSetDirection(ptr, direction.ordinal());
    }

    public void setWidth(float value) {
        YGNodeStyleSetWidth(ptr, value);
    }

    public void setWidthPercent(float percent) {
        YGNodeStyleSetWidthPercent(ptr, percent);
    }

    public void setHeight(float value) {
        YGNodeStyleSetHeight(ptr, value);
    }

    public void setHeightPercent(float percent) {
        YGNodeStyleSetHeightPercent(ptr, percent);
    }

    public void setMinWidth(float value) {
        YGNodeStyleSetMinWidth(ptr, value);
    }

    public void setMinWidthPercent(float percent) {
        YGNodeStyleSetMinWidthPercent(ptr, percent);
    }

    public void setMinHeight(float value) {
        YGNodeStyleSetMinHeight(ptr, value);
    }

    public void setMinHeightPercent(float percent) {
        YGNodeStyleSetMinHeightPercent(ptr, percent);
    }

    public void setMaxWidth(float value) {
        YGNodeStyleSetMaxWidth(ptr, value);
    }

    public void setMaxWidthPercent(float percent) {
        YGNodeStyleSetMaxWidthPercent(ptr, percent);
    }

    public void setMaxHeight(float value) {
        YGNodeStyleSetMaxHeight(ptr, value);
    }

    public void setMaxHeightPercent(float percent) {
        YGNodeStyleSetMaxHeightPercent(ptr, percent);
    }

    public void setFlexBasis(float value) {
        YGNodeStyleSetFlexBasis(ptr, value);
    }

    public void setFlexBasisPercent(float percent) {
        YGNodeStyleSetFlexBasisPercent(ptr, percent);
    }

    public void setWidthAuto() {
        YGNodeStyleSetWidthAuto(ptr);
    }

    public void setHeightAuto() {
        YGNodeStyleSetHeightAuto(ptr);
    }

    public void setFlexBasisAuto() {
        YGNodeStyleSetFlexBasisAuto(ptr);
    }

    public void setMargin(YogaEdge edge, float value) {
        YGNodeStyleSetMargin(ptr, edge.ordinal(), value);
    }

    public void setPadding(YogaEdge edge, float value) {
        YGNodeStyleSetPadding(ptr, edge.ordinal(), value);
    }

    public void setBorder(YogaEdge edge, float value) {
        YGNodeStyleSetBorder(ptr, edge.ordinal(), value);
    }

    public void setPosition(YogaEdge edge, float value) {
        YGNodeStyleSetPosition(ptr, edge.ordinal(), value);
    }

    public void setMarginPercent(YogaEdge edge, float percent) {
        YGNodeStyleSetMarginPercent(ptr, edge.ordinal(), percent);
    }

    public void setPositionPercent(YogaEdge edge, float percent) {
        YGNodeStyleSetPositionPercent(ptr, edge.ordinal(), percent);
    }

    public void setFlex(float flex) {
        YGNodeStyleSetFlex(ptr, flex);
    }

    public void setFlexGrow(float flexGrow) {
        YGNodeStyleSetFlexGrow(ptr, flexGrow);
    }

    public void setFlexShrink(float flexShrink) {
        YGNodeStyleSetFlexShrink(ptr, flexShrink);
    }

    public void setAspectRatio(float aspectRatio) {
        YGNodeStyleSetAspectRatio(ptr, aspectRatio);
    }
}
