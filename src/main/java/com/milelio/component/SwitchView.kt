/*
 * Draws a two-state switch as a rounded track filling the view, with a square thumb at the left
 * edge when off and the right edge when on. Sizes left at -1 are worked out once from the first
 * measured size in onSizeChanged, and onDraw places the thumb from those sizes and the current
 * status. Lifting a finger on an enabled view flips status. The status setter treats the
 * registered listener as a MaxUISwitch and, if that switch is enabled, sends it the new value
 * before redrawing.
 */
package com.milelio.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

import com.milelio.component.switchbutton.MaxUISwitch
import com.milelio.core.res.TypefaceContext

class SwitchView(context: Context) : View(context) {
    interface StateListener {}
    private var listener: StateListener? = null
    private val trackRect = RectF()
    private val thumbRect = RectF()
    private var viewWidth : Float = 0f
    private var viewHeight : Float = 0f
    var status : Boolean = false
        set(value) {
            // Assigning the value it already has returns early, so there is no notification and no
            // redraw.
            if (field == value) return
            field = value
            // Without a listener the switch only redraws. With one, the value is pushed through
            // the binding under the key "value", then the change handler is called with null and
            // the new value.
            listener?.let { listener ->
                val switch = listener as MaxUISwitch
                if (switch.enabled) {
                    switch.twoWayBindingDataChange("value", value, 0)
                    switch.changeHandler?.call(null, value)
                }
            }
            // postInvalidate can be called from any thread; the next onDraw picks the thumb side
            // from status.
            postInvalidate()
        }
    // set without redraw when the size is first measured
    private var backRadiusValue : Float = -1.0F
    /**
     * Reads and writes the same field that onSizeChanged fills, but only this setter redraws. The
     * -1 start value means it is derived from the size on first layout.
     */
    var backRadius : Float
        get() = backRadiusValue
        set(value) {
            backRadiusValue = value
            postInvalidate()
        }
    /**
     * actual thumb width
     */
    private var thumbWidth : Float = -1.0F
    var margin : Float = 4.0F
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * -1 means onSizeChanged sets it to half the thumb width, which draws a round thumb. Unlike
     * the color setters, setting it does not redraw.
     */
    var thumbRadius : Float = -1.0F
    var disabled : Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }
    var backColorOn : Int = Color.parseColor("#FF6000")
        set(value) {
            field = value
            postInvalidate()
        }
    var backColorOff : Int = Color.parseColor("#D1D2D4")
        set(value) {
            field = value
            postInvalidate()
        }
    var backColorOnDisabled : Int = Color.parseColor("#FFBB91")
        set(value) {
            field = value
            postInvalidate()
        }
    var backColorOffDisabled : Int = Color.parseColor("#F6F6F6")
        set(value) {
            field = value
            postInvalidate()
        }
    var thumbColor : Int = Color.parseColor("#FFFFFF")
        set(value) {
            field = value
            postInvalidate()
        }
    var textMargin : Float = 10.0F
    var textColor : Int = Color.parseColor("#FFFFFF")
    /**
     * Copies textColor once, when the view is built.
     */
    private val textPaint = Paint().also {
        it.style = Paint.Style.FILL
        it.color = textColor
        it.isAntiAlias = true
        it.isDither = true
        it.textSize = 16F
        it.typeface = TypefaceContext.getDefaultTypeface()
    }
    /**
     * One paint is shared by the track and the thumb, so its color is set again before each shape
     * is drawn.
     */
    private val trackPaint = Paint().also {
        it.style = Paint.Style.FILL
        it.strokeCap = Paint.Cap.BUTT
        it.isAntiAlias = true
        it.isDither = true
    }

    fun setOnStateChangeListener(listener: StateListener) {
        this.listener = listener
    }

    fun toggle() {
        status = !status
    }

    /**
     * Worked example for a 100x50 view with margin 4: thumbWidth is 42. When on, the thumb spans
     * left 54 to right 96 and top 4 to bottom 46. When off, it spans left 4 to right 46.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (status) {
            thumbRect.left = viewWidth - margin - thumbWidth
            thumbRect.right = viewWidth - margin
            thumbRect.top = margin
            thumbRect.bottom = margin + thumbWidth
            // A disabled switch draws the track in the lighter color for its state.
            trackPaint.color = if (!disabled) backColorOn else backColorOnDisabled
            canvas.drawRoundRect(trackRect, backRadius, backRadius, trackPaint)
            trackPaint.color = thumbColor
            canvas.drawRoundRect(thumbRect, thumbRadius, thumbRadius, trackPaint)
        } else {
            thumbRect.left = margin
            thumbRect.right = margin + thumbWidth
            thumbRect.top = margin
            thumbRect.bottom = margin + thumbWidth
            trackPaint.color = if (!disabled) backColorOff else backColorOffDisabled
            canvas.drawRoundRect(trackRect, backRadius, backRadius, trackPaint)
            trackPaint.color = thumbColor
            canvas.drawRoundRect(thumbRect, thumbRadius, thumbRadius, trackPaint)
        }
    }

    /**
     * Each derived value is filled only while it still holds its negative start value. After the
     * first layout, later size changes update only the track and the width and height fields.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
        if (backRadiusValue < 0F) {
            // Half the shorter side, for example 25 for a 100x50 view, which makes the track ends
            // fully round.
            backRadiusValue = (viewWidth.coerceAtMost(viewHeight)) / 2
        }
        if (thumbWidth < 0F) {
            // The thumb fits inside the margin on both axes: min(100 - 8, 50 - 8) = 42. It uses
            // the margin in force at first layout, so changing margin later moves the thumb but
            // does not resize it.
            thumbWidth = (viewWidth - 2 * margin).coerceAtMost(viewHeight - 2 * margin)
        }
        if (thumbRadius < 0F) {
            thumbRadius = (thumbWidth) / 2
        }
        // The track always covers the whole view.
        trackRect.left = 0F
        trackRect.top = 0F
        trackRect.right = viewWidth
        trackRect.bottom = viewHeight
    }

    /**
     * A disabled view returns false, so it does not consume the touch. Otherwise every event is
     * consumed so that the gesture's ACTION_UP reaches this view, and only that UP toggles the
     * switch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (disabled) return false
        if (event.action == MotionEvent.ACTION_UP) {
            toggle()
        }
        return true
    }
}
