/*
 * Puts a progress bar and a WebView in a LinearLayout and turns the page's life cycle into close,
 * message, error, load and URL-change callbacks. The constructor configures the bar, the settings,
 * the client and the script bridge before adding both views. The WebViewClient drives the bar and
 * reports each finished page. On a main-frame error it replaces the page with an inline error page
 * in the chosen language. onError and onLoad fire at most once per listener set, and the shared
 * isError flag keeps onLoad silent after any error. Pages call back through a JavaScript object,
 * and custom-scheme links are handed to MaxSchemeManager.
 */
package com.milelio.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.CustomWebView;
import com.milelio.component.WebProgressBar;
import com.milelio.core.router.MaxSchemeManager;

public class WebViewWithProgress extends LinearLayout {

    /**
     * Appended to the app's files directory to form the app cache path, both at setup and when
     * caching is switched back on.
     */
    private static final String APP_CACHE_DIRNAME = "/tinyui_webcache";

    /**
     * {ERR_TITLE} and {ERR_LABEL} are filled by plain string replacement in getErrorHtml, and
     * {ERR} is filled afterwards in onReceivedError.
     */
    private static final String ERROR_PAGE_DATA = "<html lang=\"zh\">\n" +
            "  <head>\n" +
            "    <meta charset=\"utf-8\" />\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n" +
            "  </head>\n" +
            "  <body\n" +
            "    style=\"\n" +
            "      height: 100%;\n" +
            "      display: flex;\n" +
            "      justify-content: center;\n" +
            "      align-items: center;\n" +
            "      color: #ef6934;\n" +
            "      flex-direction: column;\n" +
            "      margin: 0;\n" +
            "    \"\n" +
            "  >\n" +
            "    <div style=\"font-size: 16px;padding-bottom: 10px;\">{ERR_TITLE}</div>\n" +
            "    <div style=\"font-size: 16px;\">{ERR_LABEL}: {ERR}.</div>\n" +
            "  </body>\n" +
            "</html>\n";
    private static final String JS_RUNTIME_OBJ = "__max_runtime";
    /**
     * Calls on it must run on the UI thread, which is why the bridge posts before touching it.
     */
    private final WebView mWebView;
    private final WebSettings mWebSettings;
    private final Context mContext;
    private WebProgressBar mProgressbar;
    private String originUrl;
    private String language;
    private Runnable onClose;
    private MessageListener onMessage;
    private ErrorListener onError;
    private LoadListener onLoad;
    private UrlChangedListener onUrlChanged;

    /**
     * Any main-frame error sets it and nothing clears it, so once an error has happened no later
     * finished page fires onLoad.
     */
    private boolean isError = false;

    /**
     * Order matters here: mProgressbar must exist before addView, and mWebSettings is taken before
     * configWebView uses it. The bar is added first, so it comes before the web view in the
     * layout.
     */
    public WebViewWithProgress(Context context) {
        super(context);
        mContext = context;
        mWebView = new CustomWebView(context);
        mWebSettings = mWebView.getSettings();
        configProgressbar();
        configWebView();
        configWebViewClient();
        configJSBridge();
        addView(mProgressbar);
        addView(mWebView);
    }

    private void configJSBridge() {
        // Pages reach this bridge as a global object under this name.
        mWebView.addJavascriptInterface(new RuntimeBridge(), JS_RUNTIME_OBJ);
    }

    public class RuntimeBridge {

        @JavascriptInterface
        public void send(long app) {
            // Called on the bridge thread: the page is answered and onMessage told on the UI thread.
            mWebView.post(() -> {
                // The result of the call back into the page is ignored.
                mWebView.evaluateJavascript("__max_runtime.receive()",  value -> {
                });
                if (onMessage != null) {
                    onMessage.onMessage();
                }
            });
        }
    }

    private void configProgressbar() {
        mProgressbar = new WebProgressBar(mContext, null);
        mProgressbar.barHeight = ViewUtils.dp2px(mProgressbar.getContext(), 6);
        int startColor = Color.parseColor("#00D81B60");
        int endColor = Color.parseColor("#ef6934");
        // The gradient uses barWidth as it stands at this moment, and CLAMP repeats the end
        // colours beyond it.
        LinearGradient linearGradient = new LinearGradient(0, 0, mProgressbar.barWidth, mProgressbar.barHeight, startColor, endColor, Shader.TileMode.CLAMP);
        mProgressbar.paint.setShader(linearGradient);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView() {
        // 打开远程调试
        WebView.setWebContentsDebuggingEnabled(MaxAppTool.isAppDebug());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String appCacheDir = mContext.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        mWebSettings.setAppCachePath(appCacheDir);
        //启用 H5 webcache
        mWebSettings.setAppCacheEnabled(true);
        //缓存模式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 宽
        mWebSettings.setLoadWithOverviewMode(true);
        // Together with overview mode, pages lay out at their viewport meta width and are zoomed
        // out to fit the screen.
        mWebSettings.setUseWideViewPort(true);

        // JS
        mWebSettings.setJavaScriptEnabled(true);
        // 图片
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setLoadsImagesAutomatically(true);
        // DOM storage lets pages use localStorage and sessionStorage.
        mWebSettings.setDomStorageEnabled(true);
    }

    private void configWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This fires for every finished page, including pages loaded after a failure.
                if (WebViewWithProgress.this.onUrlChanged != null) {
                    WebViewWithProgress.this.onUrlChanged.onUrlChanged(url);
                }
                // This forces the bar to full even if the last progress callback reported less.
                mProgressbar.setWebProgress(100);
                if (WebViewWithProgress.this.onLoad != null) {
                    if (!isError) {
                        WebViewWithProgress.this.onLoad.onLoad();
                    }
                    // The listener is cleared whether or not it fired, so onLoad covers only the
                    // first finished page after it is set.
                    WebViewWithProgress.this.onLoad = null;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                if (WebViewWithProgress.this.onError != null) {
                    WebViewWithProgress.this.onError.onError(description);
                    // The listener is cleared after one report, so later errors only show the
                    // error page until a new listener is set.
                    WebViewWithProgress.this.onError = null;
                }
                // 加载错误页面
                mWebView.loadUrl("about:blank");

                // With a null base URL and the description put into {ERR}, the error page renders
                // in place of the failed one.
                mWebView.loadDataWithBaseURL(null, getErrorHtml().replace("{ERR}", description), "text/html", "UTF-8", null);

                mWebView.invalidate();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认实现会取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only links in the app's own scheme are intercepted. When the scheme manager
                // handles one, onClose runs and returning true stops the load; any other link
                // takes the default path, which lets the WebView load it.
                if (MaxSchemeManager.isMaxScheme(view.getContext(), request.getUrl())) {
                    if (MaxSchemeManager.handleSchemeUrl(view.getContext(), request.getUrl(), null)) {
                        if (WebViewWithProgress.this.onClose != null) {
                            WebViewWithProgress.this.onClose.run();
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request-based callback is routed into the older overload so both paths share
                // one error flow; only main-frame failures replace the page.
                if (request.isForMainFrame()) {
                    this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressbar.setWebProgress(newProgress);
            }
        });

    }

    /**
     * Picks the text by language prefix. Null or an unknown code keeps the English pair; 'zh-CN'
     * or any other 'zh' prefix gives the Chinese pair, and a 'th' prefix gives the Thai pair.
     */
    private String getErrorHtml() {
        String errTitle = "Failed to load, please configure the URL on the attribute panel";
        String errLabel = "Wrong message";
        if (this.language != null) {
            if (this.language.startsWith("zh")) {
                errTitle = "页面加载失败，请检查 URL 是否正确";
                errLabel = "错误信息";
            } else if (this.language.startsWith("th")) {
                errTitle = "ไม่สามารถโหลดได้ โปรดกำหนดค่า URL บนแผงแอตทริบิวต์";
                errLabel = "ข้อความผิด";
            }
        }
        return ERROR_PAGE_DATA.replace("{ERR_TITLE}", errTitle).replace("{ERR_LABEL}", errLabel);
    }

    public void clearCache() {
        // Passing true removes the disk files as well as the memory cache.
        mWebView.clearCache(true);
    }

    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    public void loadUrl(String url) {
        // The URL is recorded so setIsCache(false) knows whether there is a page to reload.
        this.originUrl = url;
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    public void setDebug(boolean isOpen) {
        // This switch is static, so it affects every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(isOpen);
    }

    /**
     * true restores the settings made in configWebView. false switches to no-cache loading and
     * wipes cache, form data, history, SSL choices and cookies.
     */
    public void setIsCache(boolean isCache) {
        if (isCache) {
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            String appCacheDir = mContext.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
            mWebSettings.setAppCachePath(appCacheDir);
            mWebSettings.setAppCacheEnabled(true);
        } else {
            // webview 不缓存
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebSettings.setAppCacheEnabled(false);
            mWebView.clearCache(true);
            mWebView.clearFormData();
            mWebView.clearHistory();
            mWebView.clearSslPreferences();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.flush();
            // Cookie removal is asynchronous, so the reload is nested in both callbacks. It runs
            // only after all cookies and session cookies are gone, and only if loadUrl has
            // recorded a URL.
            cookieManager.removeAllCookies((removed) ->
                    cookieManager.removeSessionCookies((sessionRemoved) -> {
                        if (!StringUtils.isEmpty(originUrl)) {
                            reload();
                        }
                    })
            );
        }
    }

    public void setLanguage(String language) {
        // The language is read when an error page is built, so it must be set before a failure to
        // change that page's text.
        this.language = language;
    }

    public void setOnClose(Runnable close) {
        this.onClose = close;
    }

    /**
     * The client clears onError and onLoad after use, so they must be set again before each load
     * that needs them.
     */
    public void setOnError(ErrorListener listener) {
        this.onError = listener;
    }

    public void setOnLoad(LoadListener listener) {
        this.onLoad = listener;
    }

    public void setOnMessage(MessageListener listener) {
        this.onMessage = listener;
    }

    public void setOnUrlChanged(UrlChangedListener listener) {
        this.onUrlChanged = listener;
    }

    public void setUA(String ua) {
        mWebSettings.setUserAgentString(ua);
    }

    public interface ErrorListener {
        void onError(String error);
    }

    public interface LoadListener {
        void onLoad();
    }

    public interface MessageListener {
        void onMessage();
    }

    public interface UrlChangedListener {
        void onUrlChanged(String url);
    }
}
