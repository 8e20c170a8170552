package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.WebPageDialog;

/**
 * Opens a page the core asks to show inside the app ({"url": ...}) in the in-app web page dialog,
 * restricted; mode 1 shows it as a sheet. Only an activity can show it.
 */
public final class InternalWebViewLauncher {
    private InternalWebViewLauncher() {
    }

    public static boolean open(Context context, String json, int mode, int instanceId, int surfaceId) {
        if (!(context instanceof Activity)) {
            return false;
        }
        String url;
        try {
            url = new JSONObject(json == null ? "{}" : json).optString("url", "");
        } catch (Throwable e) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            WebPageDialog.show((Activity) context, uri, mode == 1, null, true, null);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
