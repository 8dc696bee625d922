/*
 * Hosts a WebViewWithProgress as the component's view inside a flexbox layout and forwards its
 * events to script callbacks. The four MaxFunction fields are read only when an event fires, so
 * each can be assigned or replaced at any time after creation, and a null field silences that
 * event. A close request from the page closes the current page through MaxPageService.
 */
package com.milelio.component.webview;

import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaNodeFactory;
import com.milelio.component.WebViewPropsParser;
import com.milelio.core.Component;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.ViewNode;

public class MaxUIWebView extends Component<FlexboxLayout> {


    public MaxFunction messageFunction;
    public MaxFunction errorFunction;
    public MaxFunction loadFunction;
    public MaxFunction urlChangedFunction;
    public WebViewWithProgress webView;

    @Override
    public FlexboxLayout onCreateView() {
        // Both the component's node and the child node take 100 percent, so the web view fills
        // whatever space the parent gives.
        getNode().setWidthPercent(100f);
        getNode().setHeightPercent(100f);
        FlexboxLayout layout = new FlexboxLayout(this.getAndroidContext(), getNode());
        YogaNode viewChildNode = YogaNodeFactory.create();
        viewChildNode.setWidthPercent(100f);
        viewChildNode.setHeightPercent(100f);

        webView = new WebViewWithProgress(getAndroidContext());
        webView.setOnClose(() -> MaxPageService.close(getDisplay().getDisplayId(), getInstanceContext().getId(), null));
        webView.setOnMessage(() -> {
            if (messageFunction != null) {
                messageFunction.call(null);
            }
        });
        webView.setOnError(err -> {
            if (errorFunction != null) {
                // Each of the four forwards passes null as the first argument; the error text or
                // URL follows it.
                errorFunction.call(null, err);
            }
        });

        webView.setOnLoad(() -> {
            if (loadFunction != null) {
                loadFunction.call(null);
            }
        });
        webView.setOnUrlChanged(url -> {
            if (urlChangedFunction != null) {
                urlChangedFunction.call(null, url);
            }
        });

        layout.addViewNode(new ViewNode(webView, viewChildNode));
        // The language is read only when an error page is built, so this sets the text of later
        // error pages.
        webView.setLanguage(ConfigContext.get("currentLanguage", String.class));
        return layout;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return WebViewPropsParser.class;
    }
}
