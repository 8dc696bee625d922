/*
 * Applies upload-grid props and events to an image uploader component. Size and border changes are
 * compared with the current field first, and only a real change calls scheduleLayoutUpdate.
 * Changes to the item count or the url list call scheduleRebuild. The value prop accepts a JSON
 * string or a list of maps and reduces each entry to one url string.
 */
package com.milelio.component;

import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.imageuploader.ImageUpLoader;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ImageUploaderPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> component, String event, MaxFunction eventHandler) {
        super.handlerEvent(component, event, eventHandler);
        ImageUpLoader uploader = (ImageUpLoader) component;
        // The two handlers are stored for the uploader to call later; any other event only reaches
        // the base parser.
        if ("onUpload".equals(event)) {
            uploader.onSelectCallback = eventHandler;
        } else if ("onChange".equals(event)) {
            uploader.onUrlChange = eventHandler;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);
        ImageUpLoader uploader = (ImageUpLoader) component;
        if ("maxCount".equals(prop)) { //允许的最大上传文件数量
            // The count always changes the set of items, so a rebuild is scheduled even when the
            // number is the same as before.
            uploader.maxSelectNum = ValueConverter.toInt(value);
            uploader.scheduleRebuild();
        } else if ("width".equals(prop)) {
            Integer width = ValueConverter.toInteger(value);
            // A null conversion, or a width equal to the current one, skips the layout pass.
            if (width != null && width.intValue() != uploader.itemWidth) {
                uploader.itemWidth = width.intValue();
                uploader.scheduleLayoutUpdate();
            }
        } else if ("height".equals(prop)) {
            Integer height = ValueConverter.toInteger(value);
            if (height != null && uploader.itemHeight != height.intValue()) {
                uploader.itemHeight = height.intValue();
                uploader.scheduleLayoutUpdate();
            }
        } else if ("imgUploadBorderRadius".equals(prop)) {
            // ObjectUtils.equals is null-safe, so setting null twice, or the same value twice,
            // schedules nothing.
            if (!ObjectUtils.equals(value, uploader.borderRadius)) {
                uploader.borderRadius = value;
                uploader.scheduleLayoutUpdate();
            }
        } else if ("imgUploadBorderWidth".equals(prop)) {
            if (!ObjectUtils.equals(value, uploader.borderWidth)) {
                uploader.borderWidth = value;
                uploader.scheduleLayoutUpdate();
            }
        } else if ("imgUploaBorderColor".equals(prop)) {
            if (value instanceof String) {
                String color = (String) value;
                if (!color.equals(uploader.borderColor)) {
                    uploader.borderColor = color;
                    uploader.scheduleLayoutUpdate();
                }
            }
        } else if ("imgUploadBorderStyle".equals(prop)) {
            if (value instanceof String) {
                String style = (String) value;
                if (!style.equals(uploader.borderStyle)) {
                    uploader.borderStyle = style;
                    uploader.scheduleLayoutUpdate();
                }
            }
        } else if ("disabled".equals(prop)) {
            uploader.setDisable(value);
        } else if ("value".equals(prop)) {
            // A null value is ignored and keeps the current urls. A value that is neither a string
            // nor a List is logged and returns early, before the list is cleared.
            if (value != null) {
                List list;
                if (value instanceof String) {
                    Type type = new MapListTypeToken(uploader).getType();
                    list = (List) JsonUtils.fromJson((String) value, type);
                } else {
                    if (!(value instanceof List)) {
                        MaxUILogger.e(">>>ImageUpLoader \u7ec4\u4ef6 value \u672a\u77e5\u7c7b\u578b " + value);
                        return;
                    }
                    list = (List) value;
                }
                // Clearing first makes the new list replace the old urls instead of adding to
                // them.
                uploader.urls.clear();
                if (list != null && !list.isEmpty()) {
                    for (Map item : (List<Map>) list) {
                        Object url = item.get("url");
                        String urlText;
                        // Example: [{"url":"a.png"},{"url":{"downloadUrl":"b.png"}}] gives urls
                        // ["a.png","b.png"]. A map with no downloadUrl gives the text "null"
                        // through String.valueOf.
                        if (url instanceof String) {
                            urlText = (String) url;
                        } else if (url instanceof Map) {
                            urlText = String.valueOf(((Map) url).get("downloadUrl"));
                        } else if (url instanceof JSObject) {
                            urlText = ((JSObject) url).getString("downloadUrl");
                        } else {
                            MaxStyleParser.parseFieldErrorLog(uploader, "value-url-unknown type", url);
                            // An unknown url type is logged and still adds an empty entry, so each
                            // later url keeps its position in the list.
                            urlText = "";
                        }
                        uploader.urls.add(urlText);
                    }
                }
                // The rebuild also runs when the new list is empty, so the cleared state is shown.
                uploader.scheduleRebuild();
            }
        } else if ("label".equals(prop)) {
            uploader.itemText = value;
            uploader.scheduleLayoutUpdate();
        }
    }
}
