/*
 * Singleton around one shared Gson instance that converts between objects, JSON strings and
 * JsonObject trees.
 */
package com.zaldetia.sdkbridge.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.internal.Streams;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;
import java.io.StringWriter;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeJsonUtil {

    public static final BridgeJsonUtil INSTANCE = new BridgeJsonUtil();

    private static final Gson gson = new Gson();

    private BridgeJsonUtil() {
    }

    public final <T> T fromJson(String json, Class<T> clz) {
        Intrinsics.checkNotNullParameter(clz, "clz");
        // Null or empty input gives null without calling Gson.
        if (json == null || json.length() == 0) {
            return null;
        }
        return (T) gson.fromJson(json, clz);
    }

    public final String toJson(Object obj) {
        if (obj == null) {
            return null;
        }

        // Serializes with the runtime class, so the fields of the actual subclass are written.
        Class<?> objClass = obj.getClass();
        return toJson(obj, objClass);
    }

    public final JsonObject toJsonObject(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        // obj must be non-null here; the null-to-empty-object path exists only in the two-argument
        // overload.
        return toJsonObject(obj, obj.getClass());
    }

    public final String toJson(Object obj, Class<?> clz) {
        Intrinsics.checkNotNullParameter(clz, "clz");
        if (obj == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            // Writes through Gson's own JsonWriter into the StringWriter; an IOException is
            // rethrown unchecked as JsonIOException.
            gson.toJson(obj, clz, gson.newJsonWriter(Streams.writerForAppendable(writer)));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        return writer.toString();
    }

    public final JsonObject toJsonObject(Object obj, Class<?> clz) {
        Intrinsics.checkNotNullParameter(clz, "clz");
        if (obj == null) {
            return new JsonObject();
        }
        try {
            // JsonTreeWriter builds the element tree directly instead of text.
            JsonTreeWriter writer = new JsonTreeWriter();
            gson.toJson(obj, clz, writer);
            JsonElement jsonElement = writer.get();
            Intrinsics.checkNotNullExpressionValue(jsonElement, "toJsonTree(...)");
            return jsonElement.getAsJsonObject();
        } catch (Throwable th) {
            return new JsonObject();
        }
    }
}
