/*
 * Wraps a RateView as a component whose rating changes are rounded to whole numbers and reported
 * through two-way binding and an optional callback. onCreateView builds the view and its listener,
 * and setDisable switches whether the indicator takes input.
 */
package com.milelio.component.dsl.rate

import com.milelio.common.utils.PatternUtils
import com.milelio.component.RatePropsParser
import com.milelio.component.RateView
import com.milelio.core.Component
import com.milelio.core.engine.MaxFunction
import com.milelio.core.ui.MaxBasePropsParser
import com.milelio.layout.MaxUIDensityHelper

open class Rate : Component<RateView>() {

    lateinit var rateView: RateView

    @JvmField
    var changeCallback: MaxFunction? = null

    /**
     * When false, rating changes still move the view but are neither written to the binding nor
     * passed to changeCallback.
     */
    @JvmField
    var changeEnabled = true

    override fun parser(): Class<out MaxBasePropsParser?> {
        return RatePropsParser::class.java
    }

    override fun onCreateView(): RateView? {
        setWidthAuto()

        rateView = RateView(this.androidContext, null).apply {
            val minValue = 0F
            this.setWhenDragScoreMin(minValue)
            this.setImageSize(scalePx(MaxUIDensityHelper.cal4AdaptScreen(32f)).toInt())
            this.setListener { rating: Float ->
                if (changeEnabled) {
                    // Math.round maps the float rating to the nearest Int with halves rounding up:
                    // 3.5 becomes 4 and 2.4 becomes 2.
                    this@Rate.twoWayBindingDataChange("value", Math.round(rating), 0)
                    this@Rate.changeCallback?.let {
                        it.call(null, Math.round(rating))
                    }
                }
            }
        }

        return rateView
    }

    override fun setDisable(value: Any?) {
        val disable = PatternUtils.parseBoolean(value)
        super.setDisable(value)
        // A disabled value turns input on the RateView off; an enabled one turns it back on.
        rateView.setIndicatorEnable(!disable)
    }
}
