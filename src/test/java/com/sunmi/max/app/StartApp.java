/*
 * Boots the app with its launcher activity in a 480x800 mdpi window and runs the main looper for a
 * set time. It then prints the collected log and the view tree, and draws the decor view into a
 * PNG file.
 */
package com.sunmi.max.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): boots App and the launcher activity on the mini-app, keeps the main
 * looper running for max.run.seconds, prints the log and the view tree and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        // Run time comes from the max.run.seconds system property, which defaults to 5 seconds and
        // is converted here to milliseconds.
        MaxTestApp.pump(Long.getLong("max.run.seconds", 5) * 1000);
        View root = app.activity.getWindow().getDecorView();
        System.out.println(String.join("\n", MaxTestApp.LOG));
        System.out.println(MaxTestApp.viewTree(root));
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must have been
        // laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output path is taken from the max.screenshot property and defaults to
        // target/screenshot.png.
        File file = new File(System.getProperty("max.screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
