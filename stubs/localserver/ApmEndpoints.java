package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.jpountz.lz4.LZ4Factory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Part of the local stand-in server: the APM (analytics) server. It hands out tokens for requests
 * whose MAX-SIGN is the SHA-256 of their body (what the signing stand-in gives), answers the remote
 * config it was given, and takes the reports: checks token and CRC, unpacks the LZ4 text and the
 * gzip attachment and keeps both. A flow limit, when set, refuses reports past it until its reset
 * time has passed.
 */
public class ApmEndpoints {

    private static final Map<LocalServer, ApmEndpoints> SERVERS = new WeakHashMap<>();
    private static final String OK = "1";
    private static final String TOKEN_EXPIRED = "MID00735006";

    /** Token lifetime in ms given to new tokens. */
    public volatile long tokenTtl = 2 * 60 * 60 * 1000L;
    /** Bytes (of unpacked report text) taken per flow window; -1 is no limit. */
    public volatile long flowLimit = -1;
    /** Length of a flow window in ms, also sent as flowResetTime. */
    public volatile long flowResetTime = 60 * 1000L;
    public final List<String> issuedTokens = new ArrayList<>();

    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> configFetched = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<String> attachments = new ArrayList<>();
    private volatile JsonObject config = new JsonObject();
    private volatile long configChangedAt;
    private long flowUsed;
    private long flowWindowStart;

    static void register(LocalServer server) {
        ApmEndpoints apm = new ApmEndpoints();
        synchronized (SERVERS) {
            SERVERS.put(server, apm);
        }
        server.on("/api/apm/token/getToken", apm::token)
                .on("/api/apm/log/config/remoteConfig", apm::remoteConfig)
                .on("/api/apm/log/data/reportData", apm::report);
    }

    /** The APM endpoints of a started server. */
    public static ApmEndpoints of(LocalServer server) {
        synchronized (SERVERS) {
            return SERVERS.get(server);
        }
    }

    /** Replaces the remote config (the "data" of the answer); clients asking afterwards get it. */
    public void setConfig(String json) {
        config = JsonParser.parseString(json).getAsJsonObject();
        configChangedAt = System.currentTimeMillis();
    }

    /** True once a client has fetched the config given last. */
    public boolean configServed() {
        return configFetched.values().stream().anyMatch(t -> t >= configChangedAt);
    }

    /** Makes every token given so far invalid, as their expiry would. */
    public void expireTokens() {
        tokens.clear();
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<String> attachments() {
        return new ArrayList<>(attachments);
    }

    private LocalServer.Response token(LocalServer.Request request) throws IOException {
        String body = request.bodyText();
        if (!sha256(body).equals(request.header("MAX-SIGN"))) {
            return answer("MID00735001", "sign error", null);
        }
        if (!JsonParser.parseString(body).getAsJsonObject().has("request")) {
            return answer("MID00735002", "request is required", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + tokenTtl);
        synchronized (this) {
            issuedTokens.add(token);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("expire", tokenTtl);
        return answer(OK, "success", data);
    }

    private LocalServer.Response remoteConfig(LocalServer.Request request) {
        String token = request.header("Authorization-Token");
        if (!valid(token)) {
            return answer(TOKEN_EXPIRED, "token expired", null);
        }
        configFetched.put(token, System.currentTimeMillis());
        return answer(OK, "success", config);
    }

    private LocalServer.Response report(LocalServer.Request request) throws IOException {
        String token = request.header("Authorization-Token");
        if (!valid(token)) {
            return answer(TOKEN_EXPIRED, "token expired", null);
        }
        Map<String, byte[]> parts = multipart(request);
        String text = new String(parts.getOrDefault("data", new byte[0]), StandardCharsets.UTF_8);
        if (!String.valueOf(text.hashCode()).equals(part(parts, "dataCrc"))) {
            return answer("MID00735010", "crc error", null);
        }
        int originalSize = Integer.parseInt(part(parts, "originalSize"));
        byte[] raw = LZ4Factory.safeInstance().fastDecompressor().decompress(Base64.getDecoder().decode(text), originalSize);
        JsonArray batch = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject data = new JsonObject();
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - flowWindowStart >= flowResetTime) {
                flowWindowStart = now;
                flowUsed = 0;
            }
            long remaining = flowLimit < 0 ? Long.MAX_VALUE : flowLimit - flowUsed - originalSize;
            data.addProperty("remainingFlow", remaining);
            data.addProperty("flowResetTime", flowResetTime);
            data.addProperty("tokenExpire", tokens.get(token));
            data.addProperty("autoReset", configChangedAt > configFetched.getOrDefault(token, 0L));
            if (remaining < 0) {
                return answer(OK, "flow overflow", data);
            }
            flowUsed += originalSize;
            for (JsonElement event : batch) {
                events.add(event.getAsJsonObject());
            }
            byte[] gz = parts.get("attachments");
            if (gz != null) {
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
                    attachments.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return answer(OK, "success", data);
    }

    private boolean valid(String token) {
        Long expiresAt = token == null ? null : tokens.get(token);
        return expiresAt != null && expiresAt > System.currentTimeMillis();
    }

    private static String part(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(LocalServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(request.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so binary parts come back unchanged.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            parts.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static LocalServer.Response answer(String code, String msg, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        if (data != null) {
            json.add("data", data);
        }
        return LocalServer.Response.json(json.toString());
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
