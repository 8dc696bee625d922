/*
 * Drives a launched page through the album picker, the camera and a multipart upload. The picker's
 * own activity is not run: the test reads the config the page handed to the selector, feeds
 * results and a cancel straight into its result listener, and checks what reaches the page's
 * JavaScript callbacks. The upload goes to a /upload handler on the app's server, which records
 * the request so its headers and body can be checked.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

/** A page picks photos (result and cancel), takes one with the camera, and uploads a file as multipart form. */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadAppTest {

    @Test
    public void pagesPickPhotosAndUploadThem() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the picker and the file upload are not
        // blocked.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A small text file in the app's files dir serves as the photo; its bytes let the upload
        // body be checked by content.
        File photo = new File(context.getFilesDir(), "photo.txt");
        Files.write(photo.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        AtomicReference<LocalServer.Request> received = new AtomicReference<>();
        // Keeps the last request that reached /upload and answers 201 with the body stored; this
        // must be set before the page runs the upload.
        MaxTestApp.server().on("/upload", r -> {
            received.set(r);
            return new LocalServer.Response(201, "text/plain", "stored".getBytes(StandardCharsets.UTF_8));
        });
        // The launch comes after the handler is registered, so the page starts with the route
        // already served.
        MaxTestApp app = MaxTestApp.launch();

        // album: the picker opens with the page's options; its result, then a cancel, reach the page
        String select = "MaxAPI.album.select({theme: 'dark', maxSelectNum: 3, minSelectNum: 1, compress: true,"
                + " selected: [{realPath: '/sdcard/old.jpg'}], result: r => globalThis.picked = r})";
        app.eval(select);
        // The page opening the selector's activity is seen as the next started activity; it is
        // never run.
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(3, config.maxSelectNum);
        // compress: true in the page's options shows up as a compress engine set on the selector
        // config.
        assertNotNull(config.compressFileEngine);
        // The page's selected list carries over as the picker's initial selection.
        assertEquals("/sdcard/old.jpg", config.selectedResult.get(0).getRealPath());
        // Feeds a result as if the user picked the photo; the page's result callback gets it as an
        // array of objects with realPath.
        config.onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media(photo.getPath()))));
        assertEquals(photo.getPath(), app.evalUntil("globalThis.picked && globalThis.picked[0].realPath", 5000));
        // MaxTestApp.pump lets 700 ms pass before the picker is opened again.
        MaxTestApp.pump(700);
        app.eval("globalThis.picked = null;" + select);
        // The listener is read from the config again after the new select call, then a cancel is
        // sent; the page's result callback receives the string cancel.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onCancel();
        assertEquals("cancel", app.evalUntil("globalThis.picked", 5000));
        MaxTestApp.pump(700);
        app.eval("MaxAPI.album.camera(r => globalThis.shot = r.realPath)");
        // The camera call is answered through the same selector result listener, with one picture
        // at a new path.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener
                .onResult(new ArrayList<>(Collections.singletonList(media("/sdcard/DCIM/shot.jpg"))));
        assertEquals("/sdcard/DCIM/shot.jpg", app.evalUntil("globalThis.shot", 5000));

        // upload: the picked file goes up as a multipart part with the form, the params and the headers
        app.eval("MaxAPI.request.upload({url: '" + MaxTestApp.server().url() + "/upload', tag: 'text/plain',"
                + " upload: 'doc', file: [{realPath: '" + photo.getPath() + "'}], form: {shop: '7'},"
                + " params: {p: 'q'}, headers: {'X-Token': 'abc'}, success: r => globalThis.up = r, fail: e => globalThis.up = 'fail ' + e})");
        // The success callback gets an object with status and body; both must match the handler's
        // 201 and stored.
        assertEquals("[201,\"stored\"]", app.evalUntil("globalThis.up && JSON.stringify([up.status, up.body])", 10000));
        // Headers from the page's options are sent as request headers.
        assertEquals("abc", received.get().header("X-Token"));
        assertTrue(received.get().header("Content-Type").startsWith("multipart/form-data"));
        // The body must hold the file part named by upload, with its path as filename and tag as
        // its Content-Type, plus the file bytes, the form field shop and the param p=q.
        String body = received.get().bodyText();
        assertTrue(body, body.contains("name=\"doc\"; filename=\"" + photo.getPath() + "\"\r\nContent-Type: text/plain")
                && body.contains("picture bytes") && body.contains("name=\"shop\"") && body.contains("p=q"));
    }

    /**
     * Path and realPath are both set to the same value, so the page sees the given path whichever
     * field it reads.
     */
    private static LocalMedia media(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setRealPath(path);
        return media;
    }
}
