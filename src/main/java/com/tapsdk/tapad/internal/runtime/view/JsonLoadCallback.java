/*
 * Passes one key's executor outcome to JsonCache.deliver: the loaded string on success, or null on
 * error, so the waiting callbacks are released either way.
 */
package com.tapsdk.tapad.internal.runtime.view;

import com.tapsdk.tapad.internal.utils.ResultCallback;

public final class JsonLoadCallback implements ResultCallback {
    public final JsonCache owner;
    public final String key;

    public JsonLoadCallback(JsonCache owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onSuccess(Object result) {
        JsonCache.deliver(owner, key, (String) result);
    }

    @Override
    public final void onError(Exception exception) {
        JsonCache.deliver(owner, key, null);
    }
}
