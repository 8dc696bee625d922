/*
 * Holds three shared Jackson mappers that differ only in property naming (default, lowerCamelCase,
 * snake_case), wrapped in static read and write helpers. A static block builds one module that
 * writes Timestamp and Date values as text in a single date-time pattern with a fixed offset, and
 * reads Timestamps back from that pattern or by Jackson's own rules. That module is registered on
 * every mapper, and every mapper ignores unknown properties. All WithoutException helpers but
 * toSnackJsonHashMapWithoutException print the stack trace and return null on failure. Several
 * helpers convert naming styles by writing with one mapper and reading with another.
 */
package com.milelio.shad.engine.mdrs.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class JacksonUtil {
    /**
     * The default mapper keeps Java property names as they are; like the other two, it gets the
     * shared module and ignores unknown JSON properties.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper();
    public static final ObjectMapper objectMapperToCamel = new ObjectMapper();
    public static final ObjectMapper objectMapperToSnack = new ObjectMapper();

    static {
        // In both directions, the snake mapper maps Java property userName to JSON key user_name,
        // while the camel mapper keeps it as userName.
        objectMapperToCamel.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
        objectMapperToSnack.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);

        // One SimpleDateFormat is shared by every mapper and thread; SimpleDateFormat is not
        // thread-safe, so parse and format calls here synchronize on it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleModule module = new SimpleModule();
        module.addDeserializer(Timestamp.class, new JsonDeserializer<Timestamp>() {
            @Override
            public Timestamp deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
                // The current time is the fallback, returned only when the parser reports no text.
                Date date = new Date();
                // Text in another form, or an epoch number, is read by Jackson's own Timestamp
                // reader, which fails on what it cannot read.
                if (jsonParser.getText() != null) {
                    try {
                        synchronized (simpleDateFormat) {
                            date = simpleDateFormat.parse(jsonParser.getText());
                        }
                    } catch (Exception ignored) {
                        // A new Jackson TimestampDeserializer is built on each failure and reads
                        // the same current token, since the failed parse consumed nothing from the
                        // parser.
                        return new DateDeserializers.TimestampDeserializer().deserialize(jsonParser, deserializationContext);
                    }
                }
                return new Timestamp(date.getTime());
            }
        });
        // The pattern holds whole seconds only, so a Timestamp written here and read back loses
        // its milliseconds.
        module.addSerializer(Timestamp.class, new JsonSerializer<Timestamp>() {
            @Override
            public void serialize(Timestamp timestamp, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
                String text;
                synchronized (simpleDateFormat) {
                    text = simpleDateFormat.format(timestamp);
                }
                jsonGenerator.writeString(text);
            }
        });
        // This is set after the two anonymous handlers are built, but they hold this same
        // instance, so every format and parse through it uses this fixed offset rather than the
        // JVM default zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // False turns off epoch-number output, so Dates are written as text in the shared pattern
        // and offset.
        module.addSerializer(Date.class, new DateSerializer(false, simpleDateFormat));
        // Dates are read by Jackson's standard reader, not by the shared pattern.
        module.addDeserializer(Date.class, new DateDeserializers.DateDeserializer());


        // All three mappers get the same module instance, so they share the date handling and its
        // single locked format.
        objectMapper.registerModule(module);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        objectMapperToSnack.registerModule(module);
        objectMapperToSnack.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        objectMapperToCamel.registerModule(module);
        objectMapperToCamel.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }


    /**
     * Returns null on a write failure after printing the stack trace, whereas toJson below
     * rethrows the failure as a RuntimeException.
     */
    public static String toJsonWithoutException(Object objectMap) {
        try {
            return objectMapper.writeValueAsString(objectMap);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object objectMap) {
        try {
            return objectMapper.writeValueAsString(objectMap);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static <T> T fromJson(String json, Class<T> tClass) throws IOException {
        return objectMapper.readValue(json, tClass);
    }

    public static <T> T fromJson(String json, TypeReference<T> tClass) throws IOException {
        return objectMapper.readValue(json, tClass);
    }

    /**
     * Building a List type of tClass makes each element a T; with a bare List.class the elements
     * would come back as maps.
     */
    public static <T> List<T> listFromJson(String json, Class<T> tClass) throws IOException {
        return objectMapper.readValue(json, objectMapper.getTypeFactory().constructCollectionType(List.class, tClass));
    }

    public static <T> List<T> listFromSnackJson(String json, Class<T> tClass) throws IOException {
        return objectMapperToSnack.readValue(json, objectMapperToSnack.getTypeFactory().constructCollectionType(List.class, tClass));
    }

    /**
     * Elements are collected into a Set, so entries that are equal by equals collapse into one.
     */
    public static <T> Set<T> setFromSnackJson(String json, Class<T> tClass) throws IOException {
        return objectMapperToSnack.readValue(json, objectMapperToSnack.getTypeFactory().constructCollectionType(Set.class, tClass));
    }

    public static <T> T fromJsonToCamel(String json, TypeReference<T> tClass) throws IOException {
        return objectMapperToCamel.readValue(json, tClass);
    }

    public static <T> T fromJsonToCamel(String json, Class<T> tClass) throws IOException {
        return objectMapperToCamel.readValue(json, tClass);
    }


    public static <T> T fromSnackJson(String json, TypeReference<T> tClass) throws IOException {
        return objectMapperToSnack.readValue(json, tClass);
    }

    public static <T> T fromSnackJson(String json, Class<T> tClass) throws IOException {
        return objectMapperToSnack.readValue(json, tClass);
    }

    public static <T> T fromSnackJsonWithoutException(String json, TypeReference<T> tClass) {
        try {
            return objectMapperToSnack.readValue(json, tClass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Catches only JsonProcessingException before returning null, while the TypeReference overload
     * above catches any IOException.
     */
    public static <T> T fromSnackJsonWithoutException(String json, Class<T> tClass) {
        try {
            return objectMapperToSnack.readValue(json, tClass);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toSnackJson(Object obj) throws IOException {
        return objectMapperToSnack.writeValueAsString(obj);
    }

    public static String toSnackJsonWithoutException(Object obj) {
        try {
            return objectMapperToSnack.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes with snake names, then reads with the default mapper, which keeps keys as written; a
     * bean with property userName yields key user_name, and nested beans become nested maps.
     */
    public static HashMap<String, Object> toSnackJsonHashMap(Object obj) throws IOException {
        String jsonStr = objectMapperToSnack.writeValueAsString(obj);
        return fromJson(jsonStr, new TypeReference<HashMap<String, Object>>() {
        });
    }

    /**
     * Unlike the other WithoutException helpers, a failure is rethrown unchecked instead of
     * returning null.
     */
    public static HashMap<String, Object> toSnackJsonHashMapWithoutException(Object obj) {
        try {
            return toSnackJsonHashMap(obj);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This uses the same round trip as toSnackJsonHashMap, but obj must serialize to a JSON array
     * of objects, or the read fails with an IOException.
     */
    public static ArrayList<HashMap<String, Object>> toSnackJsonListHashMap(Object obj) throws IOException {
        String jsonStr = objectMapperToSnack.writeValueAsString(obj);
        return fromJson(jsonStr, new TypeReference<ArrayList<HashMap<String, Object>>>() {
        });
    }


    public static <T> T fromJsonWithoutException(String json, TypeReference<T> tClass) {
        try {
            return objectMapper.readValue(json, tClass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJsonWithoutException(String json, Class<T> tClass) {
        try {
            return objectMapper.readValue(json, tClass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result matches toSnackJsonHashMap, with snake_case keys, but is typed as Map and is null
     * if the read fails.
     */
    public static Map<String, Object> beanToMap(Object obj) {
        return fromJsonWithoutException(toSnackJsonWithoutException(obj), new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * Writes obj with the default mapper, keeping its keys, then reads with the snake mapper, so a
     * map key user_name fills property userName; a write failure throws from toJson, while a read
     * failure returns null.
     */
    public static <T> T snackMapToBean(Object obj, Class<T> clazz) {

        return fromSnackJsonWithoutException(toJson(obj), clazz);
    }

    /**
     * Malformed text surfaces as an unchecked RuntimeException wrapping the IOException.
     */
    public static JsonNode toJsonNode(String source) {
        try {
            return objectMapper.readTree(source);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Writes a Date as its epoch-millisecond number; it is not added to the shared module, so it
     * takes effect only where attached to a property or mapper.
     */
    public static class DateToLongSerializer extends JsonSerializer<Date> {

        @Override
        public void serialize(Date date, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
            jsonGenerator.writeNumber(date.getTime());
        }
    }

}
