/*
 * Converts between design units and pixels using, for each display, the ratio of its actual width
 * to a stored base width, and picks sizes by a screen baseline. Base widths live in a
 * SparseIntArray keyed by display id and are stored by init, init(displayId, baseWidth) or
 * initMainScreen. getBaseline and both cal4AdaptScreen overloads read only display 0's base width.
 */
package com.milelio.layout

import android.content.Context
import android.util.SparseIntArray
import com.milelio.common.display.MaxUIDisplay
import kotlin.math.floor

class MaxUIDensityHelper {
    companion object {
        /**
         * get returns 0 for a key never stored, so getDensity for such a display divides by zero
         * and yields Infinity.
         */
        private val baseWidthArray = SparseIntArray()

        @JvmStatic
        fun init() {
            baseWidthArray.append(0, 480)
        }

        @JvmStatic
        fun init(displayId: Int = 0, baseWidth: Int) {
            baseWidthArray.append(displayId, baseWidth)
        }

        @JvmStatic
        fun dp2px(context: Context, dp: Float): Int {
            val density = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 +
            // 0.5, truncated to 28 px.
            return (dp * density + 0.5).toInt()
        }

        @JvmStatic
        fun px2dp(context: Context, px: Int): Float {
            val density = context.resources.displayMetrics.density
            return px / density
        }

        @JvmStatic
        fun px2scale(display: MaxUIDisplay, scale: Float): Float {
            return floor((scale / getDensity(display)).toDouble()).toFloat()
        }

        @JvmStatic
        fun scale2px(display: MaxUIDisplay, scale: Float): Float {
            val value = scale * getDensity(display)
            // Example: a display 1080 wide with base width 480 has density 2.25, so 32 units
            // become 72 px. Positive results below 1 clamp to 1 so a tiny size stays visible; all
            // other results are floored.
            return if (value < 1 && value > 0) 1f else floor(value.toDouble()).toFloat()
        }

        @JvmStatic
        fun scale2px(display: MaxUIDisplay, scale: Int): Float = scale2px(display, scale.toFloat())

        @JvmStatic
        fun getDensity(display: MaxUIDisplay): Float {
            return display.getDisplayWidth() / (getBaseWidth(display.getDisplayId()) * 1.0f)
        }

        // every display other than 0 shares the base width stored under key 1
        @JvmStatic
        @JvmOverloads
        fun getBaseWidth(displayId: Int = 0): Int {
            return when (displayId) {
                0 -> baseWidthArray.get(0)
                else -> baseWidthArray.get(1)
            }
        }

        @JvmStatic
        fun getBaseline(): String {
            // Base widths up to and including 1080 count as "xs", larger ones as "lg".
            return if (getBaseWidth() <= 1080) "xs" else "lg"
        }

        @JvmStatic
        fun cal4AdaptScreen(lg: Float, xs: Float): Float {
            val baseline = getBaseline()
            if (baseline == "xs") {
                // getBaseWidth() / 360 divides two Ints before multiplying, so a base width of 720
                // gives 2 * xs and 480 gives 1 * xs.
                return getBaseWidth() / 360 * xs
            } else if (baseline == "lg") {
                return lg
            } else {
                return lg
            }
        }

        // on "xs" screens half of the given value is scaled
        @JvmStatic
        fun cal4AdaptScreen(value: Float): Float {
            val baseline = getBaseline()
            if (baseline == "xs") {
                // Example: base width 720 and value 32 give 2 * 16 = 32.
                return getBaseWidth() / 360 * (value / 2)
            }
            return value
        }

        @JvmStatic
        fun initMainScreen(baseWidth: Int) {
            // Same effect as init(0, baseWidth).
            baseWidthArray.append(0, baseWidth)
        }
    }
}
