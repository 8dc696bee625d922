/*
 * printHTML makes the overlay and a WebView on the UI thread and loads either the url or the html.
 * From there a PrintWebViewClient, given this module and the callback, carries on. reportResult is
 * the way back: it hands the result to the engine thread, calls the callback only while the
 * instance is alive, and releases it either way.
 */
package com.milelio.module.device;

import android.text.TextUtils;
import android.webkit.WebView;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.module.LoadingDialog;
import com.milelio.module.PrintWebViewClient;
import com.whl.quickjs.wrapper.JSFunction;

/**
 * Prints a web page through the Android print framework: the page at url, or the given html with
 * url as its base. A loading overlay shows until the page has loaded; the callback gets null once
 * the print job is handed over, or an error text.
 */
public class PrintHTMLModule extends MaxUIModule {

    /**
     * Public fields set by printHTML; a later call replaces both.
     */
    public LoadingDialog progressDialog;
    /**
     * Kept so the page is not collected while it loads.
     */
    public WebView webView;

    @MaxUIMethodAnnotation
    public void printHTML(@MaxUIParamsAnnotation String url, @MaxUIParamsAnnotation String html, @MaxUIParamsAnnotation JSFunction callback) {
        getUIHandler().post(() -> {
            progressDialog = new LoadingDialog(getAndroidContext());
            progressDialog.show();
            webView = new WebView(getAndroidContext());
            webView.setWebViewClient(new PrintWebViewClient(this, callback));
            // An empty or null html means the url itself is loaded; otherwise url only serves as
            // the base for the html's relative links.
            if (TextUtils.isEmpty(html)) {
                webView.loadUrl(url);
            } else {
                webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
            }
        });
    }

    public void reportResult(JSFunction callback, String result) {
        if (callback == null) {
            return;
        }
        getEngineHandler().post(() -> {
            if (!getInstanceContext().isReleased()) {
                callback.callVoid(result);
            }
            callback.release();
        });
    }
}
