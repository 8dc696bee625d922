/*
 * Registers seven paths on the given server: the package path zips the package folder, and every
 * other handler parses the request body as JSON and wraps its data in a {code "1", success true,
 * data} object through result. Their state lives in static maps shared by every server in the JVM:
 * worker ids come from one counter per finger, and saved rows are kept under "storeName/table" and
 * stamped from a single global version counter, so versions rise across all stores and tables
 * together. The package folder, its config files and the jobs file are read from disk again on
 * each request.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the local stand-in server: the model platform of the offline engine and its data gateway.
 * <ul>
 * <li>/model/migrate/extremityRegistry: a worker id per device finger, in the order devices register.</li>
 * <li>/model/migrate/queryLatestDeployInfo: the build code of the model package in the folder named by the
 * system property "max.shad.package" (default stubs/localserver/shad-package) and the URL of its zip.</li>
 * <li>/model/migrate/package: that folder zipped.</li>
 * <li>/model/data/sync/saveUpwardData and /queryDownwardData: a row store per store and table; saved rows get the next
 * version and are answered by id (deletions as "id#__DELETE__"); a query answers the rows of each asked table
 * with a version above its base version, the values of its column filter and, for a downward data range of N > 0
 * days, an update_time within the last N days, up to the limit.</li>
 * <li>/model/data/sync/queryModelApiRouteData (edge): a route per service of that package's migrateConfig.json,
 * /v3/eco/model/{tenant}/{project}/{service}/{env}, as the offline engine's local HTTP API serves it.</li>
 * <li>/api/job/edge/queryJobData (edge): the job group and jobs of the project asked for, from the JSON file named by
 * the system property "max.edge.jobs" (default stubs/localserver/edge-jobs.json), keyed by project code.</li>
 * </ul>
 */
final class ShadEndpoints {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    private static final Map<String, Integer> WORKER_IDS = new ConcurrentHashMap<>();
    private static final AtomicLong VERSION = new AtomicLong();
    private static final Map<String, Map<String, JsonObject>> TABLES = new ConcurrentHashMap<>();
    private static final long DAY = 24 * 3600 * 1000L;

    private ShadEndpoints() {
    }

    static void register(LocalServer server) {
        server.on("/model/migrate/extremityRegistry", ShadEndpoints::registry)
                .on("/model/migrate/queryLatestDeployInfo", request -> deployInfo(server, request))
                .on("/model/migrate/package", request -> new LocalServer.Response(200, "application/zip", zip(packageDir())))
                .on("/model/data/sync/saveUpwardData", ShadEndpoints::saveUpward)
                .on("/model/data/sync/queryDownwardData", ShadEndpoints::queryDownward)
                .on("/model/data/sync/queryModelApiRouteData", ShadEndpoints::routes)
                .on("/api/job/edge/queryJobData", ShadEndpoints::jobs);
    }

    private static LocalServer.Response registry(LocalServer.Request request) {
        String finger = body(request).getAsJsonObject("request").get("extremityFinger").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("workerId", WORKER_IDS.computeIfAbsent(finger, f -> WORKERS.incrementAndGet()));
        data.addProperty("extremityIdentifier", 1);
        return result(data);
    }

    private static LocalServer.Response deployInfo(LocalServer server, LocalServer.Request request) throws IOException {
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(packageDir().resolve("WEB-INF/modelConfig.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject req = body(request).getAsJsonObject("request");
        JsonObject data = new JsonObject();
        data.addProperty("buildCode", config.getAsJsonObject("context").get("buildCode").getAsString());
        data.addProperty("deployPackage", server.url() + "/model/migrate/package?file="
                + req.get("tenantCode").getAsString() + "_" + req.get("storeName").getAsString() + ".zip");
        return result(data);
    }

    private static LocalServer.Response saveUpward(LocalServer.Request request) {
        JsonObject req = body(request).getAsJsonObject("request");
        JsonObject dataMap = req.getAsJsonObject("dataMap");
        JsonObject saved = new JsonObject();
        for (Map.Entry<String, JsonElement> table : dataMap.entrySet()) {
            JsonArray ids = new JsonArray();
            for (JsonElement element : table.getValue().getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                String id = row.get("id").getAsString();
                boolean deleted = row.has("__DELETE__") && row.get("__DELETE__").getAsBoolean();
                row.addProperty("mds_history_version", VERSION.incrementAndGet());
                TABLES.computeIfAbsent(req.get("storeName").getAsString() + "/" + table.getKey(), t -> new ConcurrentHashMap<>()).put(id, row);
                ids.add(deleted ? id + "#__DELETE__" : id);
            }
            saved.add(table.getKey(), ids);
        }
        return result(saved);
    }

    private static LocalServer.Response queryDownward(LocalServer.Request request) {
        JsonObject req = body(request).getAsJsonObject("request");
        int limit = req.get("limit").getAsInt();
        JsonObject rows = new JsonObject();
        for (Map.Entry<String, JsonElement> table : req.getAsJsonObject("tableQueryCondition").entrySet()) {
            JsonObject condition = table.getValue().getAsJsonObject();
            JsonElement base = condition.get("baseVersion");
            long baseVersion = base == null || base.isJsonNull() ? 0 : base.getAsLong();
            JsonElement filter = condition.get("columnFilter");
            int days = condition.has("downwardDataRange") ? condition.get("downwardDataRange").getAsInt() : -1;
            long since = System.currentTimeMillis() - days * DAY;
            List<JsonObject> newer = TABLES.getOrDefault(req.get("storeName").getAsString() + "/" + table.getKey(), new ConcurrentHashMap<>()).values().stream()
                    .filter(row -> row.get("mds_history_version").getAsLong() > baseVersion)
                    .filter(row -> filter == null || filter.isJsonNull() || filter.getAsJsonObject().entrySet().stream()
                            .allMatch(column -> column.getValue().equals(row.get(column.getKey()))))
                    .filter(row -> days <= 0 || !row.has("update_time") || row.get("update_time").getAsLong() >= since)
                    .sorted((a, b) -> Long.compare(a.get("mds_history_version").getAsLong(), b.get("mds_history_version").getAsLong()))
                    .limit(limit).collect(Collectors.toList());
            JsonArray array = new JsonArray();
            newer.forEach(array::add);
            rows.add(table.getKey(), array);
        }
        return result(rows);
    }

    private static LocalServer.Response routes(LocalServer.Request request) throws IOException {
        JsonObject req = body(request).getAsJsonObject("request");
        JsonArray routes = new JsonArray();
        for (JsonElement service : JsonParser.parseString(read(packageDir().resolve("WEB-INF/migrateConfig.json"))).getAsJsonObject()
                .getAsJsonArray("bizServices")) {
            String name = service.getAsJsonObject().get("name").getAsString();
            JsonObject route = new JsonObject();
            route.addProperty("code", name);
            route.addProperty("uri", "/v3/eco/model/" + req.get("tenantCode").getAsString() + "/" + req.get("projectName").getAsString()
                    + "/" + name + "/" + req.get("env").getAsString());
            routes.add(route);
        }
        return result(routes);
    }

    private static LocalServer.Response jobs(LocalServer.Request request) throws IOException {
        JsonObject projects = JsonParser.parseString(read(Paths.get(System.getProperty("max.edge.jobs", "stubs/localserver/edge-jobs.json"))))
                .getAsJsonObject();
        return result(projects.get(body(request).get("projectCode").getAsString()));
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static Path packageDir() {
        return Paths.get(System.getProperty("max.shad.package", "stubs/localserver/shad-package"));
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toCollection(ArrayList::new));
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static JsonObject body(LocalServer.Request request) {
        return JsonParser.parseString(request.bodyText()).getAsJsonObject();
    }

    private static LocalServer.Response result(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", "1");
        result.addProperty("success", true);
        result.add("data", data);
        return LocalServer.Response.json(result.toString());
    }
}
