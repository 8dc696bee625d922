/*
 * Runs the page's converter and print calls with native graphics, so real bitmaps are drawn and
 * decoded on the host. A 30x20 PNG is served at /doc.png for the online-document step. Results
 * come back to page globals as PNG data URLs, file paths or content URIs, and the helpers at the
 * end decode each form back to a Bitmap to check sizes. Each step starts its calls in one eval and
 * then waits on each global with evalUntil.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.sunmi.max.app.MaxTestApp;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import localserver.LocalServer;

/**
 * A page turns schemas into a picture, bmp and bmp segments and laser-print files, fetches an online
 * document, and gets the print module's answers for what it cannot print. (PDF pages need the
 * platform's PDF renderer, which the host lacks.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConverterAppTest {

    @Test
    public void pagesConvertSchemasAndDocumentsToImages() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 30 px wide so the online step can check that the fetched image keeps its width.
        Bitmap square = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The handler answers every /doc.png request with the same PNG bytes.
        MaxTestApp.server().on("/doc.png", r -> new LocalServer.Response(200, "image/png", png.toByteArray()));
        MaxTestApp app = MaxTestApp.launch();

        String schema = "[{tag: 'container', direction: 0, children: [{tag: 'text', content: 'Total', size: 24},"
                + " {tag: 'text', content: '9.90', size: 24}]}, {tag: 'dividing', height: 2}]";
        // The four calls start together. laserPrint with isNet gives a file path and without it a
        // content URI. A schema of '[]' makes picture call fail instead of callback.
        app.eval("const schema = JSON.stringify(" + schema + ");"
                + "MaxAPI.converter.picture({schema, callback: v => globalThis.picture = v, fail: e => globalThis.picture = e});"
                + "MaxAPI.converter.laserPrint({schema, isNet: true, callback: v => globalThis.laserPath = v});"
                + "MaxAPI.converter.laserPrint({schema, callback: v => globalThis.laserUri = v});"
                + "MaxAPI.converter.picture({schema: '[]', callback: v => 0, fail: e => globalThis.bad = e})");
        // The picture arrives as a PNG data URL; being over 20 px in both sides shows the schema
        // was drawn.
        Bitmap picture = bitmap(app.evalUntil("globalThis.picture", 20000));
        assertTrue(picture.getWidth() > 20 && picture.getHeight() > 20);
        // An empty schema array is rejected with this exact message.
        assertEquals("schema format is wrong", app.evalUntil("globalThis.bad", 5000));
        String path = (String) app.evalUntil("globalThis.laserPath", 20000);
        // The laser file's name is laser_ then digits and .jpeg, and it has the same width as the
        // picture drawn from that schema.
        assertTrue(path, path.matches(".*/laser_\\d+\\.jpeg") && decodeFile(path).getWidth() == picture.getWidth());
        // The non-network laser output is a content URI whose file, decoded, has the picture's
        // width.
        assertEquals(picture.getWidth(), decode((String) app.evalUntil("globalThis.laserUri", 20000)).getWidth());

        // bmp draws one picture of the receipt; bmps cuts it into segments of at most 1000 px
        app.eval("const receipt = JSON.stringify({type: 'bmp', width: 58, children: [1, 2, 3].map(i =>"
                + " ({type: 'text', value: 'line ' + i, size: 24, marginTop: 100}))});"
                + "MaxAPI.converter.bmp({schema: receipt, callback: v => globalThis.bmp = v});"
                + "MaxAPI.converter.bmps({schema: receipt, callback: v => globalThis.bmps = v});"
                + "MaxAPI.converter.bmp({schema: '{}', fail: e => globalThis.bmpFail = e})");
        Bitmap whole = bitmap(app.evalUntil("globalThis.bmp", 20000));
        JSONArray parts = new JSONArray((String) app.evalUntil("globalThis.bmps", 20000));
        // For a width of 58 the drawn bitmap is 58 * 8 - 8 = 456 px wide.
        assertEquals(58 * 8 - 8, whole.getWidth());
        // Three text lines, each with a 100 margin above, make a receipt tall enough for bmps to
        // return 3 segments.
        assertEquals(3, parts.length());
        // The heights of the segments are added up to show the cuts lose and repeat no rows.
        int height = 0;
        for (int i = 0; i < parts.length(); i++) {
            height += bitmap(parts.getString(i)).getHeight();
        }
        assertEquals(whole.getHeight(), height);
        // An empty object schema fails bmp with this message, which ends with the schema text.
        assertEquals("Parameter exception {}", app.evalUntil("globalThis.bmpFail", 5000));

        // an online document is fetched and handed on as a content URI
        app.eval("MaxAPI.converter.onlinePrint({url: '" + MaxTestApp.server().url() + "/doc.png', type: 'png',"
                + " success: v => globalThis.online = v, fail: e => globalThis.online = e})");
        // The fetched document comes back as a JSON array of content URIs, one per page image.
        JSONArray online = new JSONArray((String) app.evalUntil("globalThis.online", 20000));
        // 30 px wide shows the served PNG was stored and handed on unchanged in width.
        assertEquals(30, decode(online.getString(0)).getWidth());

        // print: the answers for a missing file and an unknown type
        app.eval("globalThis.printed = [];"
                + "MaxAPI.print.networkPrinter({path: '/none.pdf', type: 'pdf', response: r => printed.push(r)});"
                + "MaxAPI.print.networkPrinter({path: '/none.doc', type: 'doc', response: r => printed.push(r)})");
        // The expression is null until both answers have arrived, so evalUntil keeps polling for
        // up to 10 s.
        app.evalUntil("printed.length == 2 || null", 10000);
        // Each answer is a JSON string inside the array. Sorting first makes the check independent
        // of which print call answers first: code 100 for a missing file, 102 for an unknown type.
        assertEquals("[\"{\\\"code\\\":100,\\\"msg\\\":\\\"file is not exist\\\"}\",\"{\\\"code\\\":102,\\\"msg\\\":\\\"type is not match\\\"}\"]",
                app.eval("JSON.stringify(printed.sort())"));
    }

    private static Bitmap decode(String contentUri) throws Exception {
        // The URI must use the app's fileprovider authority.
        assertTrue(contentUri, contentUri.startsWith("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider/"));
        // Only the URI's last path segment is used, taken as a file name directly under the
        // external files dir.
        return decodeFile(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/" + Uri.parse(contentUri).getLastPathSegment());
    }

    private static Bitmap decodeFile(String path) throws Exception {
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap bitmap(Object dataUrl) {
        // Only the data:image/png;base64, prefix is stripped; a result in any other form would
        // decode wrongly.
        byte[] bytes = Base64.decode(((String) dataUrl).substring("data:image/png;base64,".length()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
