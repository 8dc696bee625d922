/*
 * Checks request.download against a local HTTP server, saving into the app's files directory. A
 * script template is filled with a file name and the cover flag, and its callbacks push text into
 * a JS log that the test waits on with await. The test covers queued downloads, the existing-file
 * rule, an HTTP error status and a malformed URL.
 */
package com.milelio.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestDownloadAppTest {

    /** Downloads run one after another with progress to the end; an existing file is kept unless cover is set. */
    @Test
    public void serialDownloadsReportProgressAndKeepExistingFiles() throws Exception {
        LocalServer server = LocalServer.start(0);
        // Every answer on /file is 20000 zero bytes, which is the total the final progress must
        // report.
        server.on("/file", r -> new LocalServer.Response(200, "application/octet-stream", new byte[20000]));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        PageScript page = new PageScript("pages/index");
        // The first %s is the file name and the second is cover, and %1$s reuses the name in the
        // success text. Only progress with p.done is logged, so each download adds a single entry.
        String download = "MaxAPI.request.download({url: '" + server.url() + "/file', dir: '" + dir + "', name: '%s', cover: %s,"
                + " success: p => { if (p.done) globalThis.log.push('%1$s ' + p.current + '/' + p.total) }, fail: m => globalThis.log.push(m)})";
        page.eval("globalThis.log = []; " + String.format(download, "a.bin", false) + "; " + String.format(download, "b.bin", false));
        page.await("globalThis.log[1]", 10000);
        // a.bin now exists, so the first call fails and the second, with cover, downloads it
        // again.
        page.eval(String.format(download, "a.bin", false) + "; " + String.format(download, "a.bin", true));
        page.await("globalThis.log[3]", 10000);
        assertEquals("[\"a.bin 20000/20000\",\"b.bin 20000/20000\",\"target file already exists\",\"a.bin 20000/20000\"]",
                page.eval("globalThis.log"));
        // The callback can arrive before the file reaches its full length, so this polls for up to
        // five seconds.
        for (int i = 0; i < 50 && new File(dir, "a.bin").length() < 20000; i++) {
            Thread.sleep(100);
        }
        assertEquals(20000, new File(dir, "a.bin").length());
        // A 404 fails and leaves no empty file, so a retry without cover fails the same way; a bad url fails too.
        String missing = download.replace("/file'", "/missing'");
        page.eval("globalThis.log = []; " + String.format(missing, "c.bin", false));
        page.await("globalThis.log[0]", 10000);
        page.eval(String.format(missing, "c.bin", false) + "; "
                + String.format(download.replace(server.url() + "/file", "not a url"), "d.bin", false));
        page.await("globalThis.log[2]", 10000);
        assertEquals("[\"response error: 404\",\"response error: 404\","
                + "\"Expected URL scheme 'http' or 'https' but no scheme was found for not a ...\"]", page.eval("globalThis.log"));
        server.stop();
    }
}
