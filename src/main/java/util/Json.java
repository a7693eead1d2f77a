/*
 * Gson helpers shared by the app: one Gson, fromJson takes the class first.
 */
package util;

import com.google.gson.Gson;

public final class Json {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    public static <T> T fromJson(Class<T> type, String json) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
