/*
 * Shows one SVG or image icon inside a flex container and redraws it when its color, selection
 * state or icon source changes. Each setter stores its value and calls scheduleRender, which posts
 * one shared Runnable on the container view. The Runnable chooses selectedIcon or iconSource by
 * the selected flag and passes it to renderSvg with the resolved color. renderSvg turns data URIs
 * into either raw SVG markup with an injected fill color or an unchanged source. loadImage then
 * hands the result to MaxUIImageLoader, which fills imageView, while the size setters size the
 * outer node and keep the inner node at 100%.
 */
package com.milelio.component.atom.icon

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.StringUtils
import com.facebook.yoga.YogaNode
import com.milelio.common.log.MaxUILogger
import com.milelio.common.utils.ViewUtils
import com.milelio.component.ComponentRegistry
import com.milelio.component.IconPropsParser
import com.milelio.core.Component
import com.milelio.core.MaxUIContext
import com.milelio.core.imageLoader.MaxUIImageLoader
import com.milelio.core.ui.MaxBasePropsParser
import com.milelio.layout.FlexboxLayout
import com.milelio.layout.MaxUIDensityHelper
import com.milelio.layout.ViewNode
import com.milelio.layout.WebNodeFactory
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

open class MaxUIIcon : Component<View> {

    /**
     * Assigned in onCreateView, so loadImage and the size overrides need the view to exist before
     * they run.
     */
    lateinit var imageView: ImageView

    /**
     * Yoga node of imageView inside the container; loadImage marks it dirty so it is measured
     * again when the drawable changes.
     */
    lateinit var layoutNode: YogaNode

    /**
     * When true, the render task draws selectedIcon instead of iconSource.
     */
    @JvmField
    var selected = false

    @JvmField
    var color: String? = null

    @JvmField
    var fontColor: String? = null

    @JvmField
    var selectedIcon: String? = null

    @JvmField
    var iconSource: String? = null

    /**
     * Built once on the first scheduleRender and reused, so removeCallbacks can find and drop an
     * earlier pending post of the same task.
     */
    @JvmField
    var renderTask: Runnable? = null

    @JvmField
    var rotateAnimator: ObjectAnimator? = null

    constructor(context: MaxUIContext) : super(context)

    constructor() : super()

    override fun onCreateView(): View {
        val flexboxLayout = FlexboxLayout(getAndroidContext(), getNode())

        // Default size comes from cal4AdaptScreen: 32 units on an "lg" baseline, or 24 scaled by
        // the base width on "xs", then turned into pixels by scale2px.
        this.getNode().setWidth(
            MaxUIDensityHelper.scale2px(
                this.getDisplay(),
                MaxUIDensityHelper.cal4AdaptScreen(32.0f, 24.0f)
            )
        )
        this.getNode().setHeight(
            MaxUIDensityHelper.scale2px(
                this.getDisplay(),
                MaxUIDensityHelper.cal4AdaptScreen(32.0f, 24.0f)
            )
        )

        imageView = ImageView(getAndroidContext())

        // The inner node fills the container at 100% in both directions; the size overrides below
        // restore these percentages after each change to the outer node.
        layoutNode = WebNodeFactory.create()
        layoutNode.setWidthPercent(100f)
        layoutNode.setHeightPercent(100f)
        layoutNode.data = imageView

        val node = ViewNode(imageView, layoutNode)
        flexboxLayout.addViewNode(node)

        return flexboxLayout
    }

    override fun onDestroy() {
        // Cancel the rotateAnimator before the base teardown so it stops driving the view once the
        // component is gone.
        val currentAnimator = rotateAnimator
        if (currentAnimator != null) {
            currentAnimator.cancel()
            rotateAnimator = null
        }
        super.onDestroy()
    }

    override fun parser(): Class<out MaxBasePropsParser> {
        return IconPropsParser::class.java
    }

    open fun setColor(value: Any?) {
        if (value !is String) {
            return
        }

        if (!StringUtils.equals(this.color, value)) {
            this.color = value

            this.scheduleRender()
        }
    }

    open fun setSelected(value: Any?) {
        // Anything other than a Boolean true deselects, including null or the string "true";
        // unlike the other setters it re-renders even when the value is unchanged.
        selected = (value is Boolean && value)

        scheduleRender()
    }

    open fun setSelectedIcon(value: Any?) {
        if (value !is String) {
            return
        }

        if (!StringUtils.equals(this.selectedIcon, value)) {
            this.selectedIcon = value
            this.scheduleRender()
        }
    }

    open fun setIconSource(value: Any?) {
        if (value !is String) {
            return
        }

        if (value.startsWith("kit-")) {
            val context = getAndroidContext()
            // replace removes every "kit-" in the string, not only the leading one.
            val icon = value.replace("kit-", "")
            // "kit-" icons are looked up in assets/icon.json and cached by name
            val iconData = if (ComponentRegistry.aliases.containsKey(icon)) {
                ComponentRegistry.aliases[icon]
            } else {
                try {
                    // Takes the first line that starts with the quoted name; from a line shaped
                    // like "name": "value", the part after ": " loses its trailing comma and then
                    // its surrounding quotes before being cached. A line containing ": " more than
                    // once splits into more than two parts and is not cached. Read errors are
                    // swallowed, so the alias stays absent.
                    context.assets.open("icon.json").bufferedReader()
                        .lineSequence().firstOrNull {
                            it.trim().startsWith("\"$icon\"")
                        }?.trim()?.split(": ")?.let {
                            if (it.size == 2) {
                                ComponentRegistry.aliases[icon] = it[1].removeSuffix(",").dropLast(1).drop(1)
                            }
                        }
                } catch (e: Exception) {
                    // ignore
                }

                ComponentRegistry.aliases[icon]
            }
            // When no alias was found, iconSource keeps its previous value.
            if (!StringUtils.isEmpty(iconData)) {
                this.iconSource = iconData
            }
        } else if (value.startsWith("data:")) {
            this.iconSource = value
        }

        scheduleRender()
    }

    fun scheduleRender() {
        // Color and selection changes made before any source is set stay in the fields and are
        // used by the first render.
        if (StringUtils.isEmpty(selectedIcon) &&
            StringUtils.isEmpty(iconSource)
        ) {
            return
        }

        if (renderTask == null) {
            // The task reads the fields when it runs, not when it is posted, so it draws the
            // latest state.
            renderTask = Runnable {
                // fontColor takes precedence over color
                val formatColor =
                    if (!StringUtils.isEmpty(fontColor)) {
                        fontColor
                    } else if (!StringUtils.isEmpty(color)) {
                        color
                    } else {
                        "#000000"
                    }
                if (selected) {
                    renderSvg(this.selectedIcon, formatColor)
                } else {
                    renderSvg(this.iconSource, formatColor)
                }
            }
        }

        (this.getView() as FlexboxLayout).apply {
            removeCallbacks(renderTask)
            post(renderTask)
        }
    }

    fun renderSvg(svg: String?, color: String?) {
        if (svg.isNullOrEmpty()) {
            return
        }

        // Non-SVG sources, such as other data URIs, go to the loader unchanged.
        if (!svg.startsWith("data:image/svg+xml")) {
            loadImage(svg)
            return
        }

        // Base64 SVG is decoded to markup and loaded without a fill being injected, so the color
        // fields have no effect on it.
        if (svg.startsWith("data:image/svg+xml;base64,")) {
            val base64Data = svg.replace("data:image/svg+xml;base64,", "")
            try {
                val result = String(Base64.decode(base64Data.toByteArray(StandardCharsets.UTF_8), 0))
                loadImage(result)
            } catch (e: IllegalArgumentException) {
                MaxUILogger.e("[Icon] base64 decode error : $svg")
            }
            return
        }

        // URL-encoded form: with exactly one comma, only the part after it is decoded; if the
        // markup itself contains commas, the whole URI, prefix included, is decoded instead.
        val encodeData = svg.split(",").dropLastWhile { it.isEmpty() }
        var data: String = svg
        if (encodeData.size == 2) {
            data = encodeData[1]
            try {
                data = URLDecoder.decode(data, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                // keep the undecoded value
            }
        } else {
            try {
                data = URLDecoder.decode(svg, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                data = svg
            }
        }

        if (TextUtils.isEmpty(data)) {
            return
        }

        // Single quotes become double quotes, then a fill attribute is inserted after every "<svg"
        // occurrence, using the color passed through formatRGBA2ARGB, Color.parseColor and
        // toRGBString.
        data = data.replace("'", "\"")
        loadImage(
            if (!StringUtils.isEmpty(data)) {
                data.replace("<svg", "<svg fill=\"${ViewUtils.toRGBString(
                    Color.parseColor(ViewUtils.formatRGBA2ARGB(color))
                )}\"")
            } else ""
        )
    }

    open fun loadImage(source: Any?) {
        if (source !is String) {
            return
        }

        // Marks the node dirty before loading; an empty source clears the drawable at once but is
        // still passed to the loader.
        layoutNode.dirty()
        if (TextUtils.isEmpty(source)) {
            imageView.setImageDrawable(null)
        }
        MaxUIImageLoader.getInstance()
            .load(
                getAndroidContext(),
                source,
                imageView,
                object : MaxUIImageLoader.OnLoadResultAdapter() {
                    // Only clear and success change the drawable; success dirties the node again
                    // so Yoga measures with the new image, and error just defers to the adapter.
                    override fun clear() {
                        super.clear()
                        imageView.setImageDrawable(null)
                    }

                    override fun success(resource: Drawable?) {
                        super.success(resource)

                        layoutNode.dirty()
                        imageView.setImageDrawable(resource)
                    }

                    override fun error(placeHolder: Drawable?) {
                        super.error(placeHolder)
                    }
                }
            )
    }

    /**
     * Each explicit size override applies the size to the component's own node, then resets the
     * inner node to 100% so the image keeps filling the container.
     */
    override fun setWidth(value: String?) {
        super.setWidth(value)
        layoutNode.setWidthPercent(100f)
    }

    override fun setHeight(value: Any?) {
        super.setHeight(value)
        layoutNode.setHeightPercent(100f)
    }

    override fun setHeightPercent(percent: Float) {
        super.setHeightPercent(percent)
        layoutNode.setHeightPercent(100f)
    }

    override fun setWidth(width: Float) {
        super.setWidth(width)
        layoutNode.setWidthPercent(100f)
    }

    override fun setWidthPercent(percent: String?) {
        super.setWidthPercent(percent)
        layoutNode.setWidthPercent(100f)
    }

    override fun setWidthPercent(percent: Float) {
        super.setWidthPercent(percent)
        layoutNode.setWidthPercent(100f)
    }

    /**
     * Auto sizing is copied to the inner node, which then takes its size from imageView's content
     * rather than from the container.
     */
    override fun setHeightAuto() {
        super.setHeightAuto()
        layoutNode.setHeightAuto()
    }

    override fun setWidthAuto() {
        super.setWidthAuto()
        layoutNode.setWidthAuto()
    }
}
