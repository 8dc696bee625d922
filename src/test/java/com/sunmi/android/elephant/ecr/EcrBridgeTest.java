/*
 * Calls ECRServiceEngine.sendData directly, with no page, against the LocalEcrBridge fake, and
 * checks the recorded commands and the callback events. The bridge's reply is a framed "PAID", so
 * the result callback must receive it unframed. Utils.init and MaxTestApp.installDeviceApps run
 * before the engine is used.
 */
package com.sunmi.android.elephant.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.pos.connection.bridge.LocalEcrBridge;
import com.pos.connection.bridge.binder.ECRErrorCode;
import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcrBridgeTest {

    @Test
    public void sendDataFramesTheRequestAndReturnsTheUnframedAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        MaxTestApp.installDeviceApps(app);
        LocalEcrBridge bridge = MaxTestApp.ecrBridge();
        bridge.reply = AssemblyPack.assemblyData("PAID");
        List<String> events = new ArrayList<>();
        // The callback only records events in order, so the assertions can look for the result and
        // finish.
        ECRServiceCallback callback = new ECRServiceCallback() {
            public void fail(int code, String message) { events.add("fail " + code); }
            public void finish() { events.add("finish"); }
            public void result(String message) { events.add("result " + message); }
            public void sendDone() { events.add("sent"); }
        };

        ECRServiceEngine.sendData(new ECRServiceTask("PAY 100", callback, 5000, null));
        // Idles the main looper and sleeps 10 ms per round, for at most 300 rounds (about 3 s),
        // stopping once finish is seen; a timeout is left for the assertions to report.
        for (int i = 0; i < 300 && !events.contains("finish"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // With no settings given, the engine connects first, in RS232 mode, before sending.
        assertTrue(bridge.commands.get(0).contains("\"mode\":\"RS232\""));
        // The send carries the request framed by AssemblyPack, as a hex string.
        assertEquals("{\"action\":\"send\",\"data\":\"" + AssemblyPack.assemblyData("PAY 100") + "\"}", bridge.commands.get(1));
        // The event list is the failure message, so a failed run shows what did arrive.
        assertTrue(events.toString(), events.contains("result PAID") && events.contains("finish"));
        // error strings come from the checked-in R ids
        assertEquals("No ECR service installed", ECRErrorCode.ERROR_NO_ECR_SERVICES.getMessage());
    }
}
