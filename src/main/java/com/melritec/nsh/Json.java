/*
 * Turns JSON text into nested ordered maps, lists and leaf values, and turns Java values back into
 * JSON text through org.json's wrapping.
 */
package com.melritec.nsh;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Converts between JSON text and plain Java values: ordered maps, lists, strings,
 * numbers, booleans and null.
 */
final class Json {
    private Json() {}

    /**
     * Gives null for null input, for the JSON literal null and for malformed text, which is
     * logged. Only the first value is read, and nothing checks for text after it.
     */
    public static Object parse(String raw) {
        if (raw == null) return null;
        try {
            return plain(new JSONTokener(raw).nextValue());
        } catch (JSONException e) {
            Log.e("nsh", "invalid component JSON: " + e);
            return null;
        }
    }

    /**
     * JSONObject.NULL becomes Java null. The LinkedHashMap keeps the order that keys() yields.
     * Strings, booleans and numbers are returned unchanged.
     */
    private static Object plain(Object node) throws JSONException {
        if (node == JSONObject.NULL) return null;
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, plain(object.get(key)));
            }
            return result;
        }
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            List<Object> result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) result.add(plain(array.get(i)));
            return result;
        }
        return node;
    }

    /**
     * A null from JSONObject.wrap means the value could not be wrapped, and the result is the text
     * null. A bare String is quoted, so "a" gives "\"a\"", where toString would leave it raw.
     */
    public static String stringify(Object value) {
        Object json = JSONObject.wrap(value);
        if (json == null) return "null";
        if (json instanceof String) return JSONObject.quote((String) json);
        return json.toString();
    }
}
