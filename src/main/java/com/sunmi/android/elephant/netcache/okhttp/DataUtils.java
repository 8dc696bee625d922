/*
 * Helpers that turn request and response data into the strings and maps the network cache uses for
 * keys, lookups and store decisions. sortByDictionary and generate2Map build a stable header
 * string for storage. findMatchValue and namesAndValuesFindData search nested maps and alternating
 * name/value lists, which is how response headers are read after a Gson round-trip. generateBody
 * pulls httpData.body out of the request JSON to use as the cache key part. matchValues checks a
 * response body against JsonPath templates, and deleteRelations drops the cache entries a strategy
 * links to a method.
 */
package com.sunmi.android.elephant.netcache.okhttp;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jayway.jsonpath.JsonPath;
import com.sunmi.android.elephant.netcache.CacheDBHelper;
import com.sunmi.android.elephant.netcache.model.CacheTemplateModel;
import com.sunmi.android.elephant.netcache.strategy.CacheStrategyStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUtils {

    /**
     * 将map中的kv键值对按Key的排序排序处理并拼接成字符串
     */
    public static String sortByDictionary(Map<String, Object> bulkParams) {
        // A null map gives an empty string. Entries with empty keys are skipped. Pairs are joined
        // with no separator, so {b=2, a=1} becomes "a=1b=2".
        if (bulkParams == null) {
            return "";
        }
        //Use list to store the map into it
        List<Map.Entry<String, Object>> entryList = new ArrayList<>(bulkParams.entrySet());
        //Let's use custom comparator
        Collections.sort(entryList, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                // Keys are compared with String.compareTo, so every key must be non-null for the
                // sort to complete.
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> values : entryList) {
            if (!StringUtils.isEmpty(values.getKey())) {
                sb.append(values.getKey()).append("=").append(values.getValue());
            }
        }
        return sb.toString();
    }

    public static HashMap<String, Object> generate2Map(String bulkStr) {
        // Only the exact empty string short-cuts to an empty map. A parse failure is printed and
        // gives null, so callers must null-check, as generateBody does.
        if ("".equals(bulkStr)) {
            return new HashMap<>();
        }
        try {
            // Gson reads untyped JSON numbers as Double, so a value 200 comes back as 200.0 in the
            // map.
            return GsonUtils.fromJson(bulkStr, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HashMap<String, Object> generate2Map(Map<String, String> bulkParams) {
        // A null input gives an empty map, not null, so sortByDictionary always gets a map from
        // this overload.
        HashMap<String, Object> hashMap = new HashMap<>();
        if(bulkParams == null)
            return hashMap;

        try {
            for (String key : bulkParams.keySet()) {
                hashMap.put(key, bulkParams.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    /**
     * 从参数里面查找某个字段
     */
    public static String findMatchValue(Map<String, Object> param, String str) {
        // A direct key at this level wins before any nesting is searched. The search is
        // depth-first, and the first hit in the map's iteration order is returned.
        if(param.containsKey(str)) {
            return param.get(str).toString();
        }
        for (Map.Entry<String, Object> entry: param.entrySet()) {
            if (entry.getValue() instanceof Map) {
                String result = findMatchValue((Map<String, Object>) entry.getValue(), str);
                if (result != null) {
                    if (result instanceof String) {
                        return result;
                    } else if ((Object) result instanceof Integer) {
                        return String.valueOf(result);
                    } else if ((Object) result instanceof Float) {
                        return String.valueOf(result);
                    } else if ((Object) result instanceof Double) {
                        return String.valueOf(result);
                    } else if ((Object) result instanceof Boolean) {
                        return String.valueOf(result);
                    } else {
                        return result.toString();
                    }
                }
            } else if (entry.getValue() instanceof List) {
                // Lists are searched as alternating names and values. This is how header data
                // serialized by Gson is reached.
                String result = namesAndValuesFindData(null, (List<Object>) entry.getValue(), str);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 从String或List的参数里面查找某个字段
     */
    public static String namesAndValuesFindData(String data, List array, String str) {
        // A non-null data string takes precedence and is parsed as a JSON array. The array
        // argument is used only when data is null.
        if (data != null) {
            array = GsonUtils.fromJson(data, ArrayList.class);
        } else if (array == null) {
            return null;
        }
        // A "namesAndValues" marker means the next element is itself a JSON array string, which is
        // parsed and searched again. That element must be a String, or the cast fails.
        if (array.contains("namesAndValues")) {
            int index = array.indexOf("namesAndValues");
            if (array.size() > index + 1) {
                return namesAndValuesFindData((String) array.get(index + 1), null, str);
            }
            return null;
        }
        // The value is the element right after the first exact, case-sensitive match of the name.
        // For example, ["a","1","b","2"] searched for "b" gives "2". A name in last position gives
        // null.
        if (array.contains(str)) {
            int index = array.indexOf(str);
            if (array.size() > index + 1) {
                return (String) array.get(index + 1);
            }
        }
        return null;
    }

    /**
     * 从json类型的Body中获取值
     */
    public static String generateBody(String json) {
        HashMap<String, Object> final_ = generate2Map(json);
        // The input is expected to look like {"httpData":{"body":...}}. The body is re-serialized,
        // so {"id":1} becomes {"id":1.0}. A map without "body", a null body, or a missing httpData
        // gives "". An httpData that is not a map is serialized whole.
        if (final_ != null && final_.containsKey("httpData")) {
            Object object = final_.get("httpData");
            Map<String, Object> map;
            if (object instanceof Map) {
                map = (Map<String, Object>) object;
                if (map.containsKey("body")) {
                    Object bodyStr = map.get("body");

                    return bodyStr != null ? GsonUtils.toJson(bodyStr) : "";
                }
            } else {
                return GsonUtils.toJson(object);
            }
        }
        return "";
    }

    public static void deleteRelations(String methodName) {
        if(StringUtils.isEmpty(methodName)) {
            return;
        }

        // The cache keys the strategy store links to this method are removed through removeByCache
        // and then delete.
        List<String> strings = CacheStrategyStore.matchDeleteCache(methodName);
        CacheDBHelper.getInstance().removeByCache(strings);
        CacheDBHelper.getInstance().delete(strings);
    }

    /**
     * Every template must match; an empty list returns true. Each key is a JsonPath expression,
     * and a missing path throws out of this method. A list result is judged only by its first
     * element, and an empty list fails. Non-strings are compared by String.valueOf, so 200 must
     * equal "200".
     */
    public static  boolean matchValues(String data, List<CacheTemplateModel> matchList) {
        for(CacheTemplateModel match : matchList) {
            Object dataObject = JsonPath.read(data, match.getKey());

            if (dataObject instanceof List) {
                List list = (List) dataObject;
                if(list.size() >0) {
                    if(list.get(0) instanceof String) {
                        if(!list.get(0).equals(match.getValue())) {
                            return false;
                        }
                    } else {
                        if (!String.valueOf(list.get(0)).equals(match.getValue())) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else if (dataObject instanceof String) {
                if(!dataObject.equals(match.getValue())) {
                    return false;
                }
            } else if(!String.valueOf(dataObject).equals(match.getValue())) {
                return false;
            }
        }

        return true;
    }
}
