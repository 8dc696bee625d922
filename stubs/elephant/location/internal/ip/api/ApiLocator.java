/*
 * Stand-in for the IP-locator library (not had here): it posts the signed lookup to the platform's
 * "/util/gis/ipToGeo" endpoint and hands the "data" of a successful answer to its listener.
 */
package elephant.location.internal.ip.api;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiLocator {
    public Listener listener;
    public String apiBaseURL;
    public String requestBody;

    public interface Listener {
        void onLoadSuccess(String data);

        void onLoadFailure();
    }

    /** Posts requestBody with its signature, on a thread of its own, and reports the outcome. */
    void load(String sign) {
        new Thread(() -> {
            String data = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(apiBaseURL).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("MAX-SIGN", sign);
                connection.setRequestProperty("MAX-SIGN-TYPE", "2");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                    }
                    JSONObject response = new JSONObject(bytes.toString("UTF-8"));
                    JSONObject result = response.optBoolean("success") ? response.optJSONObject("data") : null;
                    data = result == null ? null : result.toString();
                }
            } catch (Exception e) {
                data = null;
            }
            if (listener == null) {
                return;
            }
            if (data != null) {
                listener.onLoadSuccess(data);
            } else {
                listener.onLoadFailure();
            }
        }, "ApiLocator").start();
    }
}
