package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A max://<package>/<page>?k=v launch opens that page, with the query as its params. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkAppTest {

    @Test
    public void deepLinkOpensItsPageWithTheQueryAsParams() throws Exception {
        // boot comes first because addPage waits for the app manifest to be loaded.
        MaxTestApp.boot();
        MaxTestApp.addPage("linked", "Platform.renderPlugin.create({id: 'l', type: 'column', name: 'l',"
                + " condition: true, props: {}, style: {}, eventMap: {}, children: []});");
        // The host is the app's package and the path test/linked is the router that addPage
        // registered; k=v&n=1 is the query.
        MaxTestApp app = MaxTestApp.start(Uri.parse("max://com.sunmi.max.app/test/linked?k=v&n=1"));
        app.waitPage();
        assertEquals("test/linked", app.eval("MaxAPI.navigation.getUri()"));
        JSONObject params = new JSONObject((String) app.eval("JSON.stringify(MaxAPI.navigation.getParams())"));
        // The params arrive nested under a "params" key, and n comes back as the string "1", not
        // as a number.
        assertEquals("v", params.getJSONObject("params").getString("k"));
        assertEquals("1", params.getJSONObject("params").getString("n"));
        // The launcher page's title "MAX demo" must be absent.
        assertNull(MaxTestApp.findText(app.activity.getWindow().getDecorView(), "MAX demo"));
    }
}
