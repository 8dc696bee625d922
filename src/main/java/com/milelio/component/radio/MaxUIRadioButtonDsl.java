/*
 * Draws one radio button as a row holding an outer circle with a dot inside it, followed by a text
 * label. Colors follow four cases of the checked and disabled flags. Every setter stores its value
 * and calls refresh only when something changed; refresh recolors the label and the circle and
 * shows or hides the dot. A click goes to clickHandler when one is set; otherwise it toggles
 * through setChecked, which can notify checkListener. The views are created in onCreateView, and
 * refresh, buildDot and setBorderRadius use them, so they need onCreateView to have run first.
 */
package com.milelio.component.radio;

import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

@Deprecated
public class MaxUIRadioButtonDsl extends ComponentLayout<FlexboxLayout> {
    /**
     * Children passed in are not added; the only child view is the row built in onCreateView.
     */
    @Override
    public void addComponent(Component<? extends View> component, int index) {

    }

    /**
     * Called only from setChecked when changeEvent is true, such as a click toggle, and before the
     * view is refreshed.
     */
    public OnCheckedChangeListener checkListener;
    // 点击事件回调
    public OnClickHandler clickHandler;
    /**
     * 挂载阶段的等待状态更新
     */
    public boolean pendingInit = true;
    /**
     * 被选中为true,反之为false
     */
    public boolean checked = false;
    /**
     * 是否被禁用
     */
    public boolean disabled = false;
    /**
     * 是否应该切换check状态在用户点击之后
     */
    public boolean toggleOnClick = true;

    /**
     * Assigned in onCreateView; refresh and setBorderRadius dereference circle and label.
     */
    public MaxUIFlexbox row;
    public MaxUIFlexbox circle;
    /**
     * Built as a MaxUIFlexbox in buildDot; each buildDot call replaces it.
     */
    public Component<?> dot;
    public MaxUIText label;
    // 无选中时背景色
    public String uncheckedBg;
    // 无选中且禁用时背景色
    public String disabledBg;
    // 选中时背景色
    public String checkedColor;
    // 选中且禁用时背景色
    public String checkedDisabledColor;
    // 无选中时边框颜色
    public String uncheckedBorder;
    // 无选中且禁用时边框颜色
    public String disabledBorder;
    // label正常时颜色
    public String textColor;
    // label禁用时颜色
    public String disabledTextColor;
    // 外圈圆的边框半径
    public Object borderRadius = null;

    public MaxUIRadioButtonDsl(MaxUIContext context) {
        super(context);
    }

    public Component<?> getDot() {
        return dot;
    }

    /**
     * The color fields are reset to their defaults on every view creation, so values given to the
     * color setters earlier are overwritten.
     */
    @Override
    public FlexboxLayout onCreateView() {
        // 无选中时背景色
        uncheckedBg = "#FFFFFF";
        // 无选中且禁用时背景色
        disabledBg = "#F6F6F6";
        // 选中时背景色
        checkedColor = "#FF6000";
        // 选中且禁用时背景色
        checkedDisabledColor = "#FFBB91";
        // 无选中时边框颜色
        uncheckedBorder = "#D1D2D4";
        // 无选中且禁用时边框颜色
        disabledBorder = "#D1D2D4";
        // label正常时颜色
        textColor = "#1B202A";
        // label禁用时颜色
        disabledTextColor = "#D1D2D4";

        FlexboxLayout flexboxLayout = new FlexboxLayout(getAndroidContext(), this.getNode());
        // 外层容器
        row = new MaxUIFlexbox(getMaxUIContext());
        row.getNode().setFlexDirection(YogaFlexDirection.ROW);
        row.getNode().setAlignItems(YogaAlign.CENTER);
        // 外边的圆
        circle = new MaxUIFlexbox(getMaxUIContext());
        circle.getNode().setAlignItems(YogaAlign.CENTER);
        circle.getNode().setJustifyContent(YogaJustify.CENTER);
        // Width and height use the same adapted value, so the circle is square and becomes round
        // at a 50% radius.
        circle.setWidth(MaxUIDensityHelper.cal4AdaptScreen(32f, 20f));
        circle.setHeight(MaxUIDensityHelper.cal4AdaptScreen(32f, 20f));
        // This must follow the circle's creation, because buildDot adds the dot into circle and
        // may set circle's radius.
        buildDot();
        row.add(circle);
        // 右侧文字
        label = new MaxUIText(getMaxUIContext());
        label.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(16f));
        label.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f, 14f));
        label.setTextColor(textColor);
        row.add(label);
        // The first refresh applies the enabled, unchecked look: label text color, circle fill and
        // border, and a hidden dot. It needs label, so it comes after the label is created.
        refresh();

        flexboxLayout.addViewNode(row.getViewNode());
        // The listener sits on the whole outer container, so a tap on the label counts as well.
        flexboxLayout.setOnClickListener(this::onClick);
        return flexboxLayout;
    }


    @Override
    public void setDisable(Object disable) {
        boolean currentDisabled;
        // Only a Boolean true disables; null, the string "true" or any other object enables.
        if (disable instanceof Boolean && ((boolean) disable)) {
            currentDisabled = true;
        } else {
            currentDisabled = false;
        }
        // An unchanged state skips both super.setDisable and refresh.
        if (disabled == currentDisabled) {
            return;
        }
        super.setDisable(disable);
        disabled = currentDisabled;
        refresh();
    }

    /**
     * Non-String values are ignored, and refresh runs only when the color actually differs.
     */
    public void setCheckedDisabledColor(Object value) {
        if (value instanceof String) {
            String color = (String) value;
            if (!color.equals(checkedDisabledColor)) {
                checkedDisabledColor = color;
                refresh();
            }
        }
    }

    public void setChecked(boolean checked, boolean changeEvent) {
        // pendingInit lets the first call through even when the state is unchanged, for example
        // setChecked(false, true) on a fresh button, so that first call always refreshes and can
        // notify; later calls with the same state return early.
        if (this.checked == checked && !pendingInit) {
            return;
        }
        pendingInit = false;
        this.checked = checked;
        if (changeEvent && checkListener != null) {
            checkListener.changeChecked(checked);
        }
        refresh();
    }

    /**
     * Replaces circle's children with a new 12-unit white round dot, and resets circle's radius to
     * "50%" unless it is already that value.
     */
    public void buildDot() {
        dot = new MaxUIFlexbox(getMaxUIContext());
        dot.getNode().setDisplay(YogaDisplay.FLEX);
        dot.setWidth(MaxUIDensityHelper.cal4AdaptScreen(12f));
        dot.setHeight(MaxUIDensityHelper.cal4AdaptScreen(12f));
        dot.setBorderRadiusAll("50%");
        dot.setBackgroundColor("#FFFFFF");
        // ObjectUtils.equals handles a null borderRadius, which is the initial value.
        if (!ObjectUtils.equals("50%", borderRadius)) {
            borderRadius = "50%";
            circle.setBorderRadiusAll("50%");
        }
        circle.removeAll();
        circle.add(dot);
    }

    public void setCheckedColor(Object value) {
        if (value instanceof String) {
            String color = (String) value;
            if (!color.equals(checkedColor)) {
                checkedColor = color;
                refresh();
            }
        }
    }

    /**
     * Changes only the circle's radius and does not call refresh, since refresh does not touch the
     * radius.
     */
    public void setBorderRadius(Object value) {
        if (!ObjectUtils.equals(value, borderRadius)) {
            borderRadius = value;
            circle.setBorderRadiusAll(value);
        }
    }

    public interface OnCheckedChangeListener {
        void changeChecked(boolean checked);
    }

    public interface OnClickHandler {
        void onClicked(MaxUIRadioButtonDsl MaxUIRadioButtonDsl);
    }

    /**
     * When disabled, a click does nothing. A set clickHandler fully replaces the toggle.
     * Otherwise, with toggleOnClick false, a checked button stays checked and only an unchecked
     * one becomes checked.
     */
    private void onClick(View v) {
        if (!disabled) {
            if (clickHandler != null) {
                clickHandler.onClicked(this);
            } else {
                if (toggleOnClick || !checked) {
                    setChecked(!checked, true);
                }
            }
        }
    }

    /**
     * Checked states get a fill and no border, and unchecked states get a 2-unit border. For
     * example, disabled and checked gives checkedDisabledColor with border width 0.
     */
    public void refreshColors() {
        if (disabled) {
            if (checked) {
                circle.setBackgroundColor(checkedDisabledColor);
                circle.setBorderWidth(0);
            } else {
                circle.setBackgroundColor(disabledBg);
                circle.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2f));
                circle.setBorderColor(disabledBorder);
            }
        } else {
            if (checked) {
                circle.setBackgroundColor(checkedColor);
                circle.setBorderWidth(0);
            } else {
                circle.setBackgroundColor(uncheckedBg);
                circle.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2f));
                circle.setBorderColor(uncheckedBorder);
            }
        }
    }

    /**
     * The dot is visible only while checked; the null check covers calls made before buildDot.
     */
    public void updateDotVisibility() {
        if (getDot() != null) {
            if (checked) {
                getDot().setVisibility("visible");
            } else {
                getDot().setVisibility("gone");
            }
        }
    }

    public void refresh() {
        if (disabled) {
            label.setTextColor(disabledTextColor);
        } else {
            label.setTextColor(textColor);
        }
        // Font weight is cleared on every refresh.
        label.setFontWeight((String) null);
        refreshColors();
        updateDotVisibility();
    }

}
