package com.tapsdk.tapad.internal.runtime.plugin;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * What the core said about one renderer view before and after it is built: its type and
 * configuration, and the text, image and style properties set on it since.
 */
public final class ViewState {
    public final int viewType;
    public final JSONObject config;
    public String text;
    public String imageUrl;
    public final LinkedHashMap<String, String> styles = new LinkedHashMap<>();
    /** Showing the view raises it and its ancestors above their siblings. */
    public boolean bringToFront;
    /** A video is attached into this view. */
    public boolean videoHost;

    public ViewState(int viewType, JSONObject config) {
        this.viewType = viewType;
        this.config = config;
    }
}
