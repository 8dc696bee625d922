/*
 * Parses CSS-like style values and applies them to a Component. A value is either a Number or a
 * space-separated string of tokens; each token becomes a SyntaxSugarValue that is a number in px
 * or %, or auto. setSyntaxSugarValue spreads one to four tokens over edges or corners. It reports
 * each result through a SyntaxSugarValueHandle, and each property setter supplies its own handle.
 * Width, height, border width and border radius use this path, while border color and style are
 * checked directly.
 */
package com.milelio.core.parser;

import android.text.TextUtils;

import com.facebook.yoga.YogaEdge;
import com.milelio.core.Component;

public class MaxStyleParser {

    public static void parseFieldErrorLog(Component component, String key, Object value) {
    }

    /**
     * One parsed token: either an auto marker, or a number with a flag saying whether it is a
     * percentage.
     */
    public static class SyntaxSugarValue {
        public boolean isAuto;
        public float value;
        public boolean isPercentValue;

        public SyntaxSugarValue(float value, boolean isPercentValue) {
            this.value = value;
            this.isPercentValue = isPercentValue;
        }

        /**
         * The auto form leaves value at 0 and isPercentValue false.
         */
        public SyntaxSugarValue(boolean isAuto) {
            this.isAuto = isAuto;
        }

        public static SyntaxSugarValue create(boolean isAuto) {
            return new SyntaxSugarValue(isAuto);
        }

        /**
         * Returns null when the text is not a float, for example "abc", and that null makes the
         * whole group fail.
         */
        public static SyntaxSugarValue create(String value, boolean isPercentValue) {
            try {
                float f = Float.parseFloat(value);
                return new SyntaxSugarValue(f, isPercentValue);
            } catch (Exception ignore) {
            }
            return null;
        }
    }

    /**
     * Callbacks fed by setSyntaxSugarValue; index is the edge position 0 to 3 and total is 1 for a
     * single value or 4 for an expanded group.
     */
    public interface SyntaxSugarValueHandle {
        void onError();

        void setAuto();

        void setPercentValue(float value, int index, int total);

        void setValue(float value, int index, int total);
    }

    public static SyntaxSugarValue[] parseSyntaxSugarGroup(Object object) {
        // A plain number is taken as px, never percent or auto.
        if (object instanceof Number) {
            float f = ((Number) object).floatValue();
            SyntaxSugarValue[] values = new SyntaxSugarValue[1];
            values[0] = new SyntaxSugarValue(f, false);
            return values;
        }
        if (object instanceof String) {
            // Splitting on one space means a double or leading space yields an empty token;
            // parseSyntaxSugarValue returns null for it, so "10px  5" rejects the whole group.
            String[] splitStr = ((String) object).split(" ");
            if (splitStr.length == 1) {
                SyntaxSugarValue value = parseSyntaxSugarValue(splitStr[0]);
                if (value != null) {
                    SyntaxSugarValue[] values = new SyntaxSugarValue[1];
                    values[0] = value;
                    return values;
                }
                return null;
            }
            SyntaxSugarValue[] values = new SyntaxSugarValue[splitStr.length];
            for (int i = 0; i < splitStr.length; i++) {
                SyntaxSugarValue value = parseSyntaxSugarValue(splitStr[i]);
                if (value != null) {
                    values[i] = value;
                } else {
                    // Any bad token rejects the whole group rather than keeping the parsed ones.
                    return null;
                }
            }
            return values;
        }
        // Any type other than Number or String yields null.
        return null;
    }

    public static SyntaxSugarValue parseSyntaxSugarValue(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Lowercasing first lets suffixes match in any case, so "12PX" gives 12 px.
            str = str.trim().toLowerCase();
            if ("auto".equalsIgnoreCase(str)) {
                return SyntaxSugarValue.create(true);
            }
            // Suffix stripping: "50%" becomes 50 with the percent flag, "8px" becomes 8, and a
            // bare "8" is also px.
            if (str.endsWith("px")) {
                str = str.substring(0, str.length() - 2);
                return SyntaxSugarValue.create(str, false);
            }
            if (str.endsWith("%")) {
                str = str.substring(0, str.length() - 1);
                return SyntaxSugarValue.create(str, true);
            }
            return SyntaxSugarValue.create(str, false);
        }
        return null;
    }

    /**
     * Expands one to four values in CSS shorthand order into edge indexes 0 top, 1 right, 2
     * bottom, 3 left. For example "1 2" sets top and bottom to 1 and right and left to 2. More
     * than four values, or an unparsable value, calls onError.
     */
    public static void setSyntaxSugarValue(Object value, SyntaxSugarValueHandle handle) {
        SyntaxSugarValue[] syntaxSugarValues = parseSyntaxSugarGroup(value);
        if (syntaxSugarValues != null) {
            // A single value reports total 1 so handlers can apply it to every edge at once.
            if (syntaxSugarValues.length == 1) {
                float f = syntaxSugarValues[0].value;
                // An auto token has the percent flag false, so it reaches the isAuto branch.
                if (syntaxSugarValues[0].isPercentValue) {
                    handle.setPercentValue(f, 0, 1);
                } else if (syntaxSugarValues[0].isAuto) {
                    handle.setAuto();
                } else {
                    handle.setValue(f, 0, 1);
                }
            } else if (syntaxSugarValues.length == 2) {
                // Multi-value groups never check isAuto; "auto 5" sends setValue(0) to indexes 0
                // and 2 and setValue(5) to 1 and 3.
                for (int i = 0; i < syntaxSugarValues.length; i++) {
                    SyntaxSugarValue item = syntaxSugarValues[i];
                    if (i == 0) {
                        if (item.isPercentValue) {
                            handle.setPercentValue(item.value, 0, 4);
                            handle.setPercentValue(item.value, 2, 4);
                        } else {
                            handle.setValue(item.value, 0, 4);
                            handle.setValue(item.value, 2, 4);
                        }
                    } else if (item.isPercentValue) {
                        handle.setPercentValue(item.value, 1, 4);
                        handle.setPercentValue(item.value, 3, 4);
                    } else {
                        handle.setValue(item.value, 1, 4);
                        handle.setValue(item.value, 3, 4);
                    }
                }
            } else if (syntaxSugarValues.length == 3) {
                // Three values: first is top, second covers right and left, third is bottom.
                for (int i = 0; i < syntaxSugarValues.length; i++) {
                    SyntaxSugarValue item = syntaxSugarValues[i];
                    if (i == 0) {
                        if (item.isPercentValue) {
                            handle.setPercentValue(item.value, 0, 4);
                        } else {
                            handle.setValue(item.value, 0, 4);
                        }
                    } else if (i == 1) {
                        if (item.isPercentValue) {
                            handle.setPercentValue(item.value, 1, 4);
                            handle.setPercentValue(item.value, 3, 4);
                        } else {
                            handle.setValue(item.value, 1, 4);
                            handle.setValue(item.value, 3, 4);
                        }
                    } else if (i == 2) {
                        if (item.isPercentValue) {
                            handle.setPercentValue(item.value, 2, 4);
                        } else {
                            handle.setValue(item.value, 2, 4);
                        }
                    }
                }
            } else if (syntaxSugarValues.length == 4) {
                for (int i = 0; i < syntaxSugarValues.length; i++) {
                    SyntaxSugarValue item = syntaxSugarValues[i];
                    if (item.isPercentValue) {
                        // Four values map straight to indexes 0 to 3 with total 4.
                        handle.setPercentValue(item.value, i, syntaxSugarValues.length);
                    } else {
                        handle.setValue(item.value, i, syntaxSugarValues.length);
                    }
                }
            } else {
                // Five or more tokens parse but cannot be spread over edges, so they are reported
                // as errors.
                handle.onError();
            }
        } else {
            handle.onError();
        }
    }

    /**
     * Index and total are ignored, so the last call wins: "10 20" calls setHeight with 10, 10, 20,
     * 20 and height ends at 20.
     */
    public static void setHeight(String key, Object value, Component component) {
        setSyntaxSugarValue(value, new SyntaxSugarValueHandle() {
            @Override
            public void setValue(float parsedValue, int index, int total) {
                component.setHeight(parsedValue);
            }

            @Override
            public void setPercentValue(float parsedValue, int index, int total) {
                component.setHeightPercent(parsedValue);
            }

            @Override
            public void setAuto() {
                component.setHeightAuto();
            }

            @Override
            public void onError() {
                parseFieldErrorLog(component, key, value);
            }
        });
    }

    /**
     * Same pattern as setHeight: last call wins and auto sets width auto.
     */
    private static void setWidth(String key, Object value, Component component) {
        setSyntaxSugarValue(value, new SyntaxSugarValueHandle() {
            @Override
            public void setValue(float parsedValue, int index, int total) {
                component.setWidth(parsedValue);
            }

            @Override
            public void setPercentValue(float parsedValue, int index, int total) {
                component.setWidthPercent(parsedValue);
            }

            @Override
            public void setAuto() {
                component.setWidthAuto();
            }

            @Override
            public void onError() {
                parseFieldErrorLog(component, key, value);
            }
        });
    }

    private static void setBorderWidth(String key, Object value, Component component) {
        setSyntaxSugarValue(value, new SyntaxSugarValueHandle() {
            @Override
            public void setValue(float parsedValue, int index, int total) {
                // Total 1 sets all four borders; total 4 sets one edge per call.
                if (total == 1) {
                    component.setBorderWidth(parsedValue);
                } else if (total == 4) {
                    // Index is always 0 to 3 from setSyntaxSugarValue, so getYogaEdge never
                    // returns null here.
                    switch (getYogaEdge(index)) {
                        case LEFT:
                            component.setBorderWidthLeft(parsedValue);
                            break;
                        case TOP:
                            component.setBorderWidthTop(parsedValue);
                            break;
                        case RIGHT:
                            component.setBorderWidthRight(parsedValue);
                            break;
                        case BOTTOM:
                            component.setBorderWidthBottom(parsedValue);
                            break;
                        default:
                            break;

                    }
                }
            }

            @Override
            public void setPercentValue(float parsedValue, int index, int total) {
                //边框框不支持 百分比width单位,不设置，防止默认充满p
                parseFieldErrorLog(component, key, parsedValue);
            }

            @Override
            public void setAuto() {
                // Auto on a border width means no border, so width is set to 0.
                component.setBorderWidth(0);
            }

            @Override
            public void onError() {
                parseFieldErrorLog(component, key, value);
            }
        });
    }

    /**
     * Four radii run clockwise from top-left: "4 8" gives 4 to top-left and bottom-right, and 8 to
     * top-right and bottom-left.
     */
    public static void setBorderRadius(String key, Object value, Component component) {
        setSyntaxSugarValue(value, new SyntaxSugarValueHandle() {
            @Override
            public void setValue(float parsedValue, int index, int total) {
                if (total == 1) {
                    component.setBorderRadiusAll(parsedValue);
                } else if (total == 4) {
                    switch (index) {
                        case 0:
                            component.setBorderRadiusTopLeft(parsedValue);
                            break;
                        case 1:
                            component.setBorderRadiusTopRight(parsedValue);
                            break;
                        case 2:
                            component.setBorderRadiusBottomRight(parsedValue);
                            break;
                        case 3:
                            component.setBorderRadiusBottomLeft(parsedValue);
                            break;
                        default:
                            break;

                    }
                }
            }

            @Override
            public void setPercentValue(float parsedValue, int index, int total) {
                //圆角不支持百分比单位，不设置
                parseFieldErrorLog(component, key, parsedValue);
            }

            @Override
            public void setAuto() {
                // Auto means square corners, so every radius is 0.
                component.setBorderRadiusAll(0);
            }

            @Override
            public void onError() {
                parseFieldErrorLog(component, key, value);
            }
        });
    }

    private static void setBorderColor(String key, Object value, Component component) {
        // Only strings are forwarded as colors; any other type goes to the error log.
        if (value instanceof String) {
            component.setBorderColor((String) value);
        } else {
            parseFieldErrorLog(component, key, value);
        }
    }

    /**
     * Only the four keywords are applied; anything else, including non-strings, is silently
     * ignored with no error log. The cast cannot fail, because equals matched a String.
     */
    private static void setBorderStyle(Object value, Component component) {
        if ("solid".equals(value)) {
            component.setBorderStyle((String) value);
        } else if ("dashed".equals(value)) {
            component.setBorderStyle((String) value);
        } else if ("none".equals(value)) {
            component.setBorderStyle((String) value);
        } else if ("dotted".equals(value)) {
            component.setBorderStyle((String) value);
        }
    }

    /**
     * Same top, right, bottom, left order as the shorthand indexes; any other index gives null.
     */
    public static YogaEdge getYogaEdge(int select) {
        switch (select) {
            case 0:
                return YogaEdge.TOP;
            case 1:
                return YogaEdge.RIGHT;
            case 2:
                return YogaEdge.BOTTOM;
            case 3:
                return YogaEdge.LEFT;
            default:
                return null;
        }
    }
}
