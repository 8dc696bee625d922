package com.sunmi.max.app;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milelio.core.file.MaxFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** Images load through Glide from an http URL, a data: URI, and a file:// path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesAppTest {

    @Test
    public void imagesLoadFromUrlDataUriAndFile() throws Exception {
        // Solid red means any correctly decoded image samples as exactly Color.RED in red().
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The route is registered before launch; the server already exists because
        // TestApp.onCreate started it.
        MaxTestApp.server().on("/test/red.png", request -> new LocalServer.Response(200, "image/png", png.toByteArray()));
        MaxTestApp app = MaxTestApp.launch();
        File file = MaxFileUtils.getFile("file://app/red.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        // The http URL is built from the server's actual URL, so it follows whichever free port
        // the server took.
        String[] sources = {MaxTestApp.server().url() + "/test/red.png",
                "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                "file://app/red.png"};
        StringBuilder children = new StringBuilder();
        for (int i = 0; i < sources.length; i++) {
            // JSONObject.quote makes each source a double-quoted, escaped literal that is also
            // valid JavaScript, so the base64 text drops in unchanged; ids run img0 to img2.
            children.append("{id: 'img").append(i).append("', type: 'Image', name: 'img', condition: true, props: {src: ")
                    .append(org.json.JSONObject.quote(sources[i])).append("}, style: {width: 40, height: 40}, eventMap: {}},");
        }
        app.openPage("images", "Platform.renderPlugin.create({id: 'root', type: 'column', name: 'root', condition: true,"
                + " props: {}, style: {}, eventMap: {}, children: [" + children + "]});");
        List<ImageView> images = new ArrayList<>();
        // The list is cleared and rebuilt on every pass, because the views and their drawables
        // change as the images load.
        MaxTestApp.pump(() -> {
            images.clear();
            collect(app.topPage().getRootView()[0], images);
            // The wait ends only when all three images are red; an ImageView still showing a
            // placeholder or error drawable does not count.
            return images.stream().filter(image -> red(image.getDrawable())).count() == 3;
        }, 60000);
        assertTrue(images.size() >= 3);
    }

    /** Whether the drawable (not the grey error placeholder) paints red in its middle. */
    static boolean red(android.graphics.drawable.Drawable drawable) {
        // An ImageView with nothing set yet has a null drawable, which counts as not red.
        if (drawable == null) {
            return false;
        }
        // The drawable is scaled onto a fresh 16x16 bitmap and only the centre pixel at (8, 8) is
        // compared, so edge effects of scaling do not matter.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(8, 8) == Color.RED;
    }

    /**
     * Gathers ImageViews depth-first in child order; an ImageView is added without looking inside
     * it, and other non-group views are skipped.
     */
    static void collect(View view, List<ImageView> out) {
        if (view instanceof ImageView) {
            out.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
