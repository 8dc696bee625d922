/*
 * Maps image component props onto a MaxUIImage after the base parser has handled them. It also
 * overrides background color handling so that a missing color becomes a gray placeholder. The
 * viewCreated flag set here tells ImageLoadTask whether to clear that placeholder.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.image.MaxUIImage;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.Map;

public class ImagePropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object value) {
        super.handlerProp(component, key, value);

        MaxUIImage maxUIImage = (MaxUIImage) component;
        // A non-string src is ignored; a string sets the URL and starts a load at once.
        if ("src".equals(key)) {
            if (value instanceof String) {
                maxUIImage.imageUrl = (String) value;
                maxUIImage.loadImage();
            }
        } else if ("objectFit".equals(key)) {
            maxUIImage.applyObjectFit(value);
        } else if ("preview".equals(key)) {
            maxUIImage.setPreviewOnClick(value);
        } else if ("ossOptimization".equals(key)) {
            PatternUtils.parseBoolean(value);
        } else if ("previewSrc".equals(key)) {
            if (value instanceof String) {
                maxUIImage.previewSource = (String) value;
            } else {
                // Any non-string previewSrc, null included, is stored as the literal "error".
                maxUIImage.previewSource = "error";
            }
        }
    }


    @Override
    public void initProps(Component<? extends View> component, Map<String, Object> props) {
        super.initProps(component, props);
    }

    @Override
    public void setBackgroundColor(Component<? extends View> component, String key, Object value) {
        MaxUIImage maxUIImage = (MaxUIImage) component;
        // A null color marks the image as having no explicit background and sets the gray
        // placeholder that a successful load later clears.
        if (value == null) {
            maxUIImage.viewCreated = false;
            maxUIImage.setBackgroundColor("#F5F5F5");
        } else if (value instanceof String) {
            maxUIImage.viewCreated = true;
            maxUIImage.setBackgroundColor((String) value);
        } else if (value instanceof Integer) {
            maxUIImage.viewCreated = true;
            maxUIImage.setBackgroundColor(((Integer) value).intValue());
        }
    }
}
