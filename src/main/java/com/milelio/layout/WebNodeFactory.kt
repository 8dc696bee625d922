/*
 * Creates YogaNodes through Yoga's default factory, exposed as a static method for Java callers.
 */
package com.milelio.layout

import com.facebook.yoga.YogaNode
import com.facebook.yoga.YogaNodeFactory

class WebNodeFactory {
    companion object {
        @JvmStatic
        fun create():YogaNode{
            return YogaNodeFactory.create()
        }
    }
}
