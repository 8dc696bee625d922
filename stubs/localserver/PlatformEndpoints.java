package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the local stand-in server: the platform's host services.
 * <ul>
 * <li>/getTime: the server time in ms (reachability probe of the platform and of an on-site box).</li>
 * <li>/app/dynamic/config: the gateway domains, {primary, dr}, from the JSON file named by the system
 * property "max.platform.dynamic", or given by {@link #setDynamicConfig}; by default this server itself,
 * enabled.</li>
 * <li>/app/queryFrontAppConfig: the box config of the store asked for ({workingMode, gateway, mqtt}),
 * keyed by isvStoreId or maxStoreId in the JSON file named by "max.platform.stores", or given by
 * {@link #setStore}; a store it does not know works in the cloud.</li>
 * </ul>
 * Every request is kept, so a caller can see what reached it.
 */
public class PlatformEndpoints {

    private static final Map<LocalServer, PlatformEndpoints> SERVERS = new WeakHashMap<>();

    private final LocalServer server;
    private final Map<String, JsonObject> stores = new ConcurrentHashMap<>();
    private final List<LocalServer.Request> requests = new ArrayList<>();
    private volatile JsonElement dynamicConfig;

    private PlatformEndpoints(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        PlatformEndpoints platform = new PlatformEndpoints(server);
        synchronized (SERVERS) {
            SERVERS.put(server, platform);
        }
        platform.load();
        server.on("/getTime", r -> platform.envelope(r, new JsonPrimitive(System.currentTimeMillis())))
                .on("/app/dynamic/config", r -> platform.envelope(r, platform.dynamicConfig()))
                .on("/app/queryFrontAppConfig", platform::queryFrontAppConfig);
    }

    public static PlatformEndpoints of(LocalServer server) {
        synchronized (SERVERS) {
            return SERVERS.get(server);
        }
    }

    /** Replaces the dynamic domain config ({primary, dr}) given to later queries. */
    public void setDynamicConfig(String json) {
        dynamicConfig = JsonParser.parseString(json);
    }

    /** Sets the box config given to a store. */
    public void setStore(String storeId, String json) {
        stores.put(storeId, JsonParser.parseString(json).getAsJsonObject());
    }

    public synchronized List<LocalServer.Request> requests(String path) {
        List<LocalServer.Request> list = new ArrayList<>();
        for (LocalServer.Request request : requests) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void load() {
        try {
            String dynamic = System.getProperty("max.platform.dynamic");
            if (dynamic != null) {
                dynamicConfig = JsonParser.parseString(read(dynamic));
            }
            String file = System.getProperty("max.platform.stores");
            if (file != null) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(read(file)).getAsJsonObject().entrySet()) {
                    stores.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement dynamicConfig() {
        if (dynamicConfig != null) {
            return dynamicConfig;
        }
        JsonObject primary = new JsonObject();
        primary.addProperty("gwDomain", server.url());
        primary.addProperty("enabled", true);
        JsonObject config = new JsonObject();
        config.add("primary", primary);
        return config;
    }

    private LocalServer.Response queryFrontAppConfig(LocalServer.Request request) {
        JsonObject query = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        JsonObject config = null;
        for (String key : new String[]{"isvStoreId", "maxStoreId"}) {
            if (config == null && query.has(key) && !query.get(key).isJsonNull()) {
                config = stores.get(query.get(key).getAsString());
            }
        }
        if (config == null) {
            config = new JsonObject();
            config.addProperty("workingMode", "cloud");
            config.add("gateway", new JsonObject());
        }
        return envelope(request, config);
    }

    private LocalServer.Response envelope(LocalServer.Request request, JsonElement data) {
        synchronized (this) {
            requests.add(request);
        }
        JsonObject body = new JsonObject();
        body.addProperty("requestId", UUID.randomUUID().toString());
        body.addProperty("success", true);
        body.addProperty("code", "0");
        body.add("data", data);
        return LocalServer.Response.json(body.toString());
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }
}
