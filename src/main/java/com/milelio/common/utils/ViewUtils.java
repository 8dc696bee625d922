/*
 * Turns style text into Android values: named, hex and rgb()/rgba() colors become ARGB ints,
 * gravity and border-style keywords become constants, and "px" strings and dp values become pixel
 * numbers. Color text flows from getColor to the COLORS name table, then to buildColor, which
 * hands rgb/rgba text to formatRGBA2ARGB to get a hex string that Color.parseColor accepts. Parsed
 * results are stored back into COLORS, so repeated strings skip parsing. The class also hands out
 * view ids from one shared atomic counter, and derives pressed and disabled shades and hex strings
 * from color ints.
 */
package com.milelio.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.milelio.common.log.MaxUILogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, so the id counter and the color cache are shared by every caller in the
 * process.
 */
public class ViewUtils {

    /**
     * Tag passed to MaxUILogger when formatRGBA2ARGB gets empty input.
     */
    private static final String TAG = "ViewUtils";

    /**
     * Returns the counter's current value and advances it, so ids stay in 1..0xFFFFFF. Example: at
     * 0xFFFFFF it returns 0xFFFFFF and stores 1 for the next caller.
     */
    public static int generateViewId() {
        for (; ; ) {
            // Read, compute and compareAndSet form a retry loop. If another thread moves the
            // counter between get and compareAndSet, the set fails and the loop reads again, so
            // two callers never receive the same value before the range wraps.
            final int result = NEXT_GENERATED_ID.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0xFFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (NEXT_GENERATED_ID.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Starts at 1, so the first id handed out is 1. Static initialization runs when the class
     * loads, before generateViewId can run, even though the field is declared after it.
     */
    private static final AtomicInteger NEXT_GENERATED_ID = new AtomicInteger(1);

    /**
     * Matching is exact and case-sensitive: "Top" throws just like an unknown word, and a null
     * argument fails inside the switch. "left" and "right" map to START and END, which follow
     * layout direction, so in a right-to-left layout "left" ends up on the right.
     */
    public static int gravity(String gravity) {
        switch (gravity) {
            case "bottom":
                return Gravity.BOTTOM;
            case "top":
                return Gravity.TOP;
            case "left":
                return Gravity.START;
            case "right":
                return Gravity.END;
            default:
                throw new IllegalArgumentException("unknown enum value: " + gravity);
        }
    }


    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates. Example: at
     * density 2.75, 3 dp gives 8.25, returned as 8.
     */
    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Reads widthPixels from the context's current display metrics, so the value follows the
     * current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Captures the three digits of a "#RGB" string so buildColor can double each one. Example:
     * "#abc" becomes "#aabbcc".
     */
    private static final String SHORT_HEX = "#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])";

    // Parses "#RGB", "#RRGGBB", "#AARRGGBB", "rgb(...)" and "rgba(...)" strings.
    // Returns -1 when the string cannot be parsed.
    private static int buildColor(String colorStr) {
        // A "#" string goes straight to Color.parseColor after any short-form expansion. Anything
        // else is passed to formatRGBA2ARGB. When that returns the text unchanged, no rgb/rgba
        // prefix matched, so the result is white. Unknown names such as "magenta" land there too.
        try {
            if (colorStr.startsWith("#")) {
                if (colorStr.length() == 4) {
                    // Only 4-character strings are expanded. "#ab" or "#abcde" reach parseColor as
                    // they are, and its IllegalArgumentException is caught below and turns into
                    // white.
                    colorStr = colorStr.replaceAll(SHORT_HEX, "#$1$1$2$2$3$3");
                }
                return Color.parseColor(colorStr);
            }

            String formatted = formatRGBA2ARGB(colorStr);

            if (TextUtils.equals(formatted, colorStr)) {
                return Color.WHITE;
            } else {
                // If formatRGBA2ARGB failed partway, formatted holds leftover text such as
                // "255,0,0". parseColor rejects that, and the catch below returns white.
                return Color.parseColor(formatted);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return Color.WHITE;
    }

    /**
     * Accepts only Strings ending in "px" in any case, after trimming. Example: " 12.5PX " gives
     * 12.5f. A plain "12", a non-String, or an unparsable number such as "px" alone (an empty
     * string goes to parseFloat) all give 0f.
     */
    public static float parsePX(Object obj) {
        if (obj instanceof String) {
            String str = (String) obj;
            String value = str.trim();
            if (value.toLowerCase().endsWith("px")) {
                try {
                    return Float.parseFloat(value.substring(0, value.length() - 2));
                } catch (Exception err) {
                    return 0f;
                }
            }
        }
        return 0f;
    }

    /**
     * Keys are matched exactly and case-sensitively, so "Red" misses here and falls through to
     * buildColor. getColor also adds each string that buildColor parses to a non-white value, so
     * the map grows with distinct inputs.
     */
    private static final Map<String, Integer> COLORS = new HashMap<>();
    /**
     * Prefix tested by formatRGBA2ARGB. RGBA_COLOR_PREFIX is tested first because every "rgba"
     * string also starts with "rgb".
     */
    public static String RGB_COLOR_PREFIX = "rgb";
    public static String RGBA_COLOR_PREFIX = "rgba";

    static {
        // Each parseColor call in this block runs at class load. A name Color.parseColor doesn't
        // know would throw there and make initialization of the whole class fail.
        COLORS.put("black", Color.BLACK);
        COLORS.put("silver", Color.parseColor("silver"));
        COLORS.put("gray", Color.GRAY);
        COLORS.put("white", Color.WHITE);
        COLORS.put("maroon", Color.parseColor("maroon"));
        COLORS.put("red", Color.RED);
        COLORS.put("purple", Color.parseColor("purple"));
        COLORS.put("fuchsia", Color.parseColor("fuchsia"));
        COLORS.put("green", Color.GREEN);
        COLORS.put("lime", Color.parseColor("lime"));
        COLORS.put("olive", Color.parseColor("olive"));
        COLORS.put("yellow", Color.YELLOW);
        COLORS.put("navy", Color.parseColor("navy"));
        COLORS.put("blue", Color.BLUE);
        COLORS.put("teal", Color.parseColor("teal"));
        COLORS.put("aqua", Color.parseColor("aqua"));

        //orange
        COLORS.put("orange", Color.parseColor("#FFA500"));

        //#f0f8ff
        COLORS.put("aliceblue", Color.parseColor("#f0f8ff"));

        //#faebd7
        COLORS.put("antiquewhite", Color.parseColor("#faebd7"));

        //#7fffd4
        COLORS.put("aquamarine", Color.parseColor("#7fffd4"));

        //#f0ffff
        COLORS.put("azure", Color.parseColor("#f0ffff"));

        //#f5f5dc
        COLORS.put("beige", Color.parseColor("#f5f5dc"));

        //#ffe4c4
        COLORS.put("bisque", Color.parseColor("#ffe4c4"));

        //#ffebcd
        COLORS.put("blanchedalmond", Color.parseColor("#ffebcd"));

        //#8a2be2
        COLORS.put("blueviolet", Color.parseColor("#8a2be2"));

        //#a52a2a
        COLORS.put("brown", Color.parseColor("#a52a2a"));

        //#deb887
        COLORS.put("burlywood", Color.parseColor("#deb887"));

        //#5f9ea0
        COLORS.put("cadetblue", Color.parseColor("#5f9ea0"));

        //#7fff00
        COLORS.put("chartreuse", Color.parseColor("#7fff00"));

        //#d2691e
        COLORS.put("chocolate", Color.parseColor("#d2691e"));

        //#ff7f50
        COLORS.put("coral", Color.parseColor("#ff7f50"));

        //#6495ed
        COLORS.put("cornflowerblue", Color.parseColor("#6495ed"));

        //#fff8dc
        COLORS.put("cornsilk", Color.parseColor("#fff8dc"));

        //#dc143c
        COLORS.put("crimson", Color.parseColor("#dc143c"));

        //#00008b
        COLORS.put("darkblue", Color.parseColor("#00008b"));

        //#008b8b
        COLORS.put("darkcyan", Color.parseColor("#008b8b"));

        //#b8860b
        COLORS.put("darkgoldenrod", Color.parseColor("#b8860b"));

        //#006400
        COLORS.put("darkgreen", Color.parseColor("#006400"));

        //#a9a9a9
        COLORS.put("darkgray", Color.parseColor("#a9a9a9"));
        COLORS.put("darkgrey", Color.parseColor("darkgrey"));

        //#bdb76b
        COLORS.put("darkkhaki", Color.parseColor("#bdb76b"));

        //#8b008b
        COLORS.put("darkmagenta", Color.parseColor("#8b008b"));

        //#556b2f
        COLORS.put("darkolivegreen", Color.parseColor("#556b2f"));

        //#ff8c00
        COLORS.put("darkorange", Color.parseColor("#ff8c00"));

        //#9932cc
        COLORS.put("darkorchid", Color.parseColor("#9932cc"));

        //#8b0000
        COLORS.put("darkred", Color.parseColor("#8b0000"));

        //#e9967a
        COLORS.put("darksalmon", Color.parseColor("#e9967a"));

        //#8fbc8f
        COLORS.put("darkseagreen", Color.parseColor("#8fbc8f"));

        //#483d8b
        COLORS.put("darkslateblue", Color.parseColor("#483d8b"));

        //#2f4f4f
        COLORS.put("darkslategray", Color.parseColor("#2f4f4f"));
        COLORS.put("darkslategrey", Color.parseColor("#2f4f4f"));

        //#00ced1
        COLORS.put("darkturquoise", Color.parseColor("#00ced1"));

        //#9400d3
        COLORS.put("darkviolet", Color.parseColor("#9400d3"));

        //#ff1493
        COLORS.put("deeppink", Color.parseColor("#ff1493"));

        //#00bfff
        COLORS.put("deepskyblue", Color.parseColor("#00bfff"));

        //#696969
        COLORS.put("dimgray", Color.parseColor("#696969"));
        COLORS.put("dimgrey", Color.parseColor("#696969"));

        //#1e90ff
        COLORS.put("dodgerblue", Color.parseColor("#1e90ff"));

        //#b22222
        COLORS.put("firebrick", Color.parseColor("#b22222"));

        //#fffaf0
        COLORS.put("floralwhite", Color.parseColor("#fffaf0"));

        //#228b22
        COLORS.put("forestgreen", Color.parseColor("#228b22"));

        //#dcdcdc
        COLORS.put("gainsboro", Color.parseColor("#dcdcdc"));

        //#f8f8ff
        COLORS.put("ghostwhite", Color.parseColor("#f8f8ff"));

        //#ffd700
        COLORS.put("gold", Color.parseColor("#ffd700"));

        //#daa520
        COLORS.put("goldenrod", Color.parseColor("#daa520"));

        //#adff2f
        COLORS.put("greenyellow", Color.parseColor("#adff2f"));

        COLORS.put("grey", Color.parseColor("grey"));

        //#f0fff0
        COLORS.put("honeydew", Color.parseColor("#f0fff0"));

        //#ff69b4
        COLORS.put("hotpink", Color.parseColor("#ff69b4"));

        //#cd5c5c
        COLORS.put("indianred", Color.parseColor("#cd5c5c"));

        //#4b0082
        COLORS.put("indigo", Color.parseColor("#4b0082"));

        //#fffff0
        COLORS.put("ivory", Color.parseColor("#fffff0"));

        //#f0e68c
        COLORS.put("khaki", Color.parseColor("#f0e68c"));

        //#e6e6fa
        COLORS.put("lavender", Color.parseColor("#e6e6fa"));

        //#fff0f5
        COLORS.put("lavenderblush", Color.parseColor("#fff0f5"));

        //#7cfc00
        COLORS.put("lawngreen", Color.parseColor("#7cfc00"));

        //#fffacd
        COLORS.put("lemonchiffon", Color.parseColor("#fffacd"));

        //#add8e6
        COLORS.put("lightblue", Color.parseColor("#add8e6"));

        //#f08080
        COLORS.put("lightcoral", Color.parseColor("#f08080"));

        //#e0ffff
        COLORS.put("lightcyan", Color.parseColor("#e0ffff"));

        //#fafad2
        COLORS.put("lightgoldenrodyellow", Color.parseColor("#fafad2"));

        //#cccccc
        COLORS.put("lightgray[*]", Color.LTGRAY);
        // Stored separately from the "lightgray[*]" key above, whose value comes from Color.LTGRAY
        // rather than from parsing a name.
        COLORS.put("lightgray", Color.parseColor("lightgray"));

        //#90ee90
        COLORS.put("lightgreen", Color.parseColor("#90ee90"));

        //#d3d3d3
        COLORS.put("lightgrey[*]", Color.parseColor("#d3d3d3"));
        // The "lightgrey[*]" key above keeps its own hex value, while this plain key takes
        // whatever Color.parseColor returns for the name.
        COLORS.put("lightgrey", Color.parseColor("lightgrey"));

        //#ffb6c1
        COLORS.put("lightpink", Color.parseColor("#ffb6c1"));

        //#ffa07a
        COLORS.put("lightsalmon", Color.parseColor("#ffa07a"));

        //#20b2aa
        COLORS.put("lightseagreen", Color.parseColor("#20b2aa"));

        //#87cefa
        COLORS.put("lightskyblue", Color.parseColor("#87cefa"));

        //#778899
        COLORS.put("lightslategray", Color.parseColor("#778899"));
        COLORS.put("lightslategrey", Color.parseColor("#778899"));

        //#b0c4de
        COLORS.put("lightsteelblue", Color.parseColor("#b0c4de"));

        //#ffffe0
        COLORS.put("lightyellow", Color.parseColor("#ffffe0"));

        //#32cd32
        COLORS.put("limegreen", Color.parseColor("#32cd32"));

        //#faf0e6
        COLORS.put("linen", Color.parseColor("#faf0e6"));

        //#66cdaa
        COLORS.put("mediumaquamarine", Color.parseColor("#66cdaa"));

        //#0000cd
        COLORS.put("mediumblue", Color.parseColor("#0000cd"));

        //#ba55d3
        COLORS.put("mediumorchid", Color.parseColor("#ba55d3"));

        //#9370db
        COLORS.put("mediumpurple", Color.parseColor("#9370db"));

        //#3cb371
        COLORS.put("mediumseagreen", Color.parseColor("#3cb371"));

        //#7b68ee
        COLORS.put("mediumslateblue", Color.parseColor("#7b68ee"));

        //#00fa9a
        COLORS.put("mediumspringgreen", Color.parseColor("#00fa9a"));

        //#48d1cc
        COLORS.put("mediumturquoise", Color.parseColor("#48d1cc"));

        //#c71585
        COLORS.put("mediumvioletred", Color.parseColor("#c71585"));

        //#191970
        COLORS.put("midnightblue", Color.parseColor("#191970"));

        //#f5fffa
        COLORS.put("mintcream", Color.parseColor("#f5fffa"));

        //#ffe4e1
        COLORS.put("mistyrose", Color.parseColor("#ffe4e1"));

        //#ffe4b5
        COLORS.put("moccasin", Color.parseColor("#ffe4b5"));

        //#ffdead
        COLORS.put("navajowhite", Color.parseColor("#ffdead"));

        //#fdf5e6
        COLORS.put("oldlace", Color.parseColor("#fdf5e6"));

        //#6b8e23
        COLORS.put("olivedrab", Color.parseColor("#6b8e23"));

        //#ff4500
        COLORS.put("orangered", Color.parseColor("#ff4500"));

        //#da70d6
        COLORS.put("orchid", Color.parseColor("#da70d6"));

        //#eee8aa
        COLORS.put("palegoldenrod", Color.parseColor("#eee8aa"));

        //#98fb98
        COLORS.put("palegreen", Color.parseColor("#98fb98"));

        //#afeeee
        COLORS.put("paleturquoise", Color.parseColor("#afeeee"));

        //#db7093
        COLORS.put("palevioletred", Color.parseColor("#db7093"));

        //#ffefd5
        COLORS.put("papayawhip", Color.parseColor("#ffefd5"));

        //#ffdab9
        COLORS.put("peachpuff", Color.parseColor("#ffdab9"));

        //#cd853f
        COLORS.put("peru", Color.parseColor("#cd853f"));

        //#ffc0cb
        COLORS.put("pink", Color.parseColor("#ffc0cb"));

        //#dda0dd
        COLORS.put("plum", Color.parseColor("#dda0dd"));

        //#b0e0e6
        COLORS.put("powderblue", Color.parseColor("#b0e0e6"));

        //#bc8f8f
        COLORS.put("rosybrown", Color.parseColor("#bc8f8f"));

        //#4169e1
        COLORS.put("royalblue", Color.parseColor("#4169e1"));

        //#8b4513
        COLORS.put("saddlebrown", Color.parseColor("#8b4513"));

        //#fa8072
        COLORS.put("salmon", Color.parseColor("#fa8072"));

        //#f4a460
        COLORS.put("sandybrown", Color.parseColor("#f4a460"));

        //#2e8b57
        COLORS.put("seagreen", Color.parseColor("#2e8b57"));

        //#fff5ee
        COLORS.put("seashell", Color.parseColor("#fff5ee"));

        //#a0522d
        COLORS.put("sienna", Color.parseColor("#a0522d"));

        //#87ceeb
        COLORS.put("skyblue", Color.parseColor("#87ceeb"));

        //#6a5acd
        COLORS.put("slateblue", Color.parseColor("#6a5acd"));

        //#708090
        COLORS.put("slategray", Color.parseColor("#708090"));
        COLORS.put("slategrey", Color.parseColor("#708090"));

        //#fffafa
        COLORS.put("snow", Color.parseColor("#fffafa"));

        //#00ff7f
        COLORS.put("springgreen", Color.parseColor("#00ff7f"));

        //#4682b4
        COLORS.put("steelblue", Color.parseColor("#4682b4"));

        //#d2b48c
        COLORS.put("tan", Color.parseColor("#d2b48c"));

        //#d8bfd8
        COLORS.put("thistle", Color.parseColor("#d8bfd8"));

        //#ff6347
        COLORS.put("tomato", Color.parseColor("#ff6347"));

        //#40e0d0
        COLORS.put("turquoise", Color.parseColor("#40e0d0"));

        //#ee82ee
        COLORS.put("violet", Color.parseColor("#ee82ee"));

        //#f5deb3
        COLORS.put("wheat", Color.parseColor("#f5deb3"));

        //#f5f5f5
        COLORS.put("whitesmoke", Color.parseColor("#f5f5f5"));

        //#9acd32
        COLORS.put("yellowgreen", Color.parseColor("#9acd32"));

        //#663399
        COLORS.put("rebeccapurple", Color.parseColor("#663399"));

        //#00000000
        COLORS.put("transparent", Color.TRANSPARENT);
    }

    /**
     * Empty or null input gives white. A table hit is returned directly. Otherwise buildColor
     * parses the string and the result is cached under the exact input text.
     */
    public static int getColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return Color.WHITE;
        }
        Integer color = COLORS.get(colorStr);
        if (color != null) {
            return color;
        }
        int buildColor = buildColor(colorStr);
        // Color.WHITE is 0xFFFFFFFF, which is -1 as an int. So each fallback from buildColor, and
        // any input that really is white, takes the else branch: white is returned and nothing is
        // cached.
        if (buildColor != -1) {
            COLORS.put(colorStr, buildColor);
            return buildColor;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Moves the low byte (alpha in RGBA order) to the top and shifts RGB down. Masking with
     * 0xFFFFFF drops the sign bits that the arithmetic shift copies in. Example: 0x11223344
     * becomes 0x44112233.
     */
    public static int rgba2argb(int color) {
        return (color << 24) | (color >> 8 & 0xFFFFFF);
    }

    /**
     * blendARGB weights the second color by the ratio, so this is 80% background and 20% black.
     * Example: a white channel of 255 becomes 204 (0xCC), and opaque alpha stays 255.
     */
    public static int getPressedColor(int backgroundColor) {
        return ColorUtils.blendARGB(Color.BLACK, backgroundColor, 0.8f);
    }

    /**
     * Takes the halfway point between the background and a translucent white. Example: opaque
     * black gives alpha (255+204)/2 and channels 255/2, each cut down to an int by blendARGB.
     */
    public static int getDisabledColor(int backgroundColor) {
        return ColorUtils.blendARGB(backgroundColor, Color.parseColor("#CCFFFFFF"), 0.5f);
    }

    /**
     * Callers pass one masked byte (0..255), so the result is always two hex digits. Example: 0x0A
     * gives "a", padded to "0a". Digits are lower case because Integer.toHexString produces them
     * that way.
     */
    private static String formatHexToRGB(int hex) {
        String value = Integer.toHexString(hex);
        if (value.length() == 1) {
            value = "0" + value;
        }
        return value;
    }

    // Border style codes: 1 solid, 2 dashed, 3 dotted, 0 otherwise.
    public static int getBorderStyle(String style) {
        // Null or empty gives 0, the same as an unknown word. Matching is case-sensitive, so
        // "Solid" also gives 0.
        if (TextUtils.isEmpty(style)) {
            return 0;
        }
        switch (style) {
            case "dashed":
                return 2;
            case "dotted":
                return 3;
            case "solid":
                return 1;
            default:
                return 0;
        }
    }

    public static String toARGBString(int color) {
        // The alpha byte uses the unsigned shift, so negative colors still give a value in 0..255.
        // The other masks leave non-negative values, where >> is enough. Example: 0xFF102030 gives
        // "#ff102030".
        return "#" + formatHexToRGB((color & 0xFF000000) >>> 24)
                + formatHexToRGB((color & 0x00FF0000) >> 16)
                + formatHexToRGB((color & 0x0000FF00) >> 8)
                + formatHexToRGB(color & 0x000000FF);
    }

    /**
     * Same layout as toARGBString without the alpha byte. Example: 0x80102030 gives "#102030".
     */
    public static String toRGBString(int color) {
        return "#" + formatHexToRGB((color & 0x00FF0000) >> 16)
                + formatHexToRGB((color & 0x0000FF00) >> 8)
                + formatHexToRGB(color & 0x000000FF);
    }

    /**
     * Returns a "#AARRGGBB" or "#RRGGBB" string for rgba()/rgb() text. Other text comes back
     * unchanged, which buildColor relies on to spot non-matching input. Empty input is logged and
     * gives "#000000".
     */
    public static String formatRGBA2ARGB(String s) {
        if (TextUtils.isEmpty(s)) {
            MaxUILogger.e(TAG, "formatRGBA2ARGB() ----> 入参为空");
            return "#000000";
        }
        // Prefixes are tested before trimming, so input with leading spaces matches neither branch
        // and comes back unchanged.
        if (s.startsWith(RGBA_COLOR_PREFIX)) {
            s = s.trim().substring(RGBA_COLOR_PREFIX.length());
            // Assumes the parentheses are the first and last characters and strips one from each
            // end.
            s = s.substring(1, s.length() - 1);
            s = s.replaceAll(" ", "");
            String[] strings = s.split(",");
            try {
                // The last component is the alpha as a fraction, scaled to 0..255 and rounded.
                // Example: "rgba(255, 0, 0, 0.5)" splits into 255, 0, 0, 0.5. Alpha 127.5 rounds
                // to 128 ("80"), giving "#80" + "ff" + "00" + "00".
                float v = Float.parseFloat(strings[strings.length - 1]) * 255;
                s = "#" + (ConvertUtils.int2HexString(Math.round(v)).length() == 1 ? ("0" + ConvertUtils.int2HexString(Math.round(v))) : ConvertUtils.int2HexString(Math.round(v)))
                        + (ConvertUtils.int2HexString(Integer.parseInt(strings[0].trim())).length() == 1 ? ("0" + ConvertUtils.int2HexString(Integer.parseInt(strings[0].trim()))) : ConvertUtils.int2HexString(Integer.parseInt(strings[0].trim())))
                        + (ConvertUtils.int2HexString(Integer.parseInt(strings[1].trim())).length() == 1 ? ("0" + ConvertUtils.int2HexString(Integer.parseInt(strings[1].trim()))) : ConvertUtils.int2HexString(Integer.parseInt(strings[1].trim())))
                        + (ConvertUtils.int2HexString(Integer.parseInt(strings[2].trim())).length() == 1 ? ("0" + ConvertUtils.int2HexString(Integer.parseInt(strings[2].trim()))) : ConvertUtils.int2HexString(Integer.parseInt(strings[2].trim())));
            } catch (Exception e) {
                // On a number or index error, s keeps the stripped inner text, such as "255,0,0".
                // That differs from the input, so buildColor passes it on to parseColor.
                e.printStackTrace();
            }
        } else if (s.startsWith(RGB_COLOR_PREFIX)) {
            s = s.trim().substring(RGB_COLOR_PREFIX.length());
            s = s.substring(1, s.length() - 1);
            s = s.replaceAll(" ", "");
            String[] strings = s.split(",");
            try {
                // Each channel is converted to hex and zero-padded to two characters. Example:
                // "rgb(10, 200, 255)" gives "#0a" + "c8" + "ff".
                s = "#" + (ConvertUtils.int2HexString(Integer.parseInt(strings[0].trim())).length() == 1 ? ("0" + ConvertUtils.int2HexString(Integer.parseInt(strings[0].trim()))) : ConvertUtils.int2HexString(Integer.parseInt(strings[0].trim())))
                        + (ConvertUtils.int2HexString(Integer.parseInt(strings[1].trim())).length() == 1 ? ("0" + ConvertUtils.int2HexString(Integer.parseInt(strings[1].trim()))) : ConvertUtils.int2HexString(Integer.parseInt(strings[1].trim())))
                        + (ConvertUtils.int2HexString(Integer.parseInt(strings[2].trim())).length() == 1 ? ("0" + ConvertUtils.int2HexString(Integer.parseInt(strings[2].trim()))) : ConvertUtils.int2HexString(Integer.parseInt(strings[2].trim())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unmatched input reaches here untouched, so callers can compare it with what they passed
        // in.
        return s;
    }

}
