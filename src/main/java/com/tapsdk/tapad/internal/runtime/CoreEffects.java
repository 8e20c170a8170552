package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import org.json.JSONObject;

/**
 * Applies the host-side effects the core asks for with its results and platform-effects
 * callbacks. The host knows one: a new privacy collection, which narrows what the SDK gathers.
 */
public final class CoreEffects implements CoreCallbackReceiver {
    public static final CoreEffects INSTANCE = new CoreEffects();

    private CoreEffects() {
    }

    public static void apply(Context context, JSONObject effects) {
        if (effects == null) {
            return;
        }
        JSONObject privacy = effects.optJSONObject("privacy_collection");
        if (privacy != null) {
            RuntimeState.updatePrivacy(privacy, true);
        }
    }

    /** "onCoreMediationPlatformEffects": the envelope's effects, when it is the shared core's. */
    @Override
    public void deliver(String name, String data) {
        try {
            JSONObject root = new JSONObject(data == null ? "" : data);
            if (root.optInt("schema_version", 0) == 1 && "shared_rust".equals(root.optString("owner"))) {
                apply(null, root.optJSONObject("effects"));
            }
        } catch (Throwable unreadable) {
            // An unreadable envelope carries no effect.
        }
    }
}
