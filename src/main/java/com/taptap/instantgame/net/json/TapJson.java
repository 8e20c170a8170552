/*
 * Keeps one shared Gson instance, reachable through the field or getJson, for JSON conversion.
 */
package com.taptap.instantgame.net.json;

import com.google.gson.Gson;

public final class TapJson {
    public static final TapJson INSTANCE = new TapJson();
    public static final Gson json = new Gson();

    private TapJson() {
    }


    public static Gson getJson() {
        return json;
    }

}
