/*
 * Assembles keyboards from Yoga flexbox rows. Text keys are MaxUIText with flex 1, a binder may
 * append extra keys, and spacers separate rows. buildNumericKeyboard combines these parts into a
 * numeric pad next to a column of delete and confirm keys. Every key goes through tag so the style
 * passes can reach it from its view.
 */
package com.milelio.component;

import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

/**
 * Builds the rows and keys of MaxUIKeyboard. Each key's view carries its kind ("key", "delete",
 * "deleteIcon", "confirm") under max_keyboard_type_tag and its component under
 * max_keyboard_component_tag, which the keyboard's style passes read. Key heights are in scale
 * units, gaps in pixels.
 */
public class KeyboardUtil {

    static <T extends Component<?>> T tag(T key, String type) {
        // Both tags are stored on the view, so code holding only the view can reach the kind and
        // the component. Returning key allows tag(new ..., kind) to be used inline.
        key.getView().setTag(R.id.max_keyboard_type_tag, type);
        key.getView().setTag(R.id.max_keyboard_component_tag, key);
        return key;
    }

    /**
     * A row of text keys of equal width, gap apart. The padding callback adds space before
     * (onShow) and after (onHide) the keys; the binder adds its keys at the end.
     */
    public static MaxUIFlexbox createPressableKeyRow(MaxUIContext context, int keyHeight, float gap, String[] keys,
                                                     KeyboardBinder binder, Component.OnPressFunc onPress,
                                                     Component.OnReleaseFunc onRelease, KeyboardListener listener,
                                                     FlexboxCallback padding) {
        MaxUIFlexbox row = new MaxUIFlexbox(context);
        row.setWidthPercent(100.0F);
        // keyHeight is in scale units, while the node expects pixels.
        row.getNode().setHeight(MaxUIDensityHelper.scale2px(context.getDisplay(), keyHeight));
        row.getNode().setFlexDirection(YogaFlexDirection.ROW);
        if (padding != null) {
            // onShow runs before the letters, so anything it adds comes first in the row.
            padding.onShow(row);
        }
        addLetterKeys(row, keys, false, gap, onRelease, onPress, listener);
        // The children counted here are the padding and the letters; only the keys the binder adds
        // after this point get the gap below.
        int count = row.getChildCount();
        if (binder != null) {
            binder.bindKeyboard(row, onPress, onRelease, listener);
        }
        // Example: if the padding adds nothing and three letters are added, count is 3, so a
        // single key added by the binder at index 3 gets a left margin of gap.
        for (int i = count; i < row.getChildCount(); i++) {
            row.getChildByIndex(i).getNode().setMargin(YogaEdge.LEFT, gap);
        }
        if (padding != null) {
            // onHide runs last, after the binder, so whatever it adds ends the row.
            padding.onHide(row);
        }
        return row;
    }

    public static MaxUIFlexbox createKeyRow(MaxUIContext context, int keyHeight, float gap, String[] keys,
                                            KeyboardBinder binder, KeyboardListener listener) {
        return createPressableKeyRow(context, keyHeight, gap, keys, binder, KeyboardConstants.onPressFunc,
                KeyboardConstants.onReleaseFunc, listener, null);
    }

    public static void addKeyRow(MaxUIFlexbox column, int keyHeight, float gap, String[] keys, KeyboardBinder binder,
                                 KeyboardListener listener) {
        column.add(createKeyRow(column.getMaxUIContext(), keyHeight, gap, keys, binder, listener));
    }

    /**
     * Text keys, gap apart; a tap sends the key's text. With trailingGap the last key keeps a gap
     * after it too, for a key that follows.
     */
    public static void addLetterKeys(MaxUIFlexbox row, String[] keys, boolean trailingGap, float gap,
                                     Component.OnReleaseFunc onRelease, Component.OnPressFunc onPress,
                                     KeyboardListener listener) {
        for (int i = 0; i < keys.length; i++) {
            MaxUIText key = tag(new MaxUIText(row.getMaxUIContext()), "key");
            key.setValue(keys[i]);
            key.setTextAlign("center");
            key.setFlex(1);
            // Example: keys 1, 2, 3 with gap 8 get left margins 0, 8, 8. The right margin is 8
            // only on key 3, and only with trailingGap.
            key.getNode().setMargin(YogaEdge.LEFT, i > 0 ? gap : 0);
            key.getNode().setMargin(YogaEdge.RIGHT, trailingGap && i == keys.length - 1 ? gap : 0);
            key.setOnPressCallback(onPress);
            key.setOnReleaseFunc(onRelease);
            // Each key gets its own click listener around the shared KeyboardListener.
            key.setOnClickListener(new KeyClickListener(listener));
            row.add(key);
        }
    }

    public static void addDeleteKey(MaxUIFlexbox row, KeyboardListener listener) {
        row.add(KeyboardKeyFactory.createKey(row.getMaxUIContext(), listener));
    }

    public static MaxUIFlexbox createSpacer(MaxUIContext context, float size) {
        MaxUIFlexbox spacer = new MaxUIFlexbox(context);
        // Sets the height only, in pixels; the width is left to the layout.
        spacer.getNode().setHeight(size);
        return spacer;
    }

    public static void addSpacer(MaxUIContext context, FlexboxLayout column, float size) {
        column.addViewNode(createSpacer(context, size).getViewNode());
    }

    /**
     * Numeric and integer keyboards: a grid of 1-9 over ". 0" (numeric) or "00 0" (integer), the
     * 0 two keys wide; beside it a column with the delete key over a confirm key that fills the
     * rest.
     */
    public static void buildNumericKeyboard(FlexboxLayout layout, MaxUIContext context, KeyboardListener listener,
                                            float height, int rowGap, int columnGap, String type) {
        // Row direction places the key grid and the side column side by side. Example for
        // keyHeight: a height of 232 with rowGap converting to 10 scale units gives floor((232 -
        // 30) / 4) = 50.
        layout.getYogaNode().setFlexDirection(YogaFlexDirection.ROW);
        // four rows share the height less three row gaps (the gaps are pixels, the height scale units)
        int keyHeight = (int) Math.floor((height - 3 * MaxUIDensityHelper.px2scale(context.getDisplay(), rowGap)) / 4.0F);
        MaxUIFlexbox grid = new MaxUIFlexbox(context);
        // Flex 3 against the side column's flex 1 gives the grid three quarters of the width.
        grid.setFlex(3);
        grid.setHeightPercent(100.0F);
        grid.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        addKeyRow(grid, keyHeight, columnGap, KeyboardConstants.numpadRow1to3, null, listener);
        grid.add(createSpacer(context, rowGap));
        addKeyRow(grid, keyHeight, columnGap, KeyboardConstants.numpadRow4to6, null, listener);
        grid.add(createSpacer(context, rowGap));
        addKeyRow(grid, keyHeight, columnGap, KeyboardConstants.numpadRow7to9, null, listener);
        grid.add(createSpacer(context, rowGap));
        // Any type other than "integer", including null, gets the decimal row.
        MaxUIFlexbox lastRow = createKeyRow(context, keyHeight, columnGap,
                "integer".equals(type) ? KeyboardConstants.doubleZeroRow : KeyboardConstants.numpadDecimalRow, null, listener);
        // Index 1 is the row's second key, the 0, because createKeyRow adds no padding here and a
        // null binder adds nothing.
        lastRow.getChildByIndex(1).setFlex(2);
        grid.add(lastRow);
        layout.addViewNode(grid.getViewNode());

        MaxUIFlexbox side = new MaxUIFlexbox(context);
        side.setFlex(1);
        side.setHeightPercent(100.0F);
        side.getNode().setMargin(YogaEdge.LEFT, columnGap);
        side.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        new KeyboardFlexboxAdder().bindKeyboard(side, null, null, listener);
        // Flex 0 stops the first side key from stretching, so its height equals one grid row and
        // it lines up with the top row of digits.
        side.getChildByIndex(0).setFlex(0);
        side.getChildByIndex(0).getNode().setHeight(MaxUIDensityHelper.scale2px(context.getDisplay(), keyHeight));
        // The spacer equals the grid's row gap, so the key bound next starts level with the grid's
        // second row.
        side.add(createSpacer(context, rowGap));
        new DefaultKeyboardItemBinder(context).bindKeyboard(side, null, null, listener);
        layout.addViewNode(side.getViewNode());
    }
}
