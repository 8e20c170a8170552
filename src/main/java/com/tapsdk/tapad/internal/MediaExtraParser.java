/*
 * Converts an ad's "media_extra_info" JSON into plain Java collections for callers such as
 * FeedAdItem. The public parse method walks the top-level keys, and convert recurses through
 * nested values.
 */
package com.tapsdk.tapad.internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** Reads an ad's "media_extra_info" object into the map its getMediaExtraInfo hands out. */
public final class MediaExtraParser {
    private MediaExtraParser() {
    }

    /** Nested objects and arrays become maps and lists; a missing object gives an empty map. */
    public static HashMap<String, Object> parse(JSONObject adJson) {
        // A null ad or a missing or non-object field gives a new empty map rather than null.
        JSONObject extra = adJson == null ? null : adJson.optJSONObject("media_extra_info");
        HashMap<String, Object> map = new HashMap<>();
        if (extra == null) {
            return map;
        }
        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, convert(extra.opt(key)));
        }
        return map;
    }

    /**
     * Objects become HashMaps and arrays become ArrayLists at any depth, e.g. {"a":[1,{"b":null}]}
     * becomes a → [1, {b → null}].
     */
    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
