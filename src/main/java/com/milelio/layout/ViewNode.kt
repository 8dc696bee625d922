/*
 * Pairs an Android View with the YogaNode that lays it out.
 */
package com.milelio.layout

import android.view.View
import com.facebook.yoga.YogaNode

open class ViewNode(view: View, node: YogaNode) {
    val view: View = view

    val node: YogaNode = node
}
