/*
 * Holds the shared press and release handlers for keyboard keys, plus the key labels for numeric
 * and letter layouts. Pressing a key paints its background a fixed highlight color. Releasing it
 * restores the color stored as a string in the view's tag, or white when no such string is stored.
 * Both handlers return false after changing the color.
 */
package com.milelio.component;

import android.graphics.Color;
import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.core.Component;

public class KeyboardConstants {
    // 按下效果
    public static final Component.OnPressFunc onPressFunc = new Component.OnPressFunc() {
        @Override
        public boolean call(Component component) {
            component.setBackgroundColor("#EDEDEE");
            return false;
        }
    };
    // 抬起效果
    public static final Component.OnReleaseFunc onReleaseFunc = new Component.OnReleaseFunc() {
        @Override
        public boolean call(Component component) {
            View view = component.getView();
            // The key's own background must be saved as a String under this tag key beforehand. A
            // missing tag, or a tag of any other type, makes release fall back to white.
            Object bgColor = view.getTag(R.id.max_keyboard_bg_color);
            if(bgColor instanceof String){
                component.setBackgroundColor(ViewUtils.getColor((String) bgColor));
            }else{
                component.setBackgroundColor(Color.WHITE);
            }
            return false;
        }
    };

    // 数字键盘布局
    public static final String[] numpadRow1to3 = {"1", "2", "3"};
    public static final String[] numpadRow4to6 = {"4", "5", "6"};
    public static final String[] numpadRow7to9 = {"7", "8", "9"};
    public static final String[] numpadDecimalRow = {".", "0"};
    public static final String[] doubleZeroRow = {"00", "0"};
    public static final String[] numpadRowWithDoubleZero = {"1", "2", "3", "0", "00"};
    public static final String[] numpadRowWithDot = {"4", "5", "6", "."};
    public static final String[] numpadRow7to9Alt = {"7", "8", "9"};
    // 字母键盘布局
    public static final String[] qwertyRow = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"};
    public static final String[] asdfRow = {"A", "S", "D", "F", "G", "H", "J", "K", "L"};
    public static final String[] zxcvRow = {"Z", "X", "C", "V", "B", "N", "M"};
}
