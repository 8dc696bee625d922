package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.webkit.WebView;

import com.milelio.core.page.MaxBasePage;
import com.sunmi.max.sdk.Max;
import com.sunmi.max.sdk.core.MaxUIActivity;
import com.sunmi.max.sdk.web.MaxUIWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

/** Sub-screen pages, SPA child pages, H5 pages and the native route API. */
@RunWith(RobolectricTestRunner.class)
public class RoutesAppTest {

    @Test
    public void subScreenSpaChildH5AndNativeRoutesOpenTheirPages() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The display is added and flagged before the app launches, so the app can already find it
        // at start.
        int sub = ShadowDisplayManager.addDisplay("w480dp-h270dp");
        Display display = context.getSystemService(DisplayManager.class).getDisplay(sub);
        shadowOf(display).setFlags(Display.FLAG_PRESENTATION | Display.FLAG_SECURE);
        MaxTestApp app = MaxTestApp.launch();

        // sub:// opens the second display's window
        MaxTestApp.addPage("sub", MaxTestApp.textPage("on the sub screen"));
        app.eval("MaxAPI.navigation.to('sub://test/sub')");
        // topPage(1) is the top page of the window on display index 1; it may be null until
        // navigation has finished, hence the null check before rendered.
        MaxTestApp.pump(() -> MaxTestApp.topPage(1) != null && MaxTestApp.rendered(MaxTestApp.topPage(1)), 60000);
        assertEquals(true, MaxTestApp.topPage(1).getMaxUIInstance().isSubScreen());

        // an isChild page opens inside its parent's SubPage (a top page, with no parent router of its own,
        // not open yet); a sibling child replaces it there
        MaxTestApp.addPage("spa", "Platform.renderPlugin.create({id: 'root', type: 'column', name: 'root',"
                + " condition: true, props: {}, style: {}, eventMap: {}, children: [{id: 'holder', type: 'SubPage',"
                + " name: 'holder', condition: true, props: {}, style: {}, eventMap: {}}]});");
        MaxTestApp.addPage("child1", MaxTestApp.textPage("first child"), ",\"isChild\":true,\"parentRouter\":\"test/spa\"");
        MaxTestApp.addPage("child2", MaxTestApp.textPage("second child"), ",\"isChild\":true,\"parentRouter\":\"test/spa\"");
        app.eval("MaxAPI.navigation.to('test/child1')");
        MaxTestApp.pump(() -> MaxTestApp.findText(app.activity.getWindow().getDecorView(), "first child") != null, 60000);
        // This keeps the SPA page that was opened to host the first child. The second child must
        // then replace the first inside this same page's root view.
        MaxBasePage spa = app.topPage();
        app.eval("MaxAPI.navigation.to('test/child2')");
        MaxTestApp.pump(() -> MaxTestApp.findText(spa.getRootView()[0], "second child") != null
                && MaxTestApp.findText(spa.getRootView()[0], "first child") == null, 60000);

        // http(s) opens the web view activity
        app.eval("MaxAPI.navigation.to('https://example.com/h5')");
        // Navigation posts the activity start, so the looper is pumped before the recorded intent
        // is read.
        MaxTestApp.pump(500);
        Intent web = shadowOf(context).getNextStartedActivity();
        assertEquals(MaxUIWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The activity is not started automatically under Robolectric, so it is built and set up
        // from the recorded intent.
        MaxUIWebViewActivity webActivity = Robolectric.buildActivity(MaxUIWebViewActivity.class, web).setup().get();
        WebView webView = findWebView(webActivity.getWindow().getDecorView());
        assertEquals("https://example.com/h5", shadowOf(webView).getLastLoadedUrl());

        // max://open/<route> opens the page in a MaxUIActivity
        MaxTestApp.addPage("routed", MaxTestApp.textPage("routed page"));
        // The 'from' extra travels in the intent's 'max_bundle' extra, which is checked after the
        // routed page renders.
        Max.build("max://open/test/routed").withString("from", "native").send(app.activity);
        Intent routed = shadowOf(app.activity).getNextStartedActivity();
        MaxUIActivity window = Robolectric.buildActivity(MaxUIActivity.class, routed).setup().get();
        MaxTestApp.pump(() -> MaxTestApp.findText(window.getWindow().getDecorView(), "routed page") != null, 60000);
        assertEquals("native", window.getIntent().getBundleExtra("max_bundle").getString("from"));
        // The routed page must exist only in the new MaxUIActivity, while the launcher keeps its
        // own top page.
        assertNull(MaxTestApp.findText(app.activity.getWindow().getDecorView(), "routed page"));
        assertNotNull(app.topPage());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView in pre-order, or null if
     * there is none.
     */
    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
