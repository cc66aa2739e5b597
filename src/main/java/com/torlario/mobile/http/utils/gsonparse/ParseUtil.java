/*
 * Process-wide singleton around one Gson instance that converts JSON text to objects and objects
 * back to JSON.
 */
package com.torlario.mobile.http.utils.gsonparse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Json与对象互转，格式错误时返回null
 */
public class ParseUtil {

    private static final ParseUtil parser = new ParseUtil();
    private final Gson gson = new Gson();

    public static ParseUtil getParserFactory() {
        return parser;
    }

    /**
     * Malformed JSON yields null, the same result Gson gives for null or empty input, so callers
     * cannot tell these cases apart.
     */
    public Object getObject(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Delegates to the Type overload, so the same null-on-error rule applies.
     */
    public Object getObject(String json, Class<?> cls) {
        return getObject(json, (Type) cls);
    }

    public String getString(Object object) {
        return gson.toJson(object);
    }
}
