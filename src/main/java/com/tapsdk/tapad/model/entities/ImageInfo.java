package com.tapsdk.tapad.model.entities;

import org.json.JSONObject;

/**
 * One image of an ad's material, as the ad's data lists it.
 */
public final class ImageInfo {
    public final String imageUrl;
    public final int width;
    public final int height;

    public ImageInfo(JSONObject json) {
        this.imageUrl = json.optString("image_url", json.optString("url", ""));
        this.width = json.optInt("width", 0);
        this.height = json.optInt("height", 0);
    }
}
