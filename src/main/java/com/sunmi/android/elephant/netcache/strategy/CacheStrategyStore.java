/*
 * Loads the cache strategies from the bundled asset "dist/manifest/max-cache.json" into a static
 * map keyed by service id, which the interceptor reads for each request and response. init parses
 * the asset on a pooled thread, and hotReload clears the map and parses a supplied reader on the
 * calling thread. For each strategy, the effect headers and effect bodies are turned into key maps
 * and flattened by DataUtils.sortByDictionary into strings stored on the mode, and those strings
 * become part of every cache lookup key. matchDeleteCache answers which other strategies list a
 * given service among their invalid APIs.
 */
package com.sunmi.android.elephant.netcache.strategy;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sunmi.android.elephant.netcache.model.CacheStrategyModel;
import com.sunmi.android.elephant.netcache.model.CacheTemplateModel;
import com.sunmi.android.elephant.netcache.model.ProjectModel;
import com.sunmi.android.elephant.netcache.okhttp.DataUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * max-cache.json中的数据与缓存策略相关联
 */
public class CacheStrategyStore {

    /**
     * A later strategy with the same service id replaces an earlier one.
     */
    private static final HashMap<String, CacheStrategyModel> CACHE_MODEL_MAP = new HashMap<>();

    public static void init() {
        ThreadUtils.getCachedPool().execute(() -> {
            // try-with-resources closes the asset stream; a failure to open it is only printed and
            // leaves the map empty.
            try (InputStreamReader isr = new InputStreamReader(Utils.getApp().getApplicationContext().getAssets().open("dist/manifest/max-cache.json"))) {
                handlerInit(isr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static void handlerInit(InputStreamReader isr) {
        try (BufferedReader reader = new BufferedReader(isr)) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every occurrence of the text is renamed, values included, before Gson parses it;
                // lines are joined with no separator.
                if (line.contains("request-cache")) {
                    line = line.replace("request-cache", "requestCache");
                }
                stringBuilder.append(line);
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Every JSON value bound to a String goes through ProjectDeserializer, so a number or
            // boolean becomes its text; an object or array throws and aborts the whole parse.
            gsonBuilder.registerTypeAdapter(String.class, new ProjectDeserializer());
            Gson gson = gsonBuilder.create();
            ProjectModel projectModel = gson.fromJson(stringBuilder.toString(), ProjectModel.class);

            // Gson returns null for empty input, and the exception that follows is caught, leaving
            // the map as it was (empty after hotReload).
            for (CacheStrategyModel model : projectModel.getRequestCache()) {
                if (model.getMode() != null && model.getMode().getEffectHeaders() != null && model.getMode().getEffectHeaders().size() > 0) {
                    Map<String, Object> params = new HashMap<>();
                    for (CacheTemplateModel headerTemplate : model.getMode().getEffectHeaders()) {
                        params.put(headerTemplate.getKey(), headerTemplate.getValue());
                    }
                    // The templates pass through a map first, so a repeated key keeps its last
                    // value; for example {a,1} then {a,2} gives {a:2}.
                    String headerStr = DataUtils.sortByDictionary(params);
                    model.getMode().setHeaderStr(headerStr);
                }
                if (model.getMode() != null && model.getMode().getEffectBodies() != null && model.getMode().getEffectBodies().size() > 0) {
                    Map<String, Object> params = new HashMap<>();
                    for (CacheTemplateModel bodyTemplate : model.getMode().getEffectBodies()) {
                        params.put(bodyTemplate.getKey(), bodyTemplate.getValue());
                    }
                    String bodyStr = DataUtils.sortByDictionary(params);
                    model.getMode().setBodyStr(bodyStr);
                }
                // Every parsed strategy is registered, including one without a mode.
                CACHE_MODEL_MAP.put(model.getServiceId(), model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Between the clear and the parse, query returns null for every id; clearing the task names
     * lets polls be posted again, while failure counters stay.
     */
    public static void hotReload(InputStreamReader isr) {
        CacheStrategyStore.CACHE_MODEL_MAP.clear();
        handlerInit(isr);
        CycleThread.clearTaskList();
    }

    /**
     * Returns null for an unknown id, which the interceptor treats as "not cached".
     */
    public static CacheStrategyModel query(String serviceId) {
        if (!CACHE_MODEL_MAP.containsKey(serviceId))
            return null;
        else
            return CACHE_MODEL_MAP.get(serviceId);
    }

    /**
     * @param serviceId clear operationId
     * @return ids of the caches that list serviceId among their invalid apis
     */
    public static List<String> matchDeleteCache(String serviceId) {
        // Example: strategy B lists invalidApis ["A"]; calling with "A" gives ["B"], and A's own
        // entry is skipped. Empty ids never match, and each strategy is added at most once.
        List<String> delList = new ArrayList<>();
        for (String cacheId : CACHE_MODEL_MAP.keySet()) {
            if (cacheId.equals(serviceId)) continue;
            // A strategy with no mode or no invalidApis list is never matched.
            if (CACHE_MODEL_MAP.get(cacheId).getMode() == null || CACHE_MODEL_MAP.get(cacheId).getMode().getInvalidApis() == null) continue;
            for (String id : CACHE_MODEL_MAP.get(cacheId).getMode().getInvalidApis()) {
                if (!StringUtils.isEmpty(id)) {
                    if (id.equals(serviceId)) {
                        delList.add(cacheId);
                        break;
                    }
                }

            }
        }
        return delList;
    }

    /**
     * Reads any JSON primitive as its string form.
     */
    static class ProjectDeserializer implements JsonDeserializer<String> {
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json.getAsJsonPrimitive().getAsString();
        }
    }
}
