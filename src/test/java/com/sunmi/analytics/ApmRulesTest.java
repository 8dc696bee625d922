/*
 * Tests how the analytics SDK applies remote config and server answers: blacklists, disabling,
 * flow limits and token renewal. Before each test the shared server is given the normal config and
 * the SDK is initialised against it. Each test then changes the config or the server's fields,
 * tracks events with distinct action names, and polls the server's received events through
 * ApmServer.await or find.
 */
package com.sunmi.analytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import localserver.ApmEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApmRulesTest {

    /**
     * An interval of 200 ms keeps each wait for an upload short; every config below keeps it.
     */
    private static final String NORMAL = "{\"interval\":200}";
    private ApmEndpoints apm;

    /**
     * Runs before each test, so every test begins with NORMAL as the served config on the one
     * shared server.
     */
    @Before
    public void start() throws Exception {
        apm = ApmServer.start(NORMAL);
        ApmServer.initTrackTool();
    }

    @Test
    public void blacklistedEventsAndDisabledSdkSendNothing() throws Exception {
        // configure returns only after the client has fetched this config, so the blacklist is in
        // force before r_black is tracked.
        ApmServer.configure(apm, "{\"interval\":200,\"eventBlacklist\":[\"r_black\"]}");
        TrackTool.trackLog("r_black", "x");
        TrackTool.trackLog("r_white", "x");
        // r_white arriving shows that uploads run under the blacklist config.
        assertNotNull(ApmServer.await(apm, "r_white"));

        // r_off is tracked while disableSDK is true; NORMAL is then restored before r_on.
        ApmServer.configure(apm, "{\"interval\":200,\"disableSDK\":true}");
        TrackTool.trackLog("r_off", "x");
        ApmServer.configure(apm, NORMAL);
        TrackTool.trackLog("r_on", "x");
        assertNotNull(ApmServer.await(apm, "r_on"));
        // Both absences are checked only after r_on has arrived, so these events are not judged
        // before the later upload.
        assertNull(find("r_black"));
        assertNull(find("r_off"));
    }

    @Test
    public void flowOverflowHoldsEventsUntilReset() throws Exception {
        ApmServer.configure(apm, NORMAL);
        // The server's reset time is 1500 ms, and a flowLimit of 0 gives the first upload no room.
        apm.flowResetTime = 1500;
        apm.flowLimit = 0;
        // t0 is taken before tracking, so the elapsed time below covers the whole hold.
        long t0 = System.currentTimeMillis();
        TrackTool.trackLog("r_flow", "x");
        Thread.sleep(800);
        // At 800 ms the event must still be held.
        assertNull(find("r_flow"));
        // The limit is lifted here, near 800 ms, yet the event must not arrive before 1500 ms.
        // This shows the client keeps holding until the reset time runs out, not just until the
        // server accepts again.
        apm.flowLimit = -1;
        assertNotNull(ApmServer.await(apm, "r_flow"));
        // refused within one interval of t0, then nothing is sent for the 1500 ms flowResetTime
        assertTrue(System.currentTimeMillis() - t0 >= 1500);
    }

    @Test
    public void expiredTokenIsRefetchedAndNearExpiryTokenRenewed() throws Exception {
        // Tokens issued so far by the shared server, so only new ones are counted.
        int issued = apm.issuedTokens.size();
        // 5 * 60 * 1000 + 800 = 300800 ms: a token issued now has just over five minutes of life.
        apm.tokenTtl = 5 * 60 * 1000L + 800;
        // Invalidates the client's current token, so the next upload has to fetch a new one.
        apm.expireTokens();
        TrackTool.trackLog("r_tok1", "x");
        assertNotNull(ApmServer.await(apm, "r_tok1"));
        assertTrue(apm.issuedTokens.size() >= issued + 1);
        // Tokens issued after this point last two hours.
        apm.tokenTtl = 2 * 60 * 60 * 1000L;
        int renewed = apm.issuedTokens.size();
        // After this second, under 299800 ms of the 300800 ms token remain, under five minutes.
        Thread.sleep(1000);
        TrackTool.trackLog("r_tok2", "x");
        assertNotNull(ApmServer.await(apm, "r_tok2"));
        // Either a new token came after the sleep, or two or more had already come by then.
        assertTrue(apm.issuedTokens.size() >= renewed + 1 || renewed >= issued + 2);
    }

    /**
     * Scans the events received so far once, without waiting; returns the first with that action,
     * or null.
     */
    private Object find(String action) {
        return apm.events().stream().filter(e -> action.equals(e.get("action").getAsString())).findFirst().orElse(null);
    }
}
