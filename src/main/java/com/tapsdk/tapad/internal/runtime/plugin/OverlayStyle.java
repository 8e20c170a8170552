package com.tapsdk.tapad.internal.runtime.plugin;

import android.text.TextUtils;
import android.view.Gravity;

import org.json.JSONObject;

/**
 * How an overlay's window sits: size in dp (or -1 match parent, -2 wrap content; unset leaves
 * the caller's), gravity, vertical offset in dp, dim behind it and whether back cancels it.
 */
public final class OverlayStyle {
    public static final int UNSET = Integer.MIN_VALUE;

    public int width = UNSET;
    public int height = UNSET;
    public int offsetY = UNSET;
    public int gravity = Gravity.CENTER;
    public float dimAmount = 0.5f;
    public boolean cancelable;

    /** A missing or unreadable configuration gives the defaults. */
    public static OverlayStyle parse(String configJson) {
        OverlayStyle style = new OverlayStyle();
        if (TextUtils.isEmpty(configJson)) {
            return style;
        }
        try {
            JSONObject json = new JSONObject(configJson);
            if (json.has("width")) style.width = json.getInt("width");
            if (json.has("height")) style.height = json.getInt("height");
            if (json.has("offsetY")) style.offsetY = json.getInt("offsetY");
            style.dimAmount = (float) json.optDouble("dimAmount", style.dimAmount);
            style.cancelable = json.optBoolean("cancelable", false);
            switch (json.optString("gravity", "center")) {
                case "top":
                    style.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case "bottom":
                    style.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    style.gravity = Gravity.CENTER;
            }
        } catch (Throwable ignored) {
        }
        return style;
    }
}
