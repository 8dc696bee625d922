package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;

/**
 * 输入框绑定键盘
 */
public interface KeyboardBinder {
    /**
     * 输入框绑定键盘
     *
     * @param flexbox    需要绑定键盘的输入框
     * @param onFocus    按下回调
     * @param onBlur     释放回调
     * @param keyboardListener 监听键盘输入回调
     */
    void bindKeyboard(
            MaxUIFlexbox flexbox,
            Component.OnPressFunc onFocus,
            Component.OnReleaseFunc onBlur,
            MaxUIKeyboard.KeyActionCallback keyboardListener);
}
