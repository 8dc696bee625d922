package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a network printer (raw TCP, as on port 9100): a listener on 127.0.0.1 and a free
 * port that accepts any number of connections and keeps every byte it receives. It answers the
 * real-time status requests, ESC/POS DLE EOT n and TSPL ESC ! ?, with its status byte.
 */
public class NetworkPrinter implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Whether the paper has run out (the printer is ready when not). */
    public volatile boolean paperOut;

    public NetworkPrinter() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread reader = new Thread(() -> read(socket), "NetworkPrinter-read");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException ignored) {
                }
            }
        }, "NetworkPrinter");
        accept.setDaemon(true);
        accept.start();
    }

    private void read(Socket socket) {
        byte[] buffer = new byte[4096];
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (received) {
                    received.write(buffer, 0, n);
                }
                for (int i = 0; i + 2 < n; i++) {
                    if (buffer[i] == 0x10 && buffer[i + 1] == 0x04) {
                        out.write(paperOut ? 0x32 : 0x12); // ESC/POS printer status: paper end, as PrinterState reads it
                    } else if (buffer[i] == 0x1B && buffer[i + 1] == '!' && buffer[i + 2] == '?') {
                        out.write(paperOut ? 0x04 : 0x00); // TSPL: bit 2, paper out
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Everything received so far, over all connections. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
