package com.milelio.component

/**
 * value listener
 */
interface ValueListener {
    /**
     * on value changed
     * @param progress progress
     */
    fun onValueChanged(progress: Float)
}
