package com.android.thinkive.framework.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** JSON to beans (Gson). */
public class JsonParseUtil {

    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> List<T> paseJsonToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        List<Object> raw = GSON.fromJson(json, new TypeToken<List<Object>>() { }.getType());
        if (raw != null) {
            for (Object o : raw) {
                list.add(GSON.fromJson(GSON.toJson(o), clazz));
            }
        }
        return list;
    }
}
