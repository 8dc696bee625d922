/*
 * Activity that hosts a WebViewWithProgress as its whole content and loads the URL from the
 * starting intent's data, if there is one. A close request from the page finishes the activity.
 */
package com.sunmi.max.sdk.web;

import android.app.Activity;
import android.os.Bundle;

import com.milelio.component.webview.WebViewWithProgress;

/**
 * Shows an http(s) page (the intent's data) full screen; the page's close request finishes it.
 */
public class MaxUIWebViewActivity extends Activity {
    private WebViewWithProgress webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebViewWithProgress(this);
        setContentView(webView);
        webView.setOnClose(this::finish);
        // With no intent data the view stays empty and nothing is loaded.
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
