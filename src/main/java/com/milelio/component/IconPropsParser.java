/*
 * Applies props and styles to a MaxUIIcon after the base parser has run. Props choose the icon
 * source, the custom image and the color, and they start or stop a rotation animation that is kept
 * on the icon so that later calls reuse or cancel it. Styles give the icon a square size from
 * fontSize and schedule a re-render when the font color really changes.
 */
package com.milelio.component;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.common.utils.PatternUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

public class IconPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerProp(Component<? extends View> component, String property, Object value) {
        super.handlerProp(component, property, value);
        MaxUIIcon icon = (MaxUIIcon) component;
        // 图标为自定义
        if ("isCustom".equals(property)) {
            icon.setSelected(value);
        } else if ("dataURL".equals(property)) {
            icon.setSelectedIcon(value);
        } else if ("type".equals(property)) {
            icon.setIconSource(value);
        } else if ("color".equals(property)) {
            icon.setColor(value);
        } else if ("animation".equals(property)) {
            // Any other parsed value stops the spin and switches the view back to no layer.
            if ("rotate".equals(PatternUtils.parseString(value))) {
                // The animator is built once and kept on the icon, so repeated "rotate" values
                // restart the same animator instead of stacking new ones.
                if (icon.rotateAnimator == null) {
                    icon.rotateAnimator = ObjectAnimator.ofFloat(icon.getView(), "rotation", 0f, 360f);
                    // One full turn per second, repeated forever, at constant speed because of the
                    // linear interpolator.
                    icon.rotateAnimator.setDuration(1000);
                    icon.rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    icon.rotateAnimator.setInterpolator(new LinearInterpolator());
                }
                ((FlexboxLayout) icon.getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                icon.rotateAnimator.start();
            } else {
                ((FlexboxLayout) icon.getView()).setLayerType(View.LAYER_TYPE_NONE, null);
                if (icon.rotateAnimator != null) {
                    icon.rotateAnimator.cancel();
                }
            }
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String property, Object value) {
        super.handlerStyle(component, property, value);
        MaxUIIcon icon = (MaxUIIcon) component;
        if ("fontSize".equals(property)) {
            // 设置字体尺寸
            if (value != null) {
                // Width and height both get the parsed size, so the icon stays square at that
                // size.
                float size = ViewUtils.parsePX(value);
                icon.setWidth(size);
                icon.setHeight(size);
            }
        } else if ("color".equals(property)) {
            // 字体颜色
            if (value instanceof String) {
                String color = (String) value;
                // Re-renders only on a real change, so setting the same color twice schedules no
                // extra render.
                if (!StringUtils.equals(icon.fontColor, color)) {
                    icon.fontColor = color;
                    icon.scheduleRender();
                }
            }
        }
    }
}
