/*
 * Holds one local server shared by all APM tests in the JVM and the helpers that drive the
 * analytics SDK against it. start creates the server on first use and gives the caller a fresh
 * endpoints view with a served config. initTrackTool points every SDK URL at that server.
 * configure and await poll the endpoints until the client has fetched a config or an event has
 * arrived.
 */
package com.sunmi.analytics;

import android.app.Application;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import localserver.ApmEndpoints;
import localserver.LocalServer;

/**
 * One local stand-in server for the APM tests of a test JVM sandbox, and the analytics SDK
 * started against it (its engine is a process singleton, as in the app).
 */
public final class ApmServer {

    /**
     * Created by the first start and never replaced, so every test and url() share one server.
     */
    private static LocalServer server;

    /**
     * Synchronized so that two callers cannot both see null and start two servers.
     */
    public static synchronized ApmEndpoints start(String remoteConfig) throws IOException {
        if (server == null) {
            server = LocalServer.start(0);
        }
        // Each call wraps the same server in new endpoints and sets its config; state kept on the
        // server side is not reset here.
        ApmEndpoints apm = ApmEndpoints.of(server);
        apm.setConfig(remoteConfig);
        return apm;
    }

    /**
     * Valid only after start has run; before that the server field is null.
     */
    public static String url() {
        return server.url();
    }

    public static void initTrackTool() {
        Application app = RuntimeEnvironment.getApplication();
        // All three SDK URLs point at the same server; the literal serial number, app, user and
        // tenant values just fill the SDK's identity.
        TrackTool.init(app, url(), url(), url(), "SN0001", "app-1", "user-1", "tenant-1", false);
    }

    /** Gives the server a new remote config and waits until the client has fetched it. */
    public static void configure(ApmEndpoints apm, String remoteConfig) throws InterruptedException {
        apm.setConfig(remoteConfig);
        // Polls up to 100 times, 100 ms apart, so it waits about 10 s at most. If the config is
        // never served it returns anyway without failing.
        for (int i = 0; i < 100 && !apm.configServed(); i++) {
            Thread.sleep(100);
        }
        // A further 100 ms after the fetch gives the client time to apply the config before the
        // caller tracks events.
        Thread.sleep(100);
    }

    /** Waits up to 10 s for an event with that action to reach the server. */
    public static JsonObject await(ApmEndpoints apm, String action) throws InterruptedException {
        // Rereads the event list on every pass, so events that arrive during the wait are seen.
        for (int i = 0; i < 100; i++) {
            for (JsonObject event : apm.events()) {
                if (action.equals(event.get("action").getAsString())) {
                    return event;
                }
            }
            Thread.sleep(100);
        }
        // Timing out gives null, which the caller's assertNotNull turns into a failure.
        return null;
    }
}
