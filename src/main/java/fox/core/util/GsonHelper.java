package fox.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson 工具
 */
public class GsonHelper {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * This instance also writes null fields, e.g. {"a":null} instead of {}.
     */
    private static final Gson GSON_NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public static <T> T toJsonObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @param serializeNulls 为 true 时保留值为 null 的字段
     */
    public static String toJsonString(Object object, boolean serializeNulls) {
        return serializeNulls ? GSON_NULLS.toJson(object) : GSON.toJson(object);
    }
}
