/*
 * Opens a web page whose script renders a single Webview component, then hands its WebViewClient a
 * max-scheme link to this app's own package. The test passes once the registered target page's
 * text is on screen and the web page has left display 0's page list. The request is a dynamic
 * proxy whose every method returns the link.
 */
package com.milelio.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.milelio.component.webview.MaxUIWebView;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageService;
import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/** A web page's app-scheme link opens its page through MaxSchemeManager and closes the web page. */
@RunWith(RobolectricTestRunner.class)
public class WebviewSchemeAppTest {

    @Test
    public void appSchemeLinkOpensItsPageAndClosesTheWebPage() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        MaxTestApp.addPage("target", MaxTestApp.textPage("scheme target"));
        MaxBasePage web = app.openPage("web", "Platform.renderPlugin.create({id: 'root', type: 'Webview', name: 'root',"
                + " condition: true, props: {src: 'about:blank'}, style: {}, eventMap: {}});");
        MaxUIWebView component = (MaxUIWebView) web.getMaxUIInstance().elementManager.rootComponent();
        // Child 1 of the component's container is taken as the platform WebView whose client is
        // exercised.
        WebView view = (WebView) component.webView.getChildAt(1);
        Uri link = Uri.parse("max://" + app.activity.getPackageName() + "/test/target?from=web");
        // Every method of this proxy returns link, so the client may only call getUrl on it.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> link);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
        // Waits up to 20 seconds for both effects, since opening and closing pages complete
        // asynchronously; the asserts then show which one is missing.
        MaxTestApp.pump(() -> !MaxPageService.getPageManager(0).getPages().contains(web)
                && MaxTestApp.findText(app.activity.getWindow().getDecorView(), "scheme target") != null, 20000);
        assertFalse(MaxPageService.getPageManager(0).getPages().contains(web));
        assertNotNull(MaxTestApp.findText(app.activity.getWindow().getDecorView(), "scheme target"));
    }
}
