/*
 * Builds a modal dialog from a translucent full-screen background that wraps a white box holding a
 * title row, a content area and a button row, all created in onCreateView. Showing is driven by
 * setShown: turning it on posts a DialogShowTask and parses the pending JS child data into
 * contentLayout, and turning it off runs dismiss. Dismiss destroys children on the calling thread,
 * then posts the view teardown to the scheduler. childMap and createdComponents are shared by
 * renderChildren, updateChildren (which diffs by index while shown) and dismiss. Position, size,
 * border radius and button visibility are applied by separate methods that read the public fields,
 * so those fields take effect only when the matching method runs.
 */
package com.milelio.component.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.DialogPropsParser;
import com.milelio.component.DialogShowTask;
import com.milelio.component.NonReleaseDiffFilter;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.core.ui.MaxElementManager;
import com.milelio.core.ui.MaxSubTree;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acting as a MaxUIBackInterceptor lets the dialog swallow back presses while it is shown, and
 * MaxSubTree lets the element manager find its children by id through isMyChild and childCount.
 */
public class MaxDialogContainer extends Component<FlexboxLayout> implements MaxUIBackInterceptor, MaxSubTree {

    /**
     * Pending child descriptors from JS. They are released and set back to null after each render
     * or diff, so the field is non-null only between updateChildren and the next render.
     */
    public JSArray childrenData;

    /**
     * Read by updateLayoutVisibility to decide whether the divider and the button row are shown;
     * onCreateView resets it to true.
     */
    public boolean showPositiveButton = true;

    public boolean showNegativeButton = true;

    /**
     * Set by setTitle and reset to false in onCreateView; updateLayoutVisibility uses it to
     * tighten the title padding when there are no buttons.
     */
    public boolean hasTitle = false;

    /**
     * The click handlers read these callback fields at click time and call them with a null
     * argument; a null callback makes the click do nothing.
     */
    public MaxFunction onPositiveCallback;

    public MaxFunction onNegativeCallback;

    public MaxFunction onBackgroundClick;
    // UI Components
    public MaxUIFlexbox background;
    public MaxUIFlexbox dialogLayout;
    public MaxUIFlexbox contentLayout;
    public MaxUIFlexbox buttonRow;
    public MaxUIFlexbox titleLayout;
    public MaxUIText titleText;
    public MaxUIText positiveButton;
    public MaxUIText negativeButton;
    public MaxUIFlexbox divider;

    /**
     * Compared case-insensitively in applyPosition; any value other than the three named constants
     * falls back to centering.
     */
    public String position = POSITION_CENTER;
    /**
     * Guards setShown against repeating work for the same state, and is what onBackInterceptor
     * returns.
     */
    public boolean shown = false;
    public static final String POSITION_CENTER = "center";
    public static final String POSITION_TOP = "top";
    public static final String POSITION_BOTTOM = "bottom";
    public static final String POSITION_CUSTOM = "custom";

    /**
     * Maps ids to every component parsed under contentLayout. updateChildren diffs against it when
     * it is non-empty and renders from scratch when it is empty.
     */
    public ArrayMap<String, Component<? extends View>> childMap = new ArrayMap<>();
    /**
     * Components in the order onCreateBefore reports them; updateChildren pairs entry i of the new
     * data with entry i here.
     */
    public List<Component<? extends View>> createdComponents = new ArrayList<>();

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return DialogPropsParser.class;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void initInJSThread() {
        // Registers the container so the element manager can route lookups into it;
        // onDestroyInJSThread removes it again.
        getInstanceContext().elementManager.subComponentMap.add(this);
    }

    @Override
    public boolean isNeedMount() {
        return false;
    }

    @Override
    public Component isMyChild(String id) {
        return childMap.get(id);
    }

    @Override
    public FlexboxLayout onCreateView() {
        hasTitle=false;
        // The returned view is only a centering flexbox; the real dialog tree hangs off
        // background, which is never added to it, and dismiss detaches background from the
        // display's dialog container.
        FlexboxLayout parent = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setJustifyContent(YogaJustify.CENTER);

        // Background
        background = new MaxUIFlexbox(getMaxUIContext());
        background.setParent(this);
        background.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        background.getNode().setAlignItems(YogaAlign.CENTER);
        background.getNode().setJustifyContent(YogaJustify.CENTER);
        background.setWidthPercent(100f);
        background.setHeightPercent(100f);
        background.setId(getId() + "-dialogBackground");

        // Translucent black overlay behind the dialog box.
        background.setBackgroundColor("#63000000");
        background.setOverflowHidden(false);

        // Dialog container
        dialogLayout = new MaxUIFlexbox(getMaxUIContext());
        dialogLayout.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        dialogLayout.setPaddingAll(MaxUIDensityHelper.scale2px(this.getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(30f, 20f)));
        dialogLayout.setId(getId() + "-dialogLayout");

        dialogLayout.setOverflowHidden(false);
        dialogLayout.setBackgroundColor("#FFFFFF");
        // Swallows clicks so they don't reach the background
        dialogLayout.setOnClickListener((view)->{
            ;
        });
        // Title layout
            titleLayout = new MaxUIFlexbox(getMaxUIContext());
            titleLayout.setPaddingTop(MaxUIDensityHelper.cal4AdaptScreen(16f));
            titleLayout.setPaddingBottom(MaxUIDensityHelper.cal4AdaptScreen(46f));
            titleLayout.getNode().setJustifyContent(YogaJustify.CENTER);
            titleLayout.getNode().setAlignItems(YogaAlign.CENTER);
            // Title text
            titleText = new MaxUIText(getMaxUIContext());
            titleText.setValue("");
            titleText.setTextColor("#1b202a");
            titleText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(28f));
            titleText.setFontWeight("bold");
            titleText.setTextAlign("center");
            titleText.setMaxLines(1);
            titleLayout.add(titleText);


        // Content layout
        contentLayout = new MaxUIFlexbox(getMaxUIContext());
        contentLayout.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        contentLayout.setWidthPercent(100f);
        contentLayout.setHeightAuto();
        contentLayout.setId(getId() + "-contentLayout");
        contentLayout.setOverflowHidden(false);
        // Hidden until renderChildren has content to show.
        contentLayout.setVisibility("gone");

        // Button row
        buttonRow = new MaxUIFlexbox(getMaxUIContext());
        buttonRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        buttonRow.getNode().setJustifyContent(YogaJustify.CENTER);
        buttonRow.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(23f));
        buttonRow.setHeight(MaxUIDensityHelper.cal4AdaptScreen(68f, 48f));
        buttonRow.setWidthPercent(100f);
        // Positive button
        positiveButton = new MaxUIText(getMaxUIContext());
        positiveButton.setHeightPercent(100f);
        positiveButton.setWidthAuto();
        positiveButton.setBackgroundColor(Color.WHITE);
        positiveButton.getNode().setFlex(1);
        positiveButton.setFontWeight("bold");
        positiveButton.setTextAlign("center");
        positiveButton.setValue("");
        positiveButton.setTextColor("#FF6000");
        positiveButton.setBorderColor("#FF6000");
        positiveButton.setBorderWidth(2.0f);
        positiveButton.setMaxLines(1);
        positiveButton.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(28f, 16f));
        positiveButton.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(9f));
        positiveButton.setPaddingVertical(12);
        // Resetting the flags here means a recreated view starts with both buttons counted as
        // visible.
        showPositiveButton=true;
        // Negative button
        negativeButton = new MaxUIText(getMaxUIContext());
        negativeButton.setHeightPercent(100f);
        negativeButton.setWidthAuto();
        negativeButton.getNode().setFlex(1);
        negativeButton.setFontWeight("bold");
        negativeButton.setTextAlign("center");
        negativeButton.setValue("");
        negativeButton.setBackgroundColor("#FF6000");
        negativeButton.setTextColor("#FFFFFF");
        negativeButton.setMaxLines(1);
        negativeButton.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(28f, 16f));
        negativeButton.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(9f));
        negativeButton.setPaddingVertical(12);
        showNegativeButton=true;
        // Divider
        divider = new MaxUIFlexbox(getMaxUIContext());
        // Fixed-width gap between the two buttons; updateLayoutVisibility shows it only when both
        // buttons are visible.
        divider.setHeightPercent(100f);
        divider.setWidth(MaxUIDensityHelper.cal4AdaptScreen(10f, 12f));

        buttonRow.add(positiveButton);
        buttonRow.add(divider);
        buttonRow.add(negativeButton);
        // Assemble layout

        dialogLayout.add(titleLayout);
        dialogLayout.add(contentLayout);
        dialogLayout.add(buttonRow);

        background.add(dialogLayout);

        // Setup click listeners
        positiveButton.setOnClickListener(v -> {
            if (onPositiveCallback != null) {
                onPositiveCallback.call(null);
            }
        });

        negativeButton.setOnClickListener(v -> {
            if (onNegativeCallback != null) {
                onNegativeCallback.call(null);
            }
        });

        // Because dialogLayout has its own listener, only taps outside the box reach this handler.
        background.setOnClickListener(v -> {
            if (onBackgroundClick != null) {
                onBackgroundClick.call(null);
            }
        });

        return parent;
    }

    @Override
    public Component<? extends View> effectBorderComponent() {
        // Border styling targets the white dialog box, not the outer view.
        return dialogLayout;
    }

    /**
     * Resets padding and alignment first, so switching away from custom clears the old offsets.
     * For example, custom with offsets 40 and 100 pins the box's top-left corner 40 from the left
     * and 100 from the top; bottom keeps it horizontally centered and pushes it to the bottom edge
     * of the column.
     */
    private void applyPosition() {
        this.background.setPaddingTop(0);
        this.background.setPaddingLeft(0);
        this.background.getNode().setAlignItems(YogaAlign.CENTER);
        if (POSITION_CUSTOM.equalsIgnoreCase(position)) {
            this.background.getNode().setJustifyContent(YogaJustify.FLEX_START);
            this.background.getNode().setAlignItems(YogaAlign.FLEX_START);
            this.background.setPaddingLeft(customPaddingLeft);
            this.background.setPaddingTop(customPaddingTop);
        }else  if (POSITION_TOP.equalsIgnoreCase(position)) {
            this.background.getNode().setJustifyContent(YogaJustify.FLEX_START);

        }else  if (POSITION_BOTTOM.equalsIgnoreCase(position)) {
            this.background.getNode().setJustifyContent(YogaJustify.FLEX_END);

        }else {
            this.background.getNode().setJustifyContent(YogaJustify.CENTER);
        }
        // A layout pass is requested only while shown; otherwise the new settings take effect when
        // the dialog is next laid out.
        if(shown){
            this.background.requestLayout();
        }
    }

    /**
     * Does nothing when the state is unchanged. Showing posts the show task and then renders
     * children on the calling thread, which does nothing unless updateChildren has stored data
     * beforehand.
     */
    public void setShown(boolean shown) {


        if (this.shown!=shown) {
            this.shown=shown;
            if (shown) {
                DataStreamScheduler.handler(new DialogShowTask(this));
                renderChildren();
            } else {
               dismiss();
            }

        }
    }

    public final void dismiss() {
        MaxUILogger.e("dismiss:"+getId());
        // The child list is copied before childMap is cleared, so the same components can be
        // destroyed first on this thread and later inside the posted task.
        createdComponents.clear();
        final ArrayList<Component> children = new ArrayList<>(childMap.values());
        childMap.clear();
        for (Component component : children) {
            component.onDestroyInJSThread();
        }
        // View work runs on the scheduler: it clears the content, hides the background, detaches
        // it from the display and from the back-interceptor list, then calls onDestroy on each
        // child.
        DataStreamScheduler.handler(() -> {
            contentLayout.removeAll();
            this.background.setVisibility("gone");
            // Without a display there is nothing to detach, but the children are still destroyed.
            if(getDisplay()!=null) {
                getDisplay().removeFromDialogContainer(this.background.getView(), getDialogIdForLog(this));
                getDisplay().removeBackInterceptor((MaxUIBackInterceptor) this);
            }
            for (Component component : children) {
                component.onDestroy();
            }
        });
    }

    public final void renderChildren() {
        if (childrenData == null) {
            return;
        }
        MaxUIInstance instanceContext = getMaxUIContext().getInstanceContext();
        // Visibility is changed in a posted task, while parsing continues here right away.
        DataStreamScheduler.handler(()->{// 渲染前显示contentLayout
            contentLayout.setVisibility("visible");
        });
        if (childrenData != null) {
            int size = childrenData.length();
            for (int i = 0; i < size; i++) {
                JSObject childData = (JSObject) childrenData.get(i);
                // Each descriptor is parsed at index i into contentLayout and registered in
                // childMap. onCreateBefore records the order that updateChildren later relies on,
                // and onCreated attaches the view.
                instanceContext.elementManager.parseElement(childData, childMap, contentLayout, i,false, new MaxElementManager.ComponentCreated() {
                    @Override
                    public void onCreateBefore(Component<? extends View> component) {
                        createdComponents.add(component);
                    }

                    @Override
                    public void onCreated(Component<? extends View> component) {
                        if (contentLayout != null) {
                            contentLayout.add(component);
                            if(MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()){
                                collectDebugData("overlay",component.getComponentInfo());
                            }
                        }
                    }

                    @Override
                    public void onCreatedDone(Component<? extends View> component) {

                    }
                });
                // Each element and then the whole array are released, so renderChildren consumes
                // childrenData; a second call does nothing until new data arrives.
                childData.release();
            }
            releaseChildrenData();
        }
    }

    public final void applyBorderRadius() {
        // A string with no inner spaces applies one radius to all corners. A string with spaces,
        // such as "8 8 0 0", goes to MaxStyleParser for per-corner values. A number is used as a
        // float, and anything else, null included, gives 0.
        if (borderRadius instanceof String) {
            if (!((String) borderRadius).trim().contains(" ")) {
                dialogLayout.setBorderRadiusAll((String) borderRadius);
            } else {
                MaxStyleParser.setBorderRadius("borderRadius", borderRadius, dialogLayout);
            }
        } else if (borderRadius instanceof Number) {
            dialogLayout.setBorderRadiusAll(((Number) borderRadius).floatValue());
        } else {
            dialogLayout.setBorderRadiusAll(0f);
        }
    }

    @Override
    public boolean onBackInterceptor() {
        // Back presses are intercepted only while the dialog is shown.
        return shown;
    }

    @Override
    public int childCount() {
        return childMap==null?0:childMap.size();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both depend only on the id, so two containers with the same id
        // count as equal in sets and in subComponentMap.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MaxDialogContainer that = (MaxDialogContainer) o;
        return StringUtils.equals(getId(), that.getId()) ;
    }

    public static String getDialogId(MaxDialogContainer container) {
        return container.getId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId() );
    }

    public void applyDialogSize() {
        // Width and max width get the same adapted value.
        dialogLayout.setMaxWidth(MaxUIDensityHelper.cal4AdaptScreen(656f,320f));
        dialogLayout.setWidth(MaxUIDensityHelper.cal4AdaptScreen(656f,320f));
    }

    @Override
    public void onDestroyInJSThread() {
        getInstanceContext().elementManager.subComponentMap.remove(this);
        super.onDestroyInJSThread();
        // Called after unregistering; it runs dismiss only if the dialog was still shown.
        setShown(false);
    }

    public static String getDialogIdForLog(MaxDialogContainer dialogContainer) {
        return dialogContainer.getId();
    }
    // Public setters

    public void setTitle(Object title) {
        // Strings and numbers count as a title, so setTitle(5) shows "5". hasTitle becomes true
        // even for an empty string, which only hides the row; any other type hides the row and
        // clears hasTitle.
        if(title instanceof String ||title instanceof Number){
            hasTitle =true;
            String displayTitle = String.valueOf(title);
            if (TextUtils.isEmpty(displayTitle)) {
                titleLayout.setVisibility("gone");
                titleText.setVisibility("gone");

            } else {
                titleLayout.setVisibility("visible");
                titleText.setVisibility("visible");
                titleText.setValue(displayTitle);

            }
        }else{
            titleLayout.setVisibility("gone");
            hasTitle =false;
            titleText.setVisibility("gone");
        }
        updateLayoutVisibility();
    }

    public void updateChildren(final JSArray childrenData) {
        // Null is ignored. Otherwise the previous pending data is released before the new array is
        // stored.
        if (childrenData != null) {
            releaseChildrenData();
            this.childrenData = childrenData;
            // Only when shown with existing children is the new data diffed index by index. New
            // entries beyond createdComponents' size are released without rendering, and older
            // components beyond the new length are left untouched.
            if (shown && childMap != null && !childMap.isEmpty()) {
                MaxUILogger.e("diff:" + getId());
                int size = childrenData.length();
                for (int i = 0; i < size; i++) {
                    JSObject childrenDatum = (JSObject) childrenData.get(i);
                    if(createdComponents!=null&& i <createdComponents.size()){
                        Component<? extends View> child = createdComponents.get(i);
                        if (child != null) {
                            getInstanceContext().elementManager.diff(child, childrenDatum, childMap,new NonReleaseDiffFilter(this));
                        }
                    }
                    childrenDatum.release();
                }
                releaseChildrenData();
            } else {
                // When not shown, the data is kept and rendered by the next setShown(true).
                if (shown) {
                    renderChildren();
                }
            }

        }
    }

    /**
     * Releasing and nulling together prevents a second release of the same array.
     */
    public final void releaseChildrenData() {
        if (childrenData != null) {
            childrenData.release();
            childrenData = null;
        }
    }

    /**
     * Both buttons shown: divider and row visible. One button: row visible, divider gone. None:
     * row gone.
     */
    public final void updateLayoutVisibility() {
        // 更新分割线的显示
        if (showPositiveButton && showNegativeButton  ) {
            divider.setVisibility("visible");
        } else {
            divider.setVisibility("gone");
        }

        // 更新按钮区域的显示
        if (!showPositiveButton && !showNegativeButton   ) {
            buttonRow.setVisibility("gone");
        } else {
            buttonRow.setVisibility("visible");
        }
        // With only a title, the bottom padding shrinks from the adapted 46 to 16 and a minimum
        // height keeps the row from collapsing; otherwise the defaults set in onCreateView are
        // restored.
        if ( hasTitle && !showPositiveButton && !showNegativeButton) {
            // 如果只有标题，调整标题样式
            titleLayout.setPaddingTop(MaxUIDensityHelper.cal4AdaptScreen(16f));
            titleLayout.setPaddingBottom(MaxUIDensityHelper.cal4AdaptScreen(16f));
            titleLayout.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(70f));
        } else {
            // 如果还有其他组件，使用默认样式
            titleLayout.setPaddingTop(MaxUIDensityHelper.cal4AdaptScreen(16f));
            titleLayout.setPaddingBottom(MaxUIDensityHelper.cal4AdaptScreen(46f));
            titleLayout.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(0f));
            titleLayout.setHeightAuto();
        }
    }

    public Runnable refreshTask;

    /**
     * Debounces positioning: every call cancels the pending run and reposts it 30 ms later, so a
     * burst of calls results in one applyPosition. The runnable is created once so removeCallbacks
     * matches the posted instance.
     */
    public final void scheduleRefresh() {
        if (refreshTask == null) {
            refreshTask = this::applyPosition;
        }
        getUIHandler().removeCallbacks(refreshTask);
        getUIHandler().postDelayed(refreshTask, 30L);
    }

    /**
     * Offsets used only when position is custom; they are passed straight to the background's
     * padding setters.
     */
    public int customPaddingLeft;
    public int customPaddingTop;
    /**
     * Raw style value (string, number or other) interpreted by applyBorderRadius.
     */
    public Object borderRadius;

}
