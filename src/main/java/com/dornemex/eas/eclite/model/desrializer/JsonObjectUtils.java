/*
 * Null-safe key check for a Gson JsonObject: a null object or key returns false instead of
 * throwing.
 */
package com.dornemex.eas.eclite.model.desrializer;

import com.google.gson.JsonObject;

public class JsonObjectUtils {

    /** key 存在且值不是 JSON null */
    public static boolean isValueNotNull(JsonObject obj, String key) {
        return obj != null && key != null && obj.has(key) && !obj.get(key).isJsonNull();
    }
}
