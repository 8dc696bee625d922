/*
 * Builds an on-screen keyboard component whose key views are torn down and rebuilt for the chosen
 * keyboardType (numeric, integer, full or alphabetical) using KeyboardUtil helpers. Each built
 * view can carry a type tag and a component tag, which the apply* visitors read to style it.
 * Property setters store a value and then run the matching visitor over the live view tree through
 * forEachChild. rebuildKeyboard reapplies every style through applyAllStyles, so stored properties
 * survive a rebuild. Layout requests are debounced into layoutRunnable, which fills in default
 * sizes and rebuilds; key events reach the script callbacks through keyListener.
 */
package com.milelio.component.dsl.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaUnit;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.EmptyPressBinder;
import com.milelio.component.FlexboxColumnFactory;
import com.milelio.component.FlexboxSpacerAdder;
import com.milelio.component.KeyboardConstants;
import com.milelio.component.KeyboardFlexboxAdder;
import com.milelio.component.KeyboardFlexboxRegistrar;
import com.milelio.component.KeyboardFluxFlexboxFactory;
import com.milelio.component.KeyboardKeyBinder;
import com.milelio.component.KeyboardListener;
import com.milelio.component.KeyboardPropsParser;
import com.milelio.component.KeyboardUtil;
import com.milelio.component.LetterKeyHandler;
import com.milelio.component.ValueConverter;
import com.milelio.component.R;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

/**
 * 通用键盘组件
 * 支持数字键盘、全键盘等不同类型
 */
public class MaxUIKeyboard extends Component {
    /**
     * Root view created in onCreateView; every setter walks it, so the setters assume onCreateView
     * has already run.
     */
    public FlexboxLayout keyboardLayout;

    /**
     * Chooses the branch in layoutRunnable and rebuildKeyboard: "numeric" and "integer" use the
     * numeric builder, "alphabetical" has its own layout, and any other value, including the empty
     * default, builds the full layout.
     */
    public String keyboardType = "";
    /**
     * Initialised in onCreateView and applied to every component-tagged view except the delete,
     * deleteIcon and confirm types.
     */
    public String keyBorderColor;
    public String keyTextColor = null;
    /**
     * Despite the name, applyTextColor passes this string to setFontWeight on each MaxUIText.
     */
    public String textColor = null;
    /**
     * Any non-null object is passed unchanged to setBorderRadiusAll on every component-tagged
     * view.
     */
    public Object borderRadius = null;

    /**
     * Used by applyDeleteIcon only when it is non-empty and starts with "data".
     */
    public String deleteIconUrl;
    /**
     * deleteColor and deleteActiveColor are also copied onto the delete view's tags by
     * applyDeleteStyle.
     */
    public String deleteColor;
    public String deleteActiveColor;
    public String deleteDisabledColor;
    public String borderColor;

    public String confirmText;
    /**
     * Read by applyDeleteBorder: true gives the delete key a border of width 2, false removes it.
     */
    public boolean deleteBorderVisible = false;
    public boolean keyBorderVisible = true;
    /**
     * Pixel gaps computed once in onCreateView, where the display is available for density
     * conversion.
     */
    public int horizontalGap;
    public int verticalGap;

    /**
     * Script callbacks fired by keyListener; while one is null, its event is silently dropped.
     */
    public MaxFunction onKeyInput;
    public MaxFunction onDelete;
    public MaxFunction onConfirm;

    /**
     * Key content size: a font size for text keys, or an icon edge length for icon keys; null
     * means leave sizes as built.
     */
    public Object value = null;
    public boolean disabled = false;

    /**
     * Created lazily by scheduleRefresh and reused, so removeCallbacks can cancel a pending run.
     */
    public Runnable rebuildRunnable;
    /**
     * Posted by scheduleLayout. It gives default sizes to any dimension still AUTO and then
     * rebuilds the keys. For example, a numeric keyboard with an auto width gets setWidth(656),
     * which this class converts through cal4AdaptScreen and scale2px.
     */
    public final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            switch (keyboardType) {
                case "numeric":
                case "integer":
                    // Only AUTO dimensions are replaced, so explicit sizes from props are kept.
                    if (getNode().getWidth().unit == YogaUnit.AUTO) {
                        setWidth(656.0F);
                    }
                    if (getNode().getHeight().unit == YogaUnit.AUTO) {
                        setHeight(MaxUIDensityHelper.cal4AdaptScreen(439.0F));
                    }
                    break;
                default:
                    // Full, alphabetical and unknown types stretch to the parent's width by
                    // default.
                    if (getNode().getWidth().unit == YogaUnit.AUTO) {
                        setWidthPercent(100.0F);
                    }
                    if (getNode().getHeight().unit == YogaUnit.AUTO) {
                        setHeight(MaxUIDensityHelper.cal4AdaptScreen(364.0F));
                    }
                    break;
            }

            int layoutWidth = ((FlexboxLayout) getView()).getWidth();
            // Both outcomes of this check end in rebuildKeyboard, so every run rebuilds the keys.
            if (((FlexboxLayout) getView()).getHeight() > 0 && layoutWidth > 0 || (getNode().getWidth().unit == YogaUnit.POINT && getNode().getHeight().unit == YogaUnit.POINT)) {
                rebuildKeyboard();
                return;
            }
            rebuildKeyboard();
        }
    };

    /**
     * Callback for forEachChild; it is called once for every descendant view, nested
     * FlexboxLayouts included.
     */
    public interface ChildVisitor {
        void visit(View childView);
    }

    /**
     * 设置删除按钮颜色
     * @param color 删除按钮颜色
     */
    public void setDeleteColor(Object color) {
        // A non-String value is ignored. While disabled the colour is only stored; a later
        // setDisabled(false) shows it, because applyDisabledState runs applyDeleteStyle.
        if (color instanceof String) {
            deleteColor = (String) color;
            if (disabled){
                return;
            }
            forEachChild(keyboardLayout, this::applyDeleteStyle);
        }
    }

    public void setDeleteActiveColor(Object deleteActiveColor) {

        // Unlike setDeleteColor this restyles even while disabled; applyDeleteStyle itself chooses
        // between the disabled and normal colours.
        if (deleteActiveColor instanceof String) {
            this.deleteActiveColor = (String) deleteActiveColor;
            forEachChild(keyboardLayout, this::applyDeleteStyle);
        }


    }

    public void setDeleteDisabledColor(Object deleteDisabledColor) {

        if (deleteDisabledColor instanceof String) {
            this.deleteDisabledColor = (String) deleteDisabledColor;
            forEachChild(keyboardLayout, this::applyDeleteStyle);
        }

    }

    /**
     * 设置指定子元素的通用状态
     * @param child 子元素视图
     */
    public final void applyDisabledState(View child) {
        // Views without a type tag are skipped; a view that has one is assumed to also carry a
        // component tag.
        Object type = child.getTag(R.id.max_keyboard_type_tag);
        if (type == null) {
            return;
        }
        Component component = (Component) child.getTag(R.id.max_keyboard_component_tag);
        //首先给Component标注是否失效状态
        component.setDisable(disabled);
        //设置点击是否启用状态
        component.getView().setEnabled(!disabled);
        // Styles each key by its type: letter and number keys get the key text colour, deleteIcon
        // and confirm get fixed colour pairs for the disabled and enabled states, and delete goes
        // through applyDeleteStyle.
        if ("key".equals(type)) {
            applyKeyTextColor(child);
        } else if ("deleteIcon".equals(type)) {
            // The casts assume the builders attach a MaxUIIcon to deleteIcon views and a MaxUIText
            // to confirm views.
            MaxUIIcon icon = (MaxUIIcon) component;
            if (disabled) {
                icon.setColor("#D1D2D4");
            } else {
                icon.setColor("#000000");
            }
        } else if ("delete".equals(type)) {
            //删除样式
            applyDeleteStyle(child);
        } else if ("confirm".equals(type)) {
            MaxUIText text = (MaxUIText) component;

            if (disabled) {
                component.setBackgroundColor("#FFBB91");
                text.setTextColor("#FFD9C2");
            } else {
                component.setBackgroundColor("#FF6000");
                text.setTextColor("#FFFFFF");
            }
        }
    }


    /**
     * Text components receive the raw value as their font size. Icons receive it converted to an
     * integer and scaled to pixels, used as both width and height; an intValue of 24 gives a
     * square icon of scale2px(display, 24) on each side.
     */
    public final void applyValue(View child) {
        if (value == null) {
            return;
        }
        Object component = child.getTag(R.id.max_keyboard_component_tag);
        if (component instanceof MaxUIText) {
            ((MaxUIText) component).setFontSize(value);
        } else if (component instanceof MaxUIIcon) {
            Integer intValue = ValueConverter.toInteger(value);
            // When the value cannot be converted, the icon keeps its current size.
            if (intValue == null) {
                return;
            }
            ((MaxUIIcon) component).setWidth(MaxUIDensityHelper.scale2px(getDisplay(), intValue));
            ((MaxUIIcon) component).setHeight(MaxUIDensityHelper.scale2px(getDisplay(), intValue));
        }
    }

    /**
     * 设置按键内容的尺寸
     * @param value 字体大小、图标大小
     */
    public void setValue(Object value) {
        // A null value is stored but leaves the existing keys' sizes unchanged.
        this.value = value;
        if (value != null) {
            forEachChild(keyboardLayout, this::applyValue);
        }
    }

    /**
     * 设置按键文字字重
     * @param textColor 字重
     */
    public void setTextColor(Object textColor) {
        // A non-String value is ignored; the walk is skipped when there are no keys yet, and the
        // next rebuild applies the stored value.
        if (!(textColor instanceof String)) {
            return;
        }
        this.textColor = (String) textColor;

        if (keyboardLayout.getChildCount() > 0) {
            forEachChild(keyboardLayout, this::applyTextColor);
        }
    }

    public void setKeyBorderVisible(Object object) {
        // A non-Boolean value is ignored; applyKeyBorder then sets border widths on the normal
        // keys.
        if (object instanceof Boolean) {
            keyBorderVisible = (Boolean) object;
            forEachChild(keyboardLayout, this::applyKeyBorder);
        }
    }

    public final void applyKeyTextColor(View view) {
        // Until a key text colour is set, this does nothing, so the colours from the builders
        // remain.
        if (keyTextColor == null) {
            return;
        }

        Object type = view.getTag(R.id.max_keyboard_type_tag);
        if (!"key".equals(type)) {
            return;
        }

        Object obj = view.getTag(R.id.max_keyboard_component_tag);
        if (!(obj instanceof MaxUIText)) {
            return;
        }
        MaxUIText component = (MaxUIText) obj;
        // Disabled keys always get the fixed disabled colour, whatever keyTextColor holds.
        if (disabled) {
            component.setTextColor("#D1D2D4");
            return;
        } else {
            if (keyTextColor != null) {
                component.setTextColor(keyTextColor);
            } else {
                component.setTextColor("#000000");
            }
        }
    }

    /**
     * 设置按键文本颜色
     * @param keyTextColor 按键文本颜色
     */
    public void setKeyTextColor(Object keyTextColor) {
        // A non-String value is ignored; the walk is skipped when there are no keys yet.
        if (!(keyTextColor instanceof String)) {
            return;
        }
        this.keyTextColor = (String) keyTextColor;

        if (keyboardLayout.getChildCount() > 0) {
            forEachChild(keyboardLayout, this::applyKeyTextColor);
        }
    }

    /**
     * 设置确认按钮文本
     * @param confirmText 确认按钮文本
     */
    public void setConfirmText(Object confirmText) {
        // Stores the text and reruns applyKeyBorder; the confirm label itself is written only by
        // applyAllStyles on the next rebuild.
        if (confirmText instanceof String) {
            this.confirmText = (String) confirmText;
            forEachChild(keyboardLayout, this::applyKeyBorder);
        }
    }

    /**
     * 设置按键圆角
     * @param borderRadius 按键圆角
     */
    public void setBorderRadius(Object borderRadius) {
        // A null value is ignored, so passing null cannot clear a radius that is already applied.
        if (borderRadius != null) {
            this.borderRadius = borderRadius;
            forEachChild(keyboardLayout, this::applyBorderRadius);
        }
    }

    @Override
    public void onComponentAdded() {
        super.onComponentAdded();
        // Paired with unRegisterToRoot in onDestroy.
        registerToRoot();
    }

    @Override
    public View onCreateView() {
        keyBorderColor = "#D1D2D4";
        // 12 scaled units are converted to pixels and floored; for example, 31.5 px becomes 31.
        horizontalGap = (int) Math.floor(MaxUIDensityHelper.scale2px(getDisplay(), 12.0F));
        verticalGap = (int) Math.floor(MaxUIDensityHelper.scale2px(getDisplay(), 12.0F));

        // Constructed with this component's node. Alignment is centred and both sizes are set to
        // auto, so layoutRunnable later sees AUTO and applies the defaults.
        keyboardLayout = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setAlignContent(YogaAlign.CENTER);
        getNode().setWidthAuto();
        getNode().setHeightAuto();
        return keyboardLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerToRoot call made in onComponentAdded.
        unRegisterToRoot();
    }

    @Override
    public void parentConditionChange(final boolean visible) {
        super.parentConditionChange(visible);
        ((FlexboxLayout) getView()).setVisibility(View.INVISIBLE);
        getParent().getView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                MaxUILogger.e("devuser visible === ", "b = " + visible + " getView = " + (getView() != null) + " hasDestroy = " + hasDestroy());
                // The listener removes itself first, so it runs only once per condition change.
                getParent().getView().getViewTreeObserver().removeOnPreDrawListener(this);

                // The keys are rebuilt and shown only when the parent became visible and this
                // component still exists; otherwise it stays INVISIBLE.
                if (visible && getView() != null && !hasDestroy()) {
                    rebuildKeyboard();
                    ((FlexboxLayout) getView()).requestLayout();
                    ((FlexboxLayout) getView()).setVisibility(View.VISIBLE);
                }
                // Returning false cancels this drawing pass.
                return false;
            }
        });
    }

    //重写parser方法返回KeyboardPropsParser
    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        // Props for this component are parsed by KeyboardPropsParser instead of the base parser.
        return KeyboardPropsParser.class;
    }

    @Override
    public void requestLayout() {
        // Every layout request also schedules layoutRunnable 50 ms later, cancelling any pending
        // run, so a burst of requests produces a single rebuild.
        super.requestLayout();
        scheduleLayout();
    }

    @Override
    public void setHeightAuto() {
        // These size overrides write to keyboardLayout's Yoga node; setHeight is not overridden
        // and keeps the base behaviour.
        keyboardLayout.getYogaNode().setHeightAuto();
    }

    @Override
    public void setHeightPercent(float f) {
        keyboardLayout.getYogaNode().setHeightPercent(f);
    }

    @Override
    public void setWidth(float width) {
        // A design width is adapted by cal4AdaptScreen, then converted to pixels by scale2px.
        keyboardLayout.getYogaNode().setWidth(MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(width)));
    }

    @Override
    public void setWidthAuto() {
        keyboardLayout.getYogaNode().setWidthAuto();
    }

    @Override
    public void setWidthPercent(float f) {
        keyboardLayout.getYogaNode().setWidthPercent(f);
    }

    /**
     * 递归遍历子元素执行回调
     * @param container 容器视图
     * @param visitor 子元素访问器
     */
    public final void forEachChild(FlexboxLayout container, ChildVisitor visitor) {
        // Walks the tree depth-first, visiting a parent before its children. The child count is
        // read once, so visitors must not add or remove children of the container being walked.
        if (container.getChildCount() <= 0) {
            return;
        }

        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            visitor.visit(child);
            if (child instanceof FlexboxLayout) {
                forEachChild((FlexboxLayout) child, visitor);
            }
        }
    }

    /**
     * 调度刷新任务（delete边框）
     */
    public final void scheduleRefresh() {
        // Removing the runnable before posting it collapses several calls in one frame into a
        // single applyDeleteBorder pass.
        if (rebuildRunnable == null) {
            rebuildRunnable = () -> forEachChild(keyboardLayout, this::applyDeleteBorder);
        }
        ((FlexboxLayout) getView()).removeCallbacks(rebuildRunnable);
        ((FlexboxLayout) getView()).post(rebuildRunnable);
    }

    /**
     * 调度布局刷新任务
     */
    public final void scheduleLayout() {
        ((FlexboxLayout) getView()).removeCallbacks(layoutRunnable);
        ((FlexboxLayout) getView()).postDelayed(layoutRunnable, 50L);
    }

    /**
     * 应用删除按钮边框样式
     * @param child 子元素视图
     */
    public final void applyDeleteBorder(View child) {
        Object type = child.getTag(R.id.max_keyboard_type_tag);
        if (!"delete".equals(type)) {
            return;
        }

        Object obj = child.getTag(R.id.max_keyboard_component_tag);
        if (!(obj instanceof Component)) {
            return;
        }
        Component component = (Component) obj;
        // When visible, the border uses borderColor or the fixed default; otherwise the border
        // width is set to 0.
        if (deleteBorderVisible) {
            component.setBorderWidth(2.0F);
            if (borderColor == null) {
                component.setBorderColor("#D1D2D4");
            } else {
                component.setBorderColor(borderColor);
            }
        } else {
            component.setBorderWidth(0.0F);
        }
    }

    /**
     * 重建键盘布局
     */
    public final void rebuildKeyboard() {
        // Converts the laid-out height from pixels into scale units, then subtracts any positive
        // top and bottom padding. For example, 364 units with 12 units of top padding leaves 352
        // units for the keys.
        float keyboardHeight = MaxUIDensityHelper.px2scale(getDisplay(), getLayoutHeight());

        if (getNode().getPadding(YogaEdge.TOP).value > 0) {
            keyboardHeight -= MaxUIDensityHelper.px2scale(getDisplay(), getNode().getPadding(YogaEdge.TOP).value);
        }
        if (getNode().getPadding(YogaEdge.BOTTOM).value > 0) {
            keyboardHeight -= MaxUIDensityHelper.px2scale(getDisplay(), getNode().getPadding(YogaEdge.BOTTOM).value);
        }

        // Every old key view is discarded here, so all styling is lost and is restored by the
        // applyAllStyles pass at the end.
        keyboardLayout.removeAllViews();
        switch (keyboardType) {
            case "numeric":
                KeyboardUtil.buildNumericKeyboard(keyboardLayout, getMaxUIContext(), keyListener, keyboardHeight, horizontalGap, verticalGap, "numeric");
                break;
            case "integer":
                KeyboardUtil.buildNumericKeyboard(keyboardLayout, getMaxUIContext(), keyListener, keyboardHeight, horizontalGap, verticalGap, "integer");
                break;

            // The default label comes before "full", so any unrecognised type builds the full
            // layout.
            default:
            case "full":
                FlexboxLayout keyContainer = keyboardLayout;
                MaxUIContext context = getMaxUIContext();
                KeyboardListener listener = keyListener;
                float spacing = horizontalGap;
                float verticalSpacing = verticalGap;
                float actualHeight = keyboardHeight;
                // 三行按键，扣除两处行间距后均分高度
                int keyHeight = (int) Math.floor((actualHeight - 2 * spacing) / 3.0F);
                FlexboxLayout mainColumn = keyContainer;
                String[] row1Keys = KeyboardConstants.qwertyRow;
                KeyboardFluxFlexboxFactory fluxFactory = new KeyboardFluxFlexboxFactory();
                KeyboardListener switchCallback = listener;
                Component.OnPressFunc pressFunc = KeyboardConstants.onPressFunc;
                Component.OnReleaseFunc releaseFunc = KeyboardConstants.onReleaseFunc;

                // The container becomes a row: a letter section on the left at 65.83% of the width
                // and a numeric section on the right that takes the rest through flex 1.
                mainColumn.getYogaNode().setFlexDirection(YogaFlexDirection.ROW);

                ComponentLayout<FlexboxLayout> leftSection = new MaxUIFlexbox(context);
                leftSection.setWidthPercent(65.83F);
                leftSection.setHeightPercent(100.0F);
                leftSection.getNode().setFlexDirection(YogaFlexDirection.COLUMN);

                // Three letter rows, separated by spacers, each built with its own binder and
                // optional extra helper; the first row passes null for the extra helper.
                leftSection.add(KeyboardUtil.createPressableKeyRow(context, keyHeight, verticalSpacing, row1Keys, fluxFactory, pressFunc, releaseFunc, switchCallback, null));
                leftSection.add(KeyboardUtil.createSpacer(context, spacing));

                leftSection.add(KeyboardUtil.createPressableKeyRow(context, keyHeight, verticalSpacing, KeyboardConstants.asdfRow, new LetterKeyHandler(), pressFunc, releaseFunc, switchCallback, new FlexboxSpacerAdder()));
                leftSection.add(KeyboardUtil.createSpacer(context, spacing));

                leftSection.add(KeyboardUtil.createPressableKeyRow(context, keyHeight, verticalSpacing, KeyboardConstants.zxcvRow, new EmptyPressBinder(), pressFunc, releaseFunc, switchCallback, new FlexboxColumnFactory()));

                mainColumn.addViewNode(leftSection.getViewNode());

                ComponentLayout<FlexboxLayout> rightSection = new MaxUIFlexbox(context);
                rightSection.getNode().setFlexDirection(YogaFlexDirection.ROW);
                rightSection.setFlex(1);
                rightSection.setHeightPercent(100.0F);

                // 右侧数字区
                MaxUIFlexbox rightGrid = new MaxUIFlexbox(context);
                rightGrid.setFlex(1);
                rightGrid.setHeightPercent(100.0F);
                rightGrid.getNode().setFlexDirection(YogaFlexDirection.COLUMN);

                // Three numpad rows with spacers between them, each given a different helper that
                // adds to the row.
                KeyboardUtil.addKeyRow(rightGrid, keyHeight, verticalSpacing, KeyboardConstants.numpadRowWithDoubleZero, null, switchCallback);
                rightGrid.add(KeyboardUtil.createSpacer(context, spacing)); // 行间距
                KeyboardUtil.addKeyRow(rightGrid, keyHeight, verticalSpacing, KeyboardConstants.numpadRowWithDot, new KeyboardFlexboxAdder(), switchCallback);
                rightGrid.add(KeyboardUtil.createSpacer(context, spacing));
                KeyboardUtil.addKeyRow(rightGrid, keyHeight, verticalSpacing, KeyboardConstants.numpadRow7to9Alt, new KeyboardFlexboxRegistrar(), switchCallback);

                rightSection.add(rightGrid);
                mainColumn.addViewNode(rightSection.getViewNode());
                break;
            case "alphabetical":
                FlexboxLayout columnLayout = keyboardLayout;
                MaxUIContext maxUIContext = getMaxUIContext();
                KeyboardListener keyboardListener = keyListener;
                float horizontal = horizontalGap;
                float vertical = verticalGap;
                float availableHeight = keyboardHeight;
                // Alphabetical stacks rows vertically: two letter rows from createKeyRow, then a
                // hand-built third row.
                columnLayout.getYogaNode().setFlexDirection(YogaFlexDirection.COLUMN);

                int rowHeight = (int) Math.floor((availableHeight - 2 * horizontal) / 3.0F);
                columnLayout.addViewNode(KeyboardUtil.createKeyRow(maxUIContext, rowHeight, vertical, KeyboardConstants.qwertyRow, null, keyboardListener).getViewNode());
                KeyboardUtil.addSpacer(maxUIContext, columnLayout, horizontal);

                columnLayout.addViewNode(KeyboardUtil.createKeyRow(maxUIContext, rowHeight, vertical, KeyboardConstants.asdfRow, new KeyboardKeyBinder(), keyboardListener).getViewNode());
                KeyboardUtil.addSpacer(maxUIContext, columnLayout, horizontal);

                String[] zxcvKeys = KeyboardConstants.zxcvRow;
                // The third row has a fixed rowHeight and holds equal 7.63% placeholders on each
                // side, around the letter keys and the delete key.
                MaxUIFlexbox zxcvLayout = new MaxUIFlexbox(maxUIContext);
                zxcvLayout.setWidthPercent(100.0F);
                zxcvLayout.setHeight(rowHeight);
                zxcvLayout.getNode().setFlexDirection(YogaFlexDirection.ROW);

                ComponentLayout<FlexboxLayout> leftPlaceholder = new MaxUIFlexbox(maxUIContext);
                leftPlaceholder.setWidthPercent(7.63F);
                leftPlaceholder.setHeightPercent(100.0F);
                zxcvLayout.add(leftPlaceholder);

                KeyboardUtil.addLetterKeys(zxcvLayout, zxcvKeys, true, vertical, KeyboardConstants.onReleaseFunc, KeyboardConstants.onPressFunc, keyboardListener);
                KeyboardUtil.addDeleteKey(zxcvLayout, keyboardListener);

                ComponentLayout<FlexboxLayout> rightPlaceholder = new MaxUIFlexbox(maxUIContext);
                rightPlaceholder.setWidthPercent(7.63F);
                rightPlaceholder.setHeightPercent(100.0F);
                zxcvLayout.add(rightPlaceholder);

                columnLayout.addViewNode(zxcvLayout.getViewNode());
                break;
        }
        // Runs every apply step on each new view, so properties set before the rebuild take effect
        // again.
        forEachChild(keyboardLayout, this::applyAllStyles);
    }

    /**
     * 设置按键边框颜色
     * @param keyBorderColor 按键边框颜色
     */
    public void setKeyBorderColor(Object keyBorderColor) {
        // A non-String value is ignored.
        if (keyBorderColor instanceof String) {
            this.keyBorderColor = (String) keyBorderColor;
            forEachChild(keyboardLayout, this::applyKeyBorderColor);
        }
    }

    public final void applyKeyBorderColor(View view) {
        Object type = view.getTag(R.id.max_keyboard_type_tag);

        // Delete, deleteIcon and confirm keep their own colours; every other component-tagged
        // view, including untyped ones, gets the key border colour.
        if ("delete".equals(type) || "deleteIcon".equals(type) || "confirm".equals(type)) {
            return;
        }

        Object obj = view.getTag(R.id.max_keyboard_component_tag);
        if (obj instanceof Component) {
            ((Component) obj).setBorderColor(keyBorderColor);
        }
    }

    public void applyBorderRadius(View view) {
        // Applied to every component-tagged view, delete and confirm included.
        if (borderRadius == null) {
            return;
        }
        Object obj = view.getTag(R.id.max_keyboard_component_tag);
        if (obj instanceof Component) {
            ((Component) obj).setBorderRadiusAll(borderRadius);
        }
    }

    public final void applyDeleteStyle(View view) {
        Object type = view.getTag(R.id.max_keyboard_type_tag);
        if (!"delete".equals(type)) {
            return;
        }

        // The tags are written before the component check, so they are updated even on a delete
        // view without a component.
        view.setTag(R.id.max_keyboard_delete_active, deleteActiveColor);
        view.setTag(R.id.max_keyboard_delete_color, deleteColor);
        Object obj = view.getTag(R.id.max_keyboard_component_tag);
        if (!(obj instanceof Component)) {
            return;
        }

        // TextUtils.isEmpty treats an empty string as unset, so "" falls back to the fixed default
        // colours.
        if (disabled) {
            if (!TextUtils.isEmpty(deleteDisabledColor)) {
                ((Component) obj).setBackgroundColor(deleteDisabledColor);
            } else {
                ((Component) obj).setBackgroundColor("#EDEDEE");
            }
        } else {
            if (!TextUtils.isEmpty(deleteColor)) {
                ((Component) obj).setBackgroundColor(deleteColor);
            } else {
                ((Component) obj).setBackgroundColor("#F6F6F6");
            }
        }
    }

    public void setDisabled(Object disabled) {
        // A non-Boolean value is ignored; applyDisabledState then updates enabled state and
        // colours for every typed view.
        if (disabled instanceof Boolean) {
            this.disabled = (Boolean) disabled;
            forEachChild(keyboardLayout, this::applyDisabledState);
        }
    }

    public void setDeleteIconUrl(Object deleteIconUrl) {
        // A non-String value is ignored.
        if (deleteIconUrl instanceof String) {
            this.deleteIconUrl = (String) deleteIconUrl;
            forEachChild(keyboardLayout, this::applyDeleteIcon);
        }
    }

    public final void applyDeleteIcon(View view) {
        Object type = view.getTag(R.id.max_keyboard_type_tag);
        if (!"deleteIcon".equals(type) || StringUtils.isEmpty(deleteIconUrl)) {
            return;
        }

        Object obj = view.getTag(R.id.max_keyboard_component_tag);
        if (!(obj instanceof MaxUIIcon)) {
            return;
        }

        MaxUIIcon icon = (MaxUIIcon) obj;
        // Only URLs starting with "data" are applied; any other URL is stored but left unused
        // here.
        if (deleteIconUrl.startsWith("data")) {
            icon.setSelected(Boolean.TRUE);
            icon.setIconSource(deleteIconUrl);
        }
    }

    public final void applyTextColor(View view) {
        // Until a value is set, this does nothing; after that, every MaxUIText descendant gets it
        // as its font weight.
        if (textColor == null) {
            return;
        }

        Object obj = view.getTag(R.id.max_keyboard_component_tag);
        if (obj instanceof MaxUIText) {
            ((MaxUIText) obj).setFontWeight(textColor);
        }
    }

    public final void applyKeyBorder(View view) {
        Object type = view.getTag(R.id.max_keyboard_type_tag);
        // Skips delete, deleteIcon and confirm, so applyKeyBorder never touches their backgrounds.
        if ("delete".equals(type) || "deleteIcon".equals(type) || "confirm".equals(type)) {
            return;
        }

        Object obj = view.getTag(R.id.max_keyboard_component_tag);
        if (obj instanceof Component) {
            // Both branches paint the background white (-1 is 0xFFFFFFFF in ARGB) and record
            // "#FFFFFFFF" in the background tag; only the border width differs, 2 versus 0.
            if (keyBorderVisible) {
                ((Component) obj).setBorderWidth(2.0F);
                ((Component) obj).setBackgroundColor(-1);
                ((Component) obj).getView().setTag(R.id.max_keyboard_bg_color, "#FFFFFFFF");
            } else {
                ((Component) obj).setBorderWidth(0.0F);
                ((Component) obj).setBackgroundColor(-1);
                ((Component) obj).getView().setTag(R.id.max_keyboard_bg_color, "#FFFFFFFF");
            }
        }
    }

    // 对重建后的按键统一应用全部样式
    private void applyAllStyles(View v) {
        // Order matters: applyKeyBorder runs after applyDisabledState and sets a white background
        // on normal keys, while the delete and confirm backgrounds from earlier steps are left in
        // place.
        applyDisabledState(v);
        applyBorderRadius(v);
        applyDeleteStyle(v);
        applyKeyBorder(v);
        applyKeyBorderColor(v);
        applyValue(v);
        applyTextColor(v);
        applyKeyTextColor(v);
        // The confirm label is set only when confirmText is non-null and the view is of type
        // confirm; the cast assumes a MaxUIText.
        if (confirmText != null) {
            Component component = (Component) v.getTag(R.id.max_keyboard_component_tag);
            Object type = v.getTag(R.id.max_keyboard_type_tag);
            if ("confirm".equals(type) && null != component) {
                if (confirmText != null) {
                    ((MaxUIText) component).setValue(confirmText);
                }
            }
        }

        applyDeleteIcon(v);
        applyDeleteBorder(v);
    }

    public interface KeyActionCallback {
        void onText(String text);

        void onAction();
    }

    /**
     * Passed to every builder. It forwards typed keys to onKeyInput with the key as its argument,
     * onKeyboardUpdate to onDelete and onAction to onConfirm, each called with a null first
     * argument.
     */
    public KeyboardListener keyListener = new KeyboardListener() {
        @Override
        public void onText(String key) {
            if (onKeyInput != null) {
                onKeyInput.call(null, key);
            }
        }

        @Override
        public void onKeyboardUpdate() {
            if (onDelete != null) {
                onDelete.call(null);
            }
        }

        @Override
        public void onAction() {
            if (onConfirm != null) {
                onConfirm.call(null);
            }
        }
    };
}
