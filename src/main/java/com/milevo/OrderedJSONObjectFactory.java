package com.milevo;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Makes JSONObjects that keep their keys in insertion order, so that the JSON lists properties in
 * the order of the header's columns.
 */
public class OrderedJSONObjectFactory {
    private static final Field MAP_FIELD;

    static {
        try {
            // org.json keeps the keys in a HashMap held by this field.
            MAP_FIELD = JSONObject.class.getDeclaredField("map");
            MAP_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private OrderedJSONObjectFactory() {}

    public static JSONObject newJSONObject() {
        JSONObject object = new JSONObject();
        try {
            MAP_FIELD.set(object, new LinkedHashMap<String, Object>());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return object;
    }
}
