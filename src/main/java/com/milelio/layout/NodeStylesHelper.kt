/*
 * Turns style key/value pairs into setter calls on a YogaNode. applyNodeWithStyle dispatches on
 * the value's runtime type: strings go to a parser that handles a percent suffix, digit-only text
 * and keywords, while Int and Double go to numeric handlers. In those handlers four unitless keys
 * keep their fractions and lengths are converted with MaxUIDensityHelper.scale2px and the given
 * display. Each path returns true when it recognised the key and false otherwise. resetNodeStyle
 * restores a fixed set of values before styles are applied again; the keyword mappers for justify,
 * align and wrap throw on unknown words, while flexDirection, overflow and position fall back to a
 * default.
 */
package com.milelio.layout

import android.text.TextUtils
import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaConstants
import com.facebook.yoga.YogaDisplay
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaJustify
import com.facebook.yoga.YogaNode
import com.facebook.yoga.YogaOverflow
import com.facebook.yoga.YogaPositionType
import com.facebook.yoga.YogaWrap
import com.milelio.common.display.MaxUIDisplay

class NodeStylesHelper {
    companion object {

        /**
         * Gives false without touching the node for any value that is not a String, Int or Double,
         * such as null, Long, Float or Boolean. For a String or number, key and node must be
         * non-null or the !! throws NullPointerException. For a Double under flex, flexGrow,
         * flexShrink or aspectRatio the display is never dereferenced, so it may be null there.
         */
        @JvmStatic
        fun applyNodeWithStyle(
            key: String?,
            value: Any?,
            node: YogaNode?,
            tinyUIDisplay: MaxUIDisplay?
        ): Boolean {
            when (value) {
                is String -> {
                    // Any exception from parsing or keyword mapping, such as NumberFormatException
                    // or IllegalArgumentException, leaves this method uncaught.
                    return applyNodeWithStringValue(key!!, value, node!!, tinyUIDisplay!!)
                }

                is Int, is Double -> {
                    // A Double for flex, flexGrow, flexShrink or aspectRatio keeps its fraction;
                    // for other keys it is truncated toward zero, so 12.9 becomes 12 and -0.5
                    // becomes 0, before density scaling.
                    if (value is Double && applyNodeWithFloatValue(key!!, value.toFloat(), node!!)) {
                        // Handled by the float path, so the integer conversion below is skipped.
                        return true
                    }
                    // A Double gets here only when its key is not one of the four float keys.
                    // Kotlin's toInt saturates out-of-range doubles to Int.MIN_VALUE or
                    // Int.MAX_VALUE and maps NaN to 0.
                    val intValue = if (value is Int) {
                        value
                    } else {
                        (value as Double).toInt()
                    }
                    // An Int under a float key also lands here and reaches the same setter through
                    // num.toFloat(), so flexGrow 2 becomes 2f.
                    return applyNodeWithNumberValue(key!!, intValue, node!!, tinyUIDisplay!!)
                }
            }
            // Any value type not matched above; the node is unchanged.
            return false
        }

        /**
         * The branch order matters: the percent check runs first, so "50%" never reaches the digit
         * check, and the digit check runs before keywords, so "100" for width becomes a scaled
         * length. "12.5" or "-3" are not digits-only and fall into the keyword branch, where
         * length keys do not match and false is returned. A digit string longer than an Int can
         * hold, such as "99999999999", makes toInt throw NumberFormatException. The isNotEmpty
         * guard keeps an empty string away from toInt, which would throw on it.
         */
        private fun applyNodeWithStringValue(
            key: String,
            value: String,
            node: YogaNode,
            tinyUIDisplay: MaxUIDisplay
        ): Boolean {
            // 如果以%结尾，那么应用百分比属性，否则按数值或关键字处理属性。
            if (value.endsWith("%")) {
                // Strips only the final '%', so "50%" gives "50".
                val truncated = value.substring(0, value.length - 1)
                // Throws NumberFormatException for text such as "abc%" or a lone "%". The number
                // is passed as a percentage, so 50% becomes 50f rather than 0.5, and percent
                // values are never density scaled.
                val realValue = truncated.toFloat()
                // A percent value under a key missing from this list, such as flexGrow or padding,
                // falls through to the false at the end.
                when (key) {
                    "width" -> {
                        node.setWidthPercent(realValue)
                        return true
                    }

                    "height" -> {
                        node.setHeightPercent(realValue)
                        return true
                    }

                    "flexBasis" -> {
                        node.setFlexBasisPercent(realValue)
                        return true
                    }

                    "left" -> {
                        node.setPositionPercent(YogaEdge.LEFT, realValue)
                        return true
                    }

                    "right" -> {
                        node.setPositionPercent(YogaEdge.RIGHT, realValue)
                        return true
                    }

                    "top" -> {
                        node.setPositionPercent(YogaEdge.TOP, realValue)
                        return true
                    }

                    "bottom" -> {
                        node.setPositionPercent(YogaEdge.BOTTOM, realValue)
                        return true
                    }

                    "positionStart" -> {
                        node.setPositionPercent(YogaEdge.START, realValue)
                        return true
                    }

                    "positionEnd" -> {
                        node.setPositionPercent(YogaEdge.END, realValue)
                        return true
                    }

                    "positionHorizontal" -> {
                        node.setPositionPercent(YogaEdge.HORIZONTAL, realValue)
                        return true
                    }

                    "positionVertical" -> {
                        node.setPositionPercent(YogaEdge.VERTICAL, realValue)
                        return true
                    }

                    "positionAll" -> {
                        node.setPositionPercent(YogaEdge.ALL, realValue)
                        return true
                    }

                    "margin" -> {
                        // "margin" and "marginAll" are aliases that both set every edge.
                        node.setMarginPercent(YogaEdge.ALL, realValue)
                        return true
                    }

                    "marginAll" -> {
                        node.setMarginPercent(YogaEdge.ALL, realValue)
                        return true
                    }

                    "marginHorizontal" -> {
                        node.setMarginPercent(YogaEdge.HORIZONTAL, realValue)
                        return true
                    }

                    "marginVertical" -> {
                        node.setMarginPercent(YogaEdge.VERTICAL, realValue)
                        return true
                    }

                    "marginLeft" -> {
                        node.setMarginPercent(YogaEdge.LEFT, realValue)
                        return true
                    }

                    "marginTop" -> {
                        node.setMarginPercent(YogaEdge.TOP, realValue)
                        return true
                    }

                    "marginBottom" -> {
                        node.setMarginPercent(YogaEdge.BOTTOM, realValue)
                        return true
                    }

                    "marginRight" -> {
                        node.setMarginPercent(YogaEdge.RIGHT, realValue)
                        return true
                    }

                    "marginStart" -> {
                        node.setMarginPercent(YogaEdge.START, realValue)
                        return true
                    }

                    "marginEnd" -> {
                        node.setMarginPercent(YogaEdge.END, realValue)
                        return true
                    }

                    "minWidth" -> {
                        node.setMinWidthPercent(realValue)
                        return true
                    }

                    "minHeight" -> {
                        node.setMinHeightPercent(realValue)
                        return true
                    }

                    "maxWidth" -> {
                        node.setMaxWidthPercent(realValue)
                        return true
                    }

                    "maxHeight" -> {
                        node.setMaxHeightPercent(realValue)
                        return true
                    }
                }

            } else if (value.isNotEmpty() && TextUtils.isDigitsOnly(value)) {
                // 构成数值的字符串
                return applyNodeWithNumberValue(key, value.toInt(), node, tinyUIDisplay)
            } else {
                // Keyword branch: the string is neither a percentage nor digits-only.
                when (key) {
                    "position" -> {
                        // Any word other than "absolute" gives RELATIVE, so a typo does not throw.
                        node.positionType = setPositionType(value)
                        return true
                    }

                    "alignSelf" -> {
                        // An unknown word throws IllegalArgumentException from
                        // alignItemsOrContentOrSelf, and the node keeps its old alignSelf.
                        node.alignSelf = alignItemsOrContentOrSelf(value)
                        return true
                    }

                    "width" -> {
                        // Only "auto" changes the node; any other word still counts as handled.
                        if ("auto" == value) {
                            node.setWidthAuto()
                        }
                        return true
                    }

                    "height" -> {
                        if ("auto" == value) {
                            node.setHeightAuto()
                        }
                        return true
                    }

                    "alignItems" -> {
                        node.alignItems = alignItemsOrContentOrSelf(value)
                        return true
                    }

                    "alignContent" -> {
                        node.alignContent = alignItemsOrContentOrSelf(value)
                        return true
                    }

                    "justifyContent" -> {
                        // Throws IllegalArgumentException for a word missing from justifyContent,
                        // such as "Center" with a capital letter.
                        node.justifyContent = justifyContent(value)
                        return true
                    }

                    "flexDirection" -> {
                        // Unknown directions quietly become COLUMN instead of throwing.
                        node.flexDirection = flexDirection(value)
                        return true
                    }

                    "overflow" -> {
                        // Anything other than "hidden", for example "scroll", sets VISIBLE.
                        node.overflow = setOverflow(value)
                        return true
                    }

                    "flexWrap" -> {
                        // Both "nowrap" and "no-wrap" are accepted; any other unknown word throws.
                        node.setWrap(wrap(value))
                        return true
                    }
                }

            }
            // Reached for an unknown key or for a keyword the matching key does not handle here.
            return false
        }

        /**
         * Covers only the four unitless keys, so their fractions survive (flexGrow 0.5 stays 0.5f)
         * and no density scaling is applied. Any other key gives false before the node is touched,
         * which sends the caller on to the integer path.
         */
        private fun applyNodeWithFloatValue(key: String, num: Float, node: YogaNode): Boolean {
            when (key) {
                "flex" -> node.setFlex(num)
                "flexGrow" -> node.setFlexGrow(num)
                "flexShrink" -> node.setFlexShrink(num)
                "aspectRatio" -> node.setAspectRatio(num)
                else -> return false
            }
            return true
        }

        /**
         * Length keys and flexBasis go through scale2px with the display, while flex, flexGrow,
         * flexShrink and aspectRatio pass the raw integer. A fractional Double for those four is
         * applied earlier, before it would be truncated to an Int here.
         */
        private fun applyNodeWithNumberValue(
            key: String,
            num: Int,
            node: YogaNode,
            tinyUIDisplay: MaxUIDisplay
        ): Boolean {
            // A key that appears in neither this list nor the float list, such as padding or
            // border, returns false from every path.
            when (key) {
                "width" -> {
                    node.setWidth(MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "height" -> {
                    node.setHeight(MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "maxWidth" -> {
                    node.setMaxWidth(MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "maxHeight" -> {
                    node.setMaxHeight(MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "minWidth" -> {
                    node.setMinWidth(MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "minHeight" -> {
                    node.setMinHeight(MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "flex" -> {
                    // Reached by an Int, by a digit string such as "1", or never by a Double,
                    // which the float path has already taken.
                    node.setFlex(num.toFloat())
                    return true
                }

                "flexGrow" -> {
                    node.setFlexGrow(num.toFloat())
                    return true
                }

                "flexShrink" -> {
                    node.setFlexShrink(num.toFloat())
                    return true
                }

                "flexBasis" -> {
                    // A numeric flexBasis is density scaled like the other lengths.
                    node.setFlexBasis(MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "aspectRatio" -> {
                    // An integer ratio of 1 becomes 1f; a Double such as 1.5 is set earlier by
                    // applyNodeWithFloatValue.
                    node.setAspectRatio(num.toFloat())
                    return true
                }

                "left" -> {
                    node.setPosition(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "right" -> {
                    node.setPosition(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "top" -> {
                    node.setPosition(YogaEdge.TOP, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "bottom" -> {
                    node.setPosition(
                        YogaEdge.BOTTOM,
                        MaxUIDensityHelper.scale2px(tinyUIDisplay, num)
                    )
                    return true
                }

                "positionStart" -> {
                    node.setPosition(
                        YogaEdge.START,
                        MaxUIDensityHelper.scale2px(tinyUIDisplay, num)
                    )
                    return true
                }

                "positionEnd" -> {
                    node.setPosition(YogaEdge.END, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "positionHorizontal" -> {
                    node.setPosition(
                        YogaEdge.HORIZONTAL,
                        MaxUIDensityHelper.scale2px(tinyUIDisplay, num)
                    )
                    return true
                }

                "positionVertical" -> {
                    node.setPosition(
                        YogaEdge.VERTICAL,
                        MaxUIDensityHelper.scale2px(tinyUIDisplay, num)
                    )
                    return true
                }

                "positionAll" -> {
                    node.setPosition(YogaEdge.ALL, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "margin" -> {
                    // Same alias pair as in the percent branch: "margin" and "marginAll" both
                    // target every edge.
                    node.setMargin(YogaEdge.ALL, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "marginAll" -> {
                    node.setMargin(YogaEdge.ALL, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "marginHorizontal" -> {
                    node.setMargin(
                        YogaEdge.HORIZONTAL,
                        MaxUIDensityHelper.scale2px(tinyUIDisplay, num)
                    )
                    return true
                }

                "marginVertical" -> {
                    node.setMargin(
                        YogaEdge.VERTICAL,
                        MaxUIDensityHelper.scale2px(tinyUIDisplay, num)
                    )
                    return true
                }

                "marginLeft" -> {
                    node.setMargin(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "marginTop" -> {
                    node.setMargin(YogaEdge.TOP, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "marginBottom" -> {
                    node.setMargin(YogaEdge.BOTTOM, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "marginRight" -> {
                    node.setMargin(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "marginStart" -> {
                    node.setMargin(YogaEdge.START, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }

                "marginEnd" -> {
                    node.setMargin(YogaEdge.END, MaxUIDensityHelper.scale2px(tinyUIDisplay, num))
                    return true
                }
            }

            // No number key matched; the node is unchanged.
            return false
        }

        /**
         * Two-way mapping: only the exact word "hidden" clips.
         */
        private fun setOverflow(value: String): YogaOverflow {
            return if ("hidden" == value) {
                YogaOverflow.HIDDEN
            } else {
                YogaOverflow.VISIBLE
            }
        }

        /**
         * Calling this before a fresh round of applyNodeWithStyle stops keys missing from the new
         * style from keeping their earlier values. Properties it does not touch, such as flex,
         * aspectRatio and overflow, keep whatever was set before.
         */
        @JvmStatic
        fun resetNodeStyle(node: YogaNode) {
            node.justifyContent = YogaJustify.FLEX_START
            node.alignContent = YogaAlign.FLEX_START
            node.alignItems = YogaAlign.STRETCH
            node.alignSelf = YogaAlign.AUTO
            node.setBorder(YogaEdge.ALL, 0f)
            node.setDisplay(YogaDisplay.FLEX)
            node.setFlexBasisAuto()
            node.flexDirection = YogaFlexDirection.COLUMN
            node.setFlexGrow(0f)
            node.setFlexShrink(1f)
            node.setWrap(YogaWrap.NO_WRAP)
            node.setWidthAuto()
            node.setHeightAuto()
            // Float.MAX_VALUE serves as an effectively unbounded maximum size.
            node.setMaxWidth(Float.MAX_VALUE)
            node.setMaxHeight(Float.MAX_VALUE)
            // Zero minimums, together with the auto width and height above, let the node size to
            // its content.
            node.setMinWidth(0f)
            node.setMinHeight(0f)
            node.setMargin(YogaEdge.ALL, 0f)
            node.setPadding(YogaEdge.ALL, 0f)
            // Sets the all-edges position offset back to undefined together with the switch back
            // to relative positioning.
            node.setPosition(YogaEdge.ALL, YogaConstants.UNDEFINED)
            node.positionType = YogaPositionType.RELATIVE

        }

        /**
         * Matching is exact and case-sensitive. Any other word throws IllegalArgumentException
         * naming the value, and that exception escapes applyNodeWithStyle too.
         */
        @JvmStatic
        fun justifyContent(value: String): YogaJustify {
            return when (value) {
                "flex-start" -> YogaJustify.FLEX_START
                "center" -> YogaJustify.CENTER
                "flex-end" -> YogaJustify.FLEX_END
                "space-between" -> YogaJustify.SPACE_BETWEEN
                "space-around" -> YogaJustify.SPACE_AROUND
                "space-evenly" -> YogaJustify.SPACE_EVENLY
                else -> throw IllegalArgumentException("unknown enum value: $value")
            }
        }

        /**
         * Shared by alignItems, alignContent and alignSelf, so all three accept the same eight
         * words and throw IllegalArgumentException for any other.
         */
        @JvmStatic
        fun alignItemsOrContentOrSelf(value: String): YogaAlign {
            return when (value) {
                "auto" -> YogaAlign.AUTO
                "flex-start" -> YogaAlign.FLEX_START
                "center" -> YogaAlign.CENTER
                "flex-end" -> YogaAlign.FLEX_END
                "stretch" -> YogaAlign.STRETCH
                "baseline" -> YogaAlign.BASELINE
                "space-between" -> YogaAlign.SPACE_BETWEEN
                "space-around" -> YogaAlign.SPACE_AROUND
                else -> throw IllegalArgumentException("unknown enum value: $value")
            }
        }

        /**
         * Two spellings map to NO_WRAP; anything else throws IllegalArgumentException.
         */
        @JvmStatic
        fun wrap(value: String): YogaWrap {
            return when (value) {
                "nowrap" -> YogaWrap.NO_WRAP
                "no-wrap" -> YogaWrap.NO_WRAP
                "wrap" -> YogaWrap.WRAP
                "wrap-reverse" -> YogaWrap.WRAP_REVERSE
                else -> throw IllegalArgumentException("unknown enum value: $value")
            }
        }

        /**
         * Unlike the other keyword mappers this never throws: any unknown or misspelled direction
         * gives COLUMN.
         */
        private fun flexDirection(value: String): YogaFlexDirection {
            return when (value) {
                "row" -> YogaFlexDirection.ROW
                "row-reverse" -> YogaFlexDirection.ROW_REVERSE
                "column" -> YogaFlexDirection.COLUMN
                "column-reverse" -> YogaFlexDirection.COLUMN_REVERSE
                else -> YogaFlexDirection.COLUMN
            }
        }


        /**
         * Exact, case-sensitive match on "absolute"; "Absolute" gives RELATIVE.
         */
        private fun setPositionType(value: String): YogaPositionType {
            return if (value == "absolute") {
                YogaPositionType.ABSOLUTE
            } else {
                YogaPositionType.RELATIVE
            }
        }
    }
}
