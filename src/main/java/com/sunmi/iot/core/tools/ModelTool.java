/*
 * Wraps Gson to turn JSON text or Gson trees into typed objects, lists, maps, arrays and primitive
 * values, and to serialize objects back to JSON. Most methods create a new Gson per call, navigate
 * to a child by key, then convert it. Almost every failure is caught and becomes null, an empty or
 * partial list, or the caller's default, instead of an exception. The key-based create overloads
 * build on dataobj or on create(JsonObject, key, Class). createHashMapList builds on
 * createList(JsonObject, key, Class). No fields exist, so nothing is shared between calls.
 */
package com.sunmi.iot.core.tools;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sunmi.iot.core.tools.log.SMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelTool {

    /**
     * 将整个json字符串解析为对象
     */
    public static <T> T create(String content, Class<T> clz) {
        // Null or empty content returns null before Gson is used. Malformed JSON or a type
        // mismatch is swallowed by the catch, so a null result can mean either absent or invalid
        // input.
        if (TextUtils.isEmpty(content)) return null;
        try {
            Gson gson = new Gson();
            return gson.fromJson(content, clz);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 将整个json字符串解析为对象
     */
    public static <T> T create(String content, TypeToken<T> typeToken) {
        // Uses the TypeToken's full Type, which keeps generic arguments such as List<Foo> that a
        // Class object cannot carry.
        if (TextUtils.isEmpty(content)) return null;
        try {
            Gson gson = new Gson();
            return gson.fromJson(content, typeToken.getType());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * @param object 父节点json对象
     * @param key    创建json对象的key
     * @param clz
     */
    public static <T> List<T> createList(JsonObject object, String key, Class<T> clz) {
        // The list is returned from the finally block, so an exception mid-loop is discarded and
        // the elements converted so far are kept. If element 3 of 5 fails, the caller silently
        // gets 2 items. A missing key gives an empty list, as does a key holding a non-array,
        // because getAsJsonArray throws inside the try.
        List<T> ts = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray array = object.getAsJsonArray(key);
            if (array == null)
                return ts;
            for (int i = 0; i < array.size(); i++) {
                ts.add(gson.fromJson(array.get(i), clz));
            }
        } catch (Throwable e) {
        } finally {
            return ts;
        }

    }

    /**
     * @param object    父节点json对象
     * @param key       创建json对象的key
     * @param typeToken
     */
    public static <T> List<T> createList(JsonObject object, String key, TypeToken<T> typeToken) {
        // Follows the same partial-result rules as the Class overload above.
        List<T> ts = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray array = object.getAsJsonArray(key);
            if (array == null)
                return ts;
            for (int i = 0; i < array.size(); i++) {
                ts.add(gson.fromJson(array.get(i), typeToken.getType()));
            }
        } catch (Throwable e) {
        } finally {
            return ts;
        }
    }

    /**
     * @param content json数组字符串
     * @param clz
     * 创建，不解析data节点下的json
     */
    public static <T> List<T> createList(String content, Class<T> clz) {
        // content must have a JSON array at its root. Null content, a non-array root or a parse
        // error all end in an empty list through the finally return.
        List<T> ts = new ArrayList<>();
        try {
            Gson gson = new GsonBuilder().create();
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(content).getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                ts.add(gson.fromJson(array.get(i), clz));
            }
        } catch (Throwable e) {
        } finally {
            return ts;
        }
    }

    /**
     * @param content   json数组字符串
     * @param typeToken
     * 创建，不解析data节点下的json
     */
    public static <T> List<T> createList(String content, TypeToken<T> typeToken) {
        List<T> ts = new ArrayList<>();
        try {
            Gson gson = new GsonBuilder().create();
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(content).getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                ts.add(gson.fromJson(array.get(i), typeToken.getType()));
            }
        } catch (Throwable e) {
        } finally {
            return ts;
        }

    }

    /**
     * @param response  父节点json对象
     * @param key       创建json对象的key
     * @param clz
     */
    public static <T> List<T> createList(JsonElement response, String key, Class<T> clz) {
        // Like the JsonObject overload, but response must first be an object. A JSON array or
        // primitive throws inside the try and yields an empty list.
        List<T> ts = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray array = response.getAsJsonObject().getAsJsonArray(key);
            if (array == null)
                return ts;
            for (int i = 0; i < array.size(); i++) {
                ts.add(gson.fromJson(array.get(i), clz));
            }
        } catch (Throwable e) {
        } finally {
            return ts;
        }
    }

    /**
     * @param response  父节点json对象
     * @param key       创建json对象的key
     * @param typeToken
     */
    public static <T> List<T> createList(JsonElement response, String key,
                                         TypeToken<T> typeToken) {
        List<T> ts = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray array = response.getAsJsonObject().getAsJsonArray(key);
            if (array == null)
                return ts;
            for (int i = 0; i < array.size(); i++) {
                ts.add(gson.fromJson(array.get(i), typeToken.getType()));
            }
        } catch (Throwable e) {
        } finally {
            return ts;
        }
    }

    /**
     * @param response json对象
     * @param clz
     * 创建，不解析data节点下的json
     */
    public static <T> T create(JsonElement response, Class<T> clz) {
        // Any conversion error is turned into null. A null response also gives null, since Gson
        // returns null for a null tree.
        try {
            Gson gson = new Gson();
            return gson.fromJson(response, clz);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * @param response  json对象
     * @param typeToken
     * 创建，不解析data节点下的json
     */
    public static <T> T create(JsonElement response, TypeToken<T> typeToken) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(response, typeToken.getType());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 解析key节点下的json
     */
    public static <T> T create(String content, String key, Class<T> clz) {
        // dataobj returns null when content fails to parse, when key is absent, or when key holds
        // a non-object. Gson then maps the null tree to null, so every one of these cases ends as
        // null.
        try {
            JsonObject jsonObject = dataobj(content, key);
            Gson gson = new Gson();
            return gson.fromJson(jsonObject, clz);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 解析key节点下的json
     */
    public static <T> T create(String content, String key, TypeToken<T> typeToken) {
        try {
            JsonObject jsonObject = dataobj(content, key);
            Gson gson = new Gson();
            return gson.fromJson(jsonObject, typeToken.getType());
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 解析key节点下的json
     */
    public static <T> T create(JsonElement response, String key, Class<T> clz) {
        // Same lookup as the String overload, but starting from an already parsed tree, so parsing
        // cannot fail here.
        try {
            JsonObject jsonObject = dataobj(response, key);
            Gson gson = new Gson();
            return gson.fromJson(jsonObject, clz);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 解析key节点下的json
     */
    public static <T> T create(JsonElement response, String key, TypeToken<T> typeToken) {
        try {
            JsonObject jsonObject = dataobj(response, key);
            Gson gson = new Gson();
            return gson.fromJson(jsonObject, typeToken.getType());
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * A missing key gives null rather than an empty array. An element such as a nested object or
     * JSON null makes getAsString throw, and then the whole result is null, not a partly filled
     * array.
     */
    public static String[] getStringArray(JsonObject response, String key) {
        try {
            JsonArray array = response.getAsJsonArray(key);
            if (array == null)
                return null;
            String[] strings = new String[array.size()];
            for (int i = 0, i_len = strings.length; i < i_len; i++) {
                strings[i] = array.get(i).getAsString();
            }
            return strings;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Unlike getStringArray there is no null check on the array. A missing key makes array.size()
     * throw, and the catch turns that into null as well.
     */
    public static int[] getIntArray(JsonObject response, String key) {
        try {
            JsonArray array = response.getAsJsonArray(key);
            int[] ints = new int[array.size()];
            for (int i = 0, i_len = ints.length; i < i_len; i++) {
                ints[i] = array.get(i).getAsInt();
            }
            return ints;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A null response, a non-object response, a missing key or a non-primitive value all return
     * null. Numbers and booleans come back as their text, so 12 becomes "12".
     */
    public static String getString(JsonElement response, String key) {
        try {
            JsonElement element = response.getAsJsonObject().get(key);
            if (element == null)
                return null;
            return element.getAsString();
        } catch (Throwable e) {
            return null;
        }
    }


    /**
     * The default covers both a missing key and a conversion failure, so a value that is present
     * but unreadable also yields defaultValue.
     */
    public static String getString(JsonElement response, String key, String defaultValue) {
        try {
            JsonElement element = response.getAsJsonObject().get(key);
            if (element == null)
                return defaultValue;
            return element.getAsString();
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static String getString(JsonObject response, String key) {
        try {
            JsonElement element = response.get(key);
            if (element == null)
                return null;
            return element.getAsString();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Delegates with 0 as the default, so a missing key and a stored 0 cannot be told apart.
     */
    public static int getInt(JsonObject response, String key) {
        return getInt(response, key, 0);
    }

    /**
     * Returns 0 for a null or non-object response, a missing key, or a value getAsInt cannot read.
     * A numeric string such as "5" is parsed and gives 5.
     */
    public static int getInt(JsonElement response, String key) {
        try {
            JsonElement element = response.getAsJsonObject().get(key);
            if (element == null)
                return 0;
            return element.getAsInt();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static int getInt(JsonObject response, String key, int defaultValue) {
        try {
            JsonElement element = response.get(key);
            if (element == null)
                return defaultValue;
            return element.getAsInt();
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static float getFloat(JsonObject response, String key) {
        return getFloat(response, key, 0f);
    }

    /**
     * A value that cannot be read as a float returns defaultValue, just like a missing key.
     */
    public static float getFloat(JsonObject response, String key, float defaultValue) {
        try {
            JsonElement element = response.get(key);
            if (element == null)
                return defaultValue;
            return element.getAsFloat();
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static long getLong(JsonObject response, String key) {
        try {
            JsonElement element = response.get(key);
            if (element == null)
                return 0L;
            return element.getAsLong();
        } catch (Throwable e) {
            return 0L;
        }
    }

    public static long getLong(JsonObject response, String key, long def) {
        try {
            JsonElement element = response.get(key);
            if (element == null)
                return def;
            return element.getAsLong();
        } catch (Throwable e) {
            return def;
        }
    }

    public static boolean getBoolean(JsonObject response, String key) {
        return getBoolean(response, key, false);
    }

    /**
     * A string value is parsed with Boolean.parseBoolean, so "yes" or "1" gives false rather than
     * the default. Only a missing key or a value that makes getAsBoolean throw returns
     * defaultValue.
     */
    public static boolean getBoolean(JsonObject response, String key, boolean defaultValue) {
        try {
            JsonElement element = response.get(key);
            if (element == null)
                return defaultValue;
            return element.getAsBoolean();
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * A missing key returns null before any Gson is created. A key holding a non-object, such as
     * an array, makes getAsJsonObject throw and also returns null.
     */
    public static <T> T create(JsonObject response, String key, Class<T> clz) {
        try {
            JsonElement obj = response.get(key);
            if (obj == null)
                return null;
            Gson gson = new Gson();
            return gson.fromJson(obj.getAsJsonObject(), clz);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Among the create overloads, only this one logs the failure, through SMLog, before falling
     * through to null.
     */
    public static <T> T create(JsonObject response, String key, TypeToken<T> typeToken) {
        try {
            JsonElement obj = response.get(key);
            if (obj == null)
                return null;
            Gson gson = new Gson();
            return gson.fromJson(obj.getAsJsonObject(), typeToken.getType());
        } catch (Throwable e) {
            SMLog.e(Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * If obj serializes to something other than a JSON object (a string, number, list or null),
     * getAsJsonObject throws and the result is null.
     */
    public static JsonObject toJsonObject(Object obj) {
        try {
            return new Gson().toJsonTree(obj).getAsJsonObject();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Not wrapped in try/catch, so serialization errors reach the caller. A null argument produces
     * the text "null".
     */
    public static String toJson(Object o) {
        return new Gson().toJson(o);
    }

    /**
     * 获取根节点的json对象
     */
    public static JsonObject dataobj(String content) {
        // Catches Exception rather than Throwable, unlike the create methods. A root that is not
        // an object, such as an array, returns null.
        try {
            JsonParser parser = new JsonParser();
            return parser.parse(content).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取key节点下的json对象
     */
    public static JsonObject dataobj(String content, String key) {
        // A missing key yields null without any exception. A key holding a non-object throws
        // inside the try, and the stack trace is printed before null is returned.
        try {
            JsonParser parser = new JsonParser();
            return parser.parse(content).getAsJsonObject().getAsJsonObject(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static JsonObject dataobj(JsonElement response, String key) {
        try {
            return response.getAsJsonObject().getAsJsonObject(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JsonObject dataobj(JsonObject response, String key) {
        try {
            return response.getAsJsonObject(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Returns null both for a missing key and for a value that is not an array, so callers cannot
     * tell the two apart.
     */
    public static JsonArray dataArray(JsonObject data, String key) {
        try {
            return data.getAsJsonArray(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static <T> HashMap<String, T> createHashMap(JsonObject response, String key,
                                                       Class<T> clz) {
        // Each child of response[key] is converted through create(JsonObject, String, Class). A
        // child that is not an object is stored as null under its key rather than skipped: for
        // {"a":{},"b":3}, "b" maps to null. A missing response[key] makes the chained call throw,
        // leaving the map empty.
        HashMap<String, T> hashMap = new HashMap<String, T>();
        try {
            JsonObject obj = response.get(key).getAsJsonObject();
            Set<String> set = obj.keySet();
            for (String k : set) {
                T tmp = ModelTool.create(obj, k, clz);
                hashMap.put(k, tmp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public static <T> HashMap<String, List<T>> createHashMapList(JsonObject response, String key,
                                                                 Class<T> clz) {
        // Each child becomes a list through createList. A child that is not an array maps to an
        // empty list, and a failing element truncates that child's list. A map entry is added for
        // every key, even when its list is empty.
        HashMap<String, List<T>> hashMap = new HashMap<String, List<T>>();
        try {
            JsonObject obj = response.get(key).getAsJsonObject();
            Set<String> set = obj.keySet();
            for (String k : set) {
                List<T> tmp = ModelTool.createList(obj, k, clz);
                hashMap.put(k, tmp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Parses the whole string directly as a map, with no key lookup. On failure it returns null
     * rather than an empty map.
     */
    public static <T> Map<String, T> createHashMap(String response, TypeToken<Map<String, T>> typeToken) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(response, typeToken.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the JsonObject overload, a missing key is not checked here. array.size() throws
     * instead, and the catch returns the same null.
     */
    public static String[] getStringArray(JsonElement response, String key) {
        try {
            JsonArray array = response.getAsJsonObject().getAsJsonArray(key);
            String[] strings = new String[array.size()];
            for (int i = 0, i_len = strings.length; i < i_len; i++) {
                strings[i] = array.get(i).getAsString();
            }
            return strings;
        } catch (Throwable e) {
            return null;
        }
    }
}
