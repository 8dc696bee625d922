/*
 * Builds two keys. One is a grey delete box holding a centered icon drawn from an inline SVG. The
 * other is the confirm key from BooleanParser, stretched to flex 2 and appended to a row.
 */
package com.milelio.component;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;

/**
 * Makes the delete and confirm keys that the keyboard's binders put at the end of a row.
 */
public class KeyboardKeyFactory {
    /**
     * An inline data URI, so the icon needs no asset file.
     */
    static final String DELETE_ICON = "data:image/svg+xml,<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 24 24'>"
            + "<path fill-rule='evenodd' d='M7 4h15v16H7L1 12z M12.5 8.5L15 11L17.5 8.5L18.5 9.5L16 12L18.5 14.5L17.5 15.5"
            + "L15 13L12.5 15.5L11.5 14.5L14 12L11.5 9.5z'/></svg>";

    /**
     * The delete key: a grey box holding the delete icon; a tap reaches the callback's
     * onKeyboardUpdate.
     */
    public static Component createKey(MaxUIContext context, MaxUIKeyboard.KeyActionCallback callback) {
        MaxUIFlexbox key = new MaxUIFlexbox(context);
        key.setFlex(1);
        // Centering on both axes keeps the 32-unit icon in the middle of a box that flex 1
        // stretches to an equal share of the row.
        key.getNode().setJustifyContent(YogaJustify.CENTER);
        key.getNode().setAlignItems(YogaAlign.CENTER);
        key.setBackgroundColor("#F6F6F6");
        MaxUIIcon icon = KeyboardUtil.tag(new MaxUIIcon(context), "deleteIcon");
        icon.setWidth(32.0F);
        icon.setHeight(32.0F);
        icon.setIconSource(DELETE_ICON);
        key.add(icon);
        key.setOnPressCallback(new KeyboardDeletePressFunc());
        key.setOnReleaseFunc(new ResetBackgroundOnRelease());
        key.setOnClickListener(new KeyboardClickListener(callback));
        // The box is tagged "delete" while its icon is tagged "deleteIcon", so style passes can
        // tell the key from its icon.
        return KeyboardUtil.tag(key, "delete");
    }

    /** Appends the confirm key, two keys wide, to the row. */
    public static void appendKeys(MaxUIFlexbox row, MaxUIKeyboard.KeyActionCallback callback) {
        Component confirm = BooleanParser.createKeyItem(row.getMaxUIContext(), callback);
        // Next to letter keys of flex 1, flex 2 makes confirm twice as wide: three letters plus
        // confirm split the width 1:1:1:2.
        confirm.setFlex(2);
        row.add(confirm);
    }
}
