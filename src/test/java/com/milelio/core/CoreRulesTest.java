/*
 * Robolectric tests of four standalone rules: which deep links the scheme interceptor refuses, how
 * size strings and plain numbers reach the pixel, percent or auto callbacks, that a colour name
 * resolves to its colour, and that the whole output of a shell command is read.
 */
package com.milelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.net.Uri;

import com.milelio.common.utils.ShellUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.core.ui.MaxBaseProps;
import com.milelio.ui.MaxSchemeInterceptorImpl;
import com.whl.quickjs.wrapper.QuickJSException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Rules the start path and rendering rest on: deep-link matching, size values, colour names, shell commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {

    @Test
    public void deepLinksNeedTheMaxSchemeTheAppsPackageAndAPage() {
        MaxSchemeInterceptorImpl scheme = new MaxSchemeInterceptorImpl();
        Application app = RuntimeEnvironment.getApplication();
        // Each URI lacks one required part: the first has another host, the second uses http, and
        // the third has no path. A null third argument is passed in all three cases.
        assertFalse(scheme.handleSchemeUrl(app, Uri.parse("max://other.app/pages/index"), null));
        assertFalse(scheme.handleSchemeUrl(app, Uri.parse("http://" + app.getPackageName() + "/pages/index"), null));
        assertFalse(scheme.handleSchemeUrl(app, Uri.parse("max://" + app.getPackageName()), null));
    }

    @Test
    public void sizesArePixelsPercentOrAutoAndAnythingElseIsRefused() {
        // The parser records each callback as text in the order it arrives, so the expected list
        // checks both the values and their order.
        List<String> seen = new ArrayList<>();
        MaxBaseProps.SizeParser parser = new MaxBaseProps.SizeParser() {
            @Override
            public void onSize(float size) {
                seen.add("size " + size);
            }

            @Override
            public void onPercent(float percent) {
                seen.add("percent " + percent);
            }

            @Override
            public void onAuto() {
                seen.add("auto");
            }
        };
        MaxBasePropsParser props = new MaxBasePropsParser();
        // The four space-separated values go to the four parsers in order. "12px" gives 12, "50%"
        // gives percent 50, "auto" gives auto, and a bare "7" is also a size. singleSize with the
        // number 3 gives size 3.
        props.multipleSize("12px 50% auto 7", new MaxBaseProps.SizeParser[]{parser, parser, parser, parser});
        props.singleSize(3, parser);
        assertEquals(List.of("size 12.0", "percent 50.0", "auto", "size 7.0", "size 3.0"), seen);
        // Exponent notation is not accepted as a size and is refused with a QuickJSException.
        assertThrows(QuickJSException.class, () -> props.singleSize("1e3", parser));
    }

    @Test
    public void colourNamesTakeTheStandardSpellings() {
        // The name uses the "gray" spelling and must give the same colour as #a9a9a9.
        assertEquals(Color.parseColor("#a9a9a9"), ViewUtils.getColor("darkgray"));
    }

    @Test
    public void aShellCommandGivesItsWholeOutputPastThePipeBuffer() {
        // about 580 KB, far more than a pipe holds
        ShellUtils.CommandResult result = ShellUtils.execCmd("seq 1 100000", false, true, 10000);
        // An exit code of 0 and output that runs from "1" to "100000" show that nothing was cut
        // off. The final newline is not part of successMsg.
        assertEquals(0, result.result);
        assertTrue(result.successMsg.startsWith("1\n2\n") && result.successMsg.endsWith("\n100000"));
    }
}
