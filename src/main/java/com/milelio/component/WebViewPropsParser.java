/*
 * Maps webview props and event handlers onto a MaxUIWebView, running the base parser's handling
 * first for every key. Event keys store the JS function on the component for later callbacks,
 * while prop keys act on the underlying web view directly.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.webview.MaxUIWebView;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

public class WebViewPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String key, MaxFunction value) {
        super.handlerEvent(component, key, value);
        MaxUIWebView textView = (MaxUIWebView) component;
        // Event keys other than these four store nothing here.
        if ("onMessage".equals(key)) {
            textView.messageFunction = value;
        } else if ("onError".equals(key)) {
            textView.errorFunction = value;
        } else if ("onLoad".equals(key)) {
            textView.loadFunction = value;
        } else if ("onURLChangeComplete".equals(key)) {
            textView.urlChangedFunction = value;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object newValue) {
        super.handlerProp(component, key, newValue);
        MaxUIWebView webView = (MaxUIWebView) component;
        // src and ua act only on String values; any other value, including null, is skipped.
        if ("src".equals(key)) {
            if (newValue instanceof String) {
                webView.webView.loadUrl((String) newValue);
            }
        } else if ("ua".equals(key)) {
            if (newValue instanceof String) {
                webView.webView.setUA((String) newValue);
            }
        } else if ("reload".equals(key)) {
            webView.webView.reload();
        } else if ("clearCache".equals(key)) {
            webView.webView.clearCache();
        } else if ("isCache".equals(key)) {
            // A null value leaves the cache setting unchanged; any other value is turned into a
            // boolean by PatternUtils.parseBoolean.
            if (newValue != null) {
                boolean isCache = PatternUtils.parseBoolean(newValue);
                webView.webView.setIsCache(isCache);
            }
        }
    }
}
