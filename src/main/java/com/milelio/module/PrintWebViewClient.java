/*
 * WebViewClient that PrintHTMLModule uses to print a loaded page. Every load stays inside the
 * WebView, and each callback dismisses the module's progress dialog. A main-frame load error
 * reports a failure and blocks printing, while onPageFinished hands the page to the system
 * PrintManager and reports null on success or the exception text through reportResult.
 */
package com.milelio.module;

import android.net.http.SslError;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milelio.module.device.PrintHTMLModule;
import com.whl.quickjs.wrapper.JSFunction;

public class PrintWebViewClient extends WebViewClient {

    public final PrintHTMLModule module;
    public final JSFunction callback;
    /**
     * Set only by a main-frame load error and never cleared, so onPageFinished skips printing for
     * the rest of this client's use.
     */
    private boolean failed;
    public PrintWebViewClient(PrintHTMLModule this_, JSFunction callback){
        this.module = this_;
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 页面加载完成后调用系统打印
        module.progressDialog.dismiss();
        if (failed) {
            return;
        }
        // The job is named after the URL and uses default print attributes. Success is reported
        // once print returns, when the job has been handed to the system rather than finished.
        PrintManager printManager = (PrintManager) module.getAndroidContext().getSystemService("print");
        PrintDocumentAdapter adapter = view.createPrintDocumentAdapter(url);
        try {
            printManager.print(url, adapter, new PrintAttributes.Builder().build());
            module.reportResult(callback, null);
        } catch (Exception e) {
            module.reportResult(callback, e.toString());
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        module.progressDialog.dismiss();
        // Errors from subresources close the dialog but neither fail the job nor block printing.
        if (!request.isForMainFrame()) {
            return;
        }
        failed = true;
        // From API 23 the report includes the error code and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            module.reportResult(callback, "onReceivedError: code: " + error.getErrorCode() + ", msg: " + error.getDescription());
        } else {
            module.reportResult(callback, "onReceivedError");
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        module.progressDialog.dismiss();
        // HTTP errors only dismiss the dialog and keep the default WebViewClient handling; like
        // SSL errors below, they never set failed.
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        module.progressDialog.dismiss();
        super.onReceivedSslError(view, handler, error);
    }
}
