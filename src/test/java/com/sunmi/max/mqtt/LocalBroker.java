/*
 * Runs a mosquitto process that listens only on loopback at a chosen or free port. The process is
 * stopped through close, so the broker works in try-with-resources. The constructor returns only
 * once a TCP connect succeeds, which means callers can connect right away.
 */
package com.sunmi.max.mqtt;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** Debian's mosquitto on 127.0.0.1 and a free port, for the tests that talk to a real broker. */
public class LocalBroker implements AutoCloseable {
    public final int port;
    private final Process process;

    public LocalBroker() throws Exception {
        this(freePort());
    }

    /** A broker on the given port (e.g. a restart where an earlier one ran). */
    public LocalBroker(int port) throws Exception {
        this.port = port;
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes());
        process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 100 connect attempts 50 ms apart give the broker about 5 s to start; the probe
        // socket is closed straight away.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not start");
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    @Override
    public void close() {
        // After this the same port can be handed to LocalBroker(int) to simulate the broker coming
        // back.
        process.destroy();
    }
}
