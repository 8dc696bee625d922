/*
 * String keys under which components look up their attributes and styles, grouped by component
 * kind, each with an Attribute and a Style set. Members of an interface are implicitly public
 * static final, so every key is a compile-time constant. Nested interfaces extend those of another
 * kind to inherit its keys. Several kinds reuse the same strings, such as "value", "text" and
 * "fontSize", so one key in the data reaches each of them.
 */
package com.milelio.core.parser;

public interface Props {
    interface InputType {
        interface Attribute {
            String ADDON_AFTER = "addonAfter";
            String ADDON_BEFORE = "addonBefore";
            String ALLOW_CLEAR = "allowClear";
            String PLACEHOLDER = "placeholder";
            String AUTO_FOCUS = "autoFocus";
            String TYPE = "type";
            String INPUT_TYPE = "inputType";
            String MAX_LENGTH = "maxLength";
            String MAX_LINES = "maxLines";
            String ON_FOCUS = "onFocus";
            String ON_BLUR = "onBlur";
            String ON_CHANGE = "onChange";
            String ON_ERROR = "onError";
            /**
             * The constant name differs from its key: TITLE_INNER reads the "title" field.
             */
            String TITLE_INNER = "title";
            /**
             * The key "strikeTrue" here is an attribute, while TextType lists the same string as a
             * style.
             */
            String STRIKE = "strikeTrue";
            String SHOW_TITLE = "showTitle";
            String TITLE_STYLE = "titleStyle";
            String VALUE = "value";
            String REQUIRED = "required";
            String REQUIRED_MSG = "requiredMsg";
            String AUTO_SIZE = "autoSize";
            String TEXT_CURSOR_COLOR = "textCursorColor";
            String TEXT = "text";
        }

        interface Style {
            String FONT_WEIGHT = "fontWeight";
            String FONT_SIZE = "fontSize";
            String FONT_COLOR = "fontColor";
            String CURSOR_COLOR = "cursorColor";
            String TEXT_ALIGN = "textAlign";
            String WORD_MAX_COLOR = "wordMaxColor";
            String WORD_COUNT_COLOR = "wordCountColor";
            String CLEAR_ICON_SIZE = "clearIconSize";
            String LINE_SPACING = "lineSpacing";
            String LETTER_SPACING = "letterSpacing";
            String ADDON_BEFORE_FONT_SIZE = "addonBeforeFontSize";
            String ADDON_AFTER_FONT_SIZE = "addonAfterFontSize";
        }
    }

    /**
     * TextareaType inherits every input key through both nested interfaces, so
     * TextareaType.Attribute.PLACEHOLDER resolves to "placeholder".
     */
    interface TextareaType extends InputType {
        interface Attribute extends InputType.Attribute {
            /**
             * The only key a textarea adds on top of input.
             */
            String SHOW_WORD_COUNT = "showWordCount";
        }

        /**
         * Empty on purpose of inheritance: textarea styles are exactly the input styles.
         */
        interface Style extends InputType.Style {

        }
    }

    interface TextType {
        interface Attribute {
            String TEXT = "text";
            String TEXT_OVERFLOW = "textOverflow";
            /**
             * Allowed values of the textOverflow key, kept beside it.
             */
            String TEXT_OVERFLOW_CLIP = "clip";
            String TEXT_OVERFLOW_ELLIPSIS = "ellipsis";
            String VALUE = "value";
        }

        interface Style {
            String FONT_SIZE = "fontSize";
            String FONT_WEIGHT = "fontWeight";
            /**
             * Allowed values of the fontWeight key.
             */
            String FONT_WEIGHT_BOLD = "bold";
            String FONT_WEIGHT_NORMAL = "normal";
            String TEXT_ALIGN = "textAlign";
            String TEXT_DECORATION = "textDecoration";
            /**
             * Value form of textDecoration that turns on strikethrough text.
             */
            String STRIKE_TRUE = "strikeTrue";
            String LINE_SPACING = "lineSpacing";
            String LETTER_SPACING = "letterSpacing";
            String MAX_LINES = "maxLines";
            String COLOR = "color";
            String MAX_EMS = "maxEms";
        }
    }

    interface TabView {
        interface Attribute {
            String TABS = "tabs";
            String SELECTION = "selection";

            String TAB_MODE = "tabMode";//tablayout mode 分为 自适应，可滚动，固定间距
            /**
             * Values accepted under the tabMode key.
             */
            String TAB_MODE_AUTO = "auto";//自适应
            String TAB_MODE_SCROLLABLE = "scrollable";//可滚动
            String TAB_MODE_FIXED = "fixed";//固定间距
            String INDICATOR_FULL_WIDTH = "indicatorFullWidth";//indicator是否宽度等于文字宽度
            String TAB_FONT_SIZE = "tabFontSize";
        }

        interface Style {
            /**
             * Color of the tab indicator bar.
             */
            String INDICATOR_COLOR = "indicatorColor";
        }

    }

    interface InputTagType {
        interface Attribute {
            String PLACEHOLDER = "placeholder";
            String INPUT_TYPE = "inputType";
            String VALUE = "value";
            String MAX_LENGTH = "maxLength";
            String MAX_LINES = "maxLines";
            String ON_FOCUS = "onFocus";
            String ON_BLUR = "onBlur";
            String ON_CHANGE = "onChange";
        }

        interface Style {
            String FONT_SIZE = "fontSize";
            String FONT_WEIGHT = "fontWeight";
            /**
             * Hint keys style the placeholder text apart from the entered text.
             */
            String HINT_FONT_SIZE = "hintFontSize";
            String HINT_COLOR = "hintColor";
            String FONT_COLOR = "fontColor";
            String TEXT_ALIGN = "textAlign";
            String LINE_SPACING = "lineSpacing";
            String LETTER_SPACING = "letterSpacing";
        }
    }


}
