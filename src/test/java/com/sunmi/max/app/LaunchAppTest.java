/*
 * Drives the launcher activity through start-up. With almost no free storage reported, the first
 * start must show an alert whose message begins "Insufficient device storage."; confirming it lets
 * the app worker start and the launcher page render, with the "Tap here" hint laid out below the
 * "MAX demo" title and a default typeface set. After switching to zh-CN, a second start must show
 * a new alert with a Chinese title. Finally an activity is destroyed during its splash while
 * storage is plentiful, to show nothing fails.
 */
package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.milelio.core.config.ConfigContext;
import com.milelio.core.res.TypefaceContext;
import com.sunmi.max.app.container.MaxSingletonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Launch: storage warning (English, then Chinese), app worker, launcher page, typeface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {

    @Test
    public void launcherWarnsOfLowStorageThenOpensTheLauncherPageAfterTheSplash() throws Exception {
        MaxTestApp.boot();
        // 100 blocks reported free and available on the data partition is low enough to trigger
        // the launcher's warning.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        MaxTestApp app = MaxTestApp.start(null);
        // The dialog shows up asynchronously, so the test runs the looper until one exists.
        MaxTestApp.pump(() -> ShadowDialog.getLatestDialog() != null, 60000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the first line of the message is compared, because the message can continue on
        // further lines.
        assertEquals("Insufficient device storage.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().split("\n")[0]);
        // Confirming the dialog is what lets start-up go on to the app worker and the launcher
        // page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MaxTestApp.pump(() -> MaxTestApp.logged("appWorker: started"), 60000);
        app.waitPage();
        TextView title = MaxTestApp.findText(app.activity.getWindow().getDecorView(), "MAX demo");
        // the hint stands below the title by its margin
        assertTrue(MaxTestApp.findText(app.activity.getWindow().getDecorView(), "Tap here").getTop() > title.getBottom());
        MaxTestApp.pump(() -> MaxTestApp.logged("index: ready"), 60000);
        // The index page has reported ready, so the app's typeface setup has had time to run.
        assertNotNull(TypefaceContext.getDefaultTypeface());

        ConfigContext.set("currentLanguage", "zh-CN");
        MaxTestApp.start(null);
        // Storage is still reported low, so the second start warns again; waiting for a dialog
        // other than the first one tells the new alert apart.
        MaxTestApp.pump(() -> ShadowDialog.getLatestDialog() != dialog, 60000);
        // The alert title is looked up through AppCompat's alertTitle id, and the zh-CN setting
        // must make it the Chinese word for "warning".
        assertEquals("警告", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText());

        // closed during the splash: the launcher page is not opened for it, and nothing fails
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // The activity runs its whole lifecycle, from setup to destroy, before the splash can
        // finish.
        Robolectric.buildActivity(MaxSingletonActivity.class).setup().pause().stop().destroy();
        // Two seconds of further looper running give delayed splash work the chance to fire
        // against the destroyed activity; the test passes if nothing throws.
        MaxTestApp.pump(2000);
    }
}
