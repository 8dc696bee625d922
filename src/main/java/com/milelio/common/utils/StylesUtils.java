/*
 * Defines the string keys for style attributes, event callbacks and list settings, plus four int
 * line styles, as shared constants; being an interface, every field is implicitly public static
 * final. The nested YOGA group holds the lowercase, often hyphenated value strings for flex layout
 * properties. Several constants share a value with another, so comparing by string can't tell
 * which constant was used.
 */
package com.milelio.common.utils;

public interface StylesUtils {

    String TEXT = "text";
    String DATA = "data";
    String XML = "xml";
    String STYLE = "style";
    String DISABLED = "disabled";

    /**
     * Like the other keys here, these are plain strings, so any comparison against them is
     * case-sensitive.
     */
    String SRC = "src";

    String OVERFLOW = "overflow";
    String VISIBILITY = "visibility";

    String ASPECT_RATIO = "aspectRatio";

    /**
     * Min and max bounds are keys of their own, distinct from WIDTH and HEIGHT.
     */
    String WIDTH = "width";
    String HEIGHT = "height";
    String MIN_WIDTH = "minWidth";
    String MAX_WIDTH = "maxWidth";
    String MIN_HEIGHT = "minHeight";
    String MAX_HEIGHT = "maxHeight";

    /**
     * All flex keys are camelCase; the values listed in YOGA under flex-direction, align and
     * flex-wrap are lowercase and hyphenated.
     */
    String FLEX = "flex";
    String FLEX_WRAP = "flexWrap";
    String FLEX_GROW = "flexGrow";
    String FLEX_BASIS = "flexBasis";
    String FLEX_SHRINK = "flexShrink";
    String FLEX_DIRECTION = "flexDirection";

    String ALIGN_SELF = "alignSelf";
    String ALIGN_ITEMS = "alignItems";
    String ALIGN_CONTENT = "alignContent";
    String JUSTIFY_CONTENT = "justifyContent";

    /**
     * HORIZONTAL and VERTICAL are plain values, unlike the camelCase keys around them.
     */
    String DIRECTION = "direction";
    String HORIZONTAL = "horizontal";
    String VERTICAL = "vertical";


    /**
     * These four strings equal LEFT, RIGHT, TOP and BOTTOM below and YOGA's edge names, so any of
     * them matches the same key.
     */
    String POSITION_BOTTOM = "bottom";
    String POSITION_RIGHT = "right";
    String POSITION_TOP = "top";
    String POSITION_LEFT = "left";
    /**
     * Each of the five deprecated position keys gives a deprecation warning wherever it is
     * referenced.
     */
    @Deprecated
    String POSITION_ALL = "positionAll";
    @Deprecated
    String POSITION_END = "positionEnd";
    @Deprecated
    String POSITION_START = "positionStart";
    @Deprecated
    String POSITION_VERTICAL = "positionVertical";
    @Deprecated
    String POSITION_HORIZONTAL = "positionHorizontal";

    /**
     * MARGIN ("margin") and MARGIN_ALL ("marginAll") are different strings, so matching one never
     * matches the other.
     */
    String MARGIN = "margin";
    String MARGIN_BOTTOM = "marginBottom";
    String MARGIN_LEFT = "marginLeft";
    String MARGIN_RIGHT = "marginRight";
    String MARGIN_TOP = "marginTop";
    String MARGIN_END = "marginEnd";
    String MARGIN_START = "marginStart";
    String MARGIN_VERTICAL = "marginVertical";
    String MARGIN_HORIZONTAL = "marginHorizontal";
    String MARGIN_ALL = "marginAll";

    /**
     * Padding keys follow the same naming as the margin keys, one for one.
     */
    String PADDING = "padding";
    String PADDING_BOTTOM = "paddingBottom";
    String PADDING_LEFT = "paddingLeft";
    String PADDING_RIGHT = "paddingRight";
    String PADDING_TOP = "paddingTop";
    String PADDING_END = "paddingEnd";
    String PADDING_START = "paddingStart";
    String PADDING_VERTICAL = "paddingVertical";
    String PADDING_HORIZONTAL = "paddingHorizontal";
    String PADDING_ALL = "paddingAll";

    /**
     * The constant name and its value differ: the key string is "position", and its values sit in
     * YOGA under position type.
     */
    String POSITION_TYPE = "position";

    String COLOR = "color";

    /**
     * BACKGROUND and BG are separate strings, "background" and "bg".
     */
    String BACKGROUND = "background";
    String BACKGROUND_COLOR = "backgroundColor";
    String BACKGROUND_IMAGE = "backgroundImage";
    String BORDER = "border";

    /**
     * Event keys share the "on" prefix with the list and PullTo callbacks further down.
     */
    String ON_PRESS = "onPress";
    String ON_CLICK = "onClick";
    String ON_RELEASE = "onRelease";

    String BOLD = "bold";
    String FONT_SIZE = "fontSize";
    String FONT_WEIGHT = "fontWeight";

    // ************** RIPPLE *******************
    String CENTER = "center";
    /**
     * CENTER and AUTO carry the same strings as YOGA.CENTER and YOGA.AUTO.
     */
    String AUTO = "auto";

    // 线条样式
    int NONE = 0;
    int SOLID = 1;
    int DASHED = 2;
    int DOTTED = 3;

    /**
     * The visibility values in YOGA are "visible", "invisible" and "gone".
     */
    String DISPLAY = "display";

    // ***************  LightRv *********************
    String LOAD_OR_UPDATE = "loadOrUpdate";
    /**
     * Keys in this group are camelCase names for callbacks and counts, kept in the same string
     * space as style keys.
     */
    String ON_BIND_VIEW = "onBindView";
    String ON_CREATE_VIEW = "onCreateView";
    String ON_SPAN_SIZE = "onSpanSize";
    String BIND_ITEM = "bindItem";
    String ITEM_TYPE = "itemType";
    String SPAN_COUNT = "spanCount";
    String ORIENTATION = "orientation";
    String RENDER_ITEM = "renderItem";
    String ITEM_COUNT = "itemCount";
    // ***************  Divider *********************
    String LEFT = "left";
    String RIGHT = "right";
    String TOP = "top";
    String BOTTOM = "bottom";
    String CENTER_INSIDE = "centerInside";

    // ***************  ITALIC *********************
    String NORMAL = "normal";
    String ITALIC = "italic";
    String MEDIUM = "medium";
    // ***************  PullTo *********************
    String ON_ERROR = "onError";
    /**
     * Like ON_PRESS, these callback keys are distinguished only by their exact string.
     */
    String ON_LOAD = "onLoad";
    String ON_REFRESH = "onRefresh";
    String ON_LOADING = "onLoading";
    String ON_LOAD_MORE = "onLoadMore";
    String OPACITY = "opacity";
    // ***************  icon *********************
    String ICON = "icon";

    /**
     * Scale values are camelCase, unlike the hyphenated YOGA values.
     */
    String CENTER_CROP = "centerCrop";
    String CENTER_VERTICAL = "centerVertical";
    String CENTER_HORIZONTAL = "centerHorizontal";

    String FIT_XY = "fitXY";
    String FIT_START = "fitStart";
    String FIT_CENTER = "fitCenter";
    String FIT_END = "fitEnd";
    String SCALE_TYPE = "scaleType";

    String FONT_STYLE = "fontStyle";

    String MATRIX = "matrix";

    String ELEVATION = "elevation";

    /**
     * CORNER_RADIUS and BORDER_RADIUS are different strings, and the four per-corner keys each
     * spell out the corner in full.
     */
    String BORDER_RADIUS = "borderRadius";
    String BORDER_RADIUS_BR = "borderBottomRightRadius";
    String BORDER_RADIUS_BL = "borderBottomLeftRadius";
    String BORDER_RADIUS_TR = "borderTopRightRadius";
    String BORDER_RADIUS_TL = "borderTopLeftRadius";
    String CORNER_RADIUS = "cornerRadius";

    /**
     * Per-side colour, width and style keys all spell out the side in their value, such as
     * "borderTopColor".
     */
    String BORDER_COLOR = "borderColor";
    String BORDER_COLOR_B = "borderBottomColor";
    String BORDER_COLOR_T = "borderTopColor";
    String BORDER_COLOR_R = "borderRightColor";
    String BORDER_COLOR_L = "borderLeftColor";

    String BORDER_WIDTH = "borderWidth";
    String BORDER_WIDTH_B = "borderBottomWidth";
    String BORDER_WIDTH_T = "borderTopWidth";
    String BORDER_WIDTH_R = "borderRightWidth";
    String BORDER_WIDTH_L = "borderLeftWidth";

    String BORDER_STYLE = "borderStyle";
    String BORDER_STYLE_B = "borderBottomStyle";
    String BORDER_STYLE_T = "borderTopStyle";
    String BORDER_STYLE_R = "borderRightStyle";
    String BORDER_STYLE_L = "borderLeftStyle";

    /**
     * Side groups add start, end, vertical, horizontal and all, the same pattern as margin and
     * padding.
     */
    String BORDER_START = "borderStart";
    String BORDER_END = "borderEnd";
    String BORDER_LEFT = "borderLeft";
    String BORDER_RIGHT = "borderRight";
    String BORDER_TOP = "borderTop";
    String BORDER_BOTTOM = "borderBottom";
    String BORDER_VERTICAL = "borderVertical";
    String BORDER_HORIZONTAL = "borderHorizontal";
    String BORDER_ALL = "borderAll";

    // MarqueeLabel
    String MAX_LENGTH = "maxLength";
    /**
     * MAX_LENGTH, MAX_EMS, MAX_LINES and MAX_ROWS are four distinct keys.
     */
    String MAX_EMS = "maxEms";
    String MAX_LINES = "maxLines";
    String MAX_ROWS = "maxRows";
    String TEXT_ALIGN = "textAlign";
    String TEXT_COLOR = "textColor";
    String SELECTION = "selection";
    String TEXT_OVERFLOW = "textOverflow";
    String TEXT_DECORATION = "textDecoration";
    String UNDERLINE = "underline";
    /**
     * The only hyphenated value outside YOGA.
     */
    String LINE_THROUGH = "line-through";
    String LINE_SPACING = "lineSpacing";
    String LETTER_SPACING = "letterSpacing";
    String STRIKE_TRUE = "strikeTrue";


    /**
     * The constant name and its value differ; code must compare against the value "rotation".
     */
    String RATION = "rotation";

    //PullLoadLayout
    String INDICATOR_FULL_WIDTH = "indicatorFullWidth";

    String BG = "bg";

    /**
     * Nested interface members are implicitly public static; inside YOGA, TOP through LEFT hide
     * the outer ones but hold the same strings.
     */
    interface YOGA{

        String TOP = "top";
        String RIGHT = "right";
        String BOTTOM = "bottom";
        String LEFT = "left";
        //flex-direction
        String ROW = "row";
        String ROW_REVERSE = "row-reverse";
        String COLUMN = "column";
        String COLUMN_REVERSE = "column-reverse";
        //align
        String STRETCH = "stretch";
        String CENTER = "center";
        String BASELINE = "baseline";
        //props
        String FLEX_START = "flex-start";
        String FLEX_END = "flex-end";
        //justify-content//props
        String AUTO = "auto";
        String SPACE_BETWEEN = "space-between";
        String SPACE_AROUND = "space-around";
        String SPACE_EVENLY = "space-evenly";
        //overflow
        String OVERFLOW_VISIBLE = "visible";
        String OVERFLOW_HIDDEN = "hidden";
        //flex-wrap
        String NOWRAP = "nowrap";
        /**
         * "nowrap" and "no-wrap" are both provided as separate constants; a string equals only one
         * of them.
         */
        String NO_WRAP = "no-wrap";
        String WRAP = "wrap";
        String WRAP_REVERSE = "wrap-reverse";
        //display
        String VISIBILITY_VISIBLE = "visible";
        String VISIBILITY_INVISIBLE = "invisible";
        String VISIBILITY_GONE = "gone";
        //position type
        String POSITION_TYPE_ABSOLUTE = "absolute";
        String POSITION_TYPE_RELATIVE = "relative";
    }
}
