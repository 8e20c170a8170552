/*
 * A Gson TypeToken that captures the HashMap<String, String> generic type for parsing JSON into
 * that map.
 */
package com.taptap.game.launcher.database;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class StringMapType extends TypeToken<HashMap<String, String>> {
    public StringMapType() {
    }
}
