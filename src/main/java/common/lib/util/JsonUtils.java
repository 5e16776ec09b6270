package common.lib.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the server's JSON with Gson.
 */
public class JsonUtils {

    /**
     * Gson holds no per-call state, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Returns a list that the caller may change; text that holds no array gives an empty list.
     */
    public static <T> List<T> parseList(String json, Class<T[]> clazz) {
        List<T> list = new ArrayList<T>();
        try {
            T[] items = GSON.fromJson(json, clazz);
            // Gson returns null for null or empty text, which gives an empty list.
            if (items != null) {
                list.addAll(Arrays.asList(items));
            }
        } catch (JsonParseException e) {
            Logger.error("JsonUtils", "not a list: " + json);
        }
        return list;
    }

    /**
     * Returns null for text that is not such an object.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        try {
            // Null or empty text also gives null.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            Logger.error("JsonUtils", "not an object: " + json);
            return null;
        }
    }
}
