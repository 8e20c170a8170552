/*
 * Converts a Gson JsonArray into a typed List through one shared Gson instance.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class JsonUtilsKt {
    private static final Gson sharedGson = new Gson();

    public static final <T> List<T> jsonArrayToList(JsonArray jsonArray, Class<T> clazz) {
        // Building List<clazz> at runtime makes Gson create clazz elements instead of generic
        // maps.
        Type parameterized = TypeToken.getParameterized(List.class, clazz).getType();
        List<T> list = (List<T>) sharedGson.fromJson(jsonArray, TypeToken.get(parameterized));
        // A null result from Gson becomes an empty list.
        return list == null ? CollectionsKt.emptyList() : list;
    }

}
