/*
 * Each request is registered in ShortcutRegistry under a fresh random token before any check, so
 * every outcome goes through ShortcutRegistry.complete, including the immediate ones. Complete
 * removes the request, unregisters it and calls the callback. The result broadcast, the timeout
 * task and a refusal race for that one removal, and only the first is delivered.
 */
package com.tapsdk.tapad.internal.shortcut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tapsdk.tapad.internal.runtime.RuntimeCallback;

import java.util.UUID;

/**
 * Asks the launcher to pin a shortcut and reports the outcome once: the system's result broadcast,
 * an immediate refusal, or the timeout. A shortcut already pinned is reported as such without asking.
 */
public final class ShortcutPinner {

    public static final String ACTION_STANDARD_RESULT = "com.tapsdk.tapad.internal.shortcut.action.STANDARD_RESULT";
    /**
     * Carries the shortcut id back to ShortcutPinResultReceiver, which puts it into the SUCCESS
     * result.
     */
    static final String EXTRA_SHORTCUT_ID = "shortcut_id";

    private ShortcutPinner() {
    }

    public static boolean isSupported(Context context) {
        return ShortcutPinHelper.isPinShortcutSupported(context);
    }

    public static boolean isPinned(Context context, String shortcutId) {
        return ShortcutPinHelper.hasPinnedShortcut(context, shortcutId);
    }

    /**
     * The callback may run before this returns (already pinned, unsupported, refused); the token
     * withdraws a request still waiting.
     */
    public static ShortcutPinToken requestPin(Context context, ShortcutData data, RuntimeCallback callback,
            ShortcutTimeout timeout) {
        // Falls back to the given context only when it has no application context.
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        String token = UUID.randomUUID().toString();
        ShortcutPinRequest request = new ShortcutPinRequest(appContext, token, callback);
        ShortcutPinToken pinToken = new ShortcutPinToken(token, null);
        // This must come before the checks below: complete answers only tokens it can remove from
        // the map, so otherwise the early outcomes would reach no callback.
        ShortcutRegistry.requests.put(token, request);
        if (isPinned(appContext, data.shortcutId)) {
            ShortcutRegistry.complete(token, new ShortcutResult(data.shortcutId, ShortcutStatus.ALREADY_PINNED,
                    PinSource.PINNED_SHORTCUTS_QUERY, true, null));
            return pinToken;
        }
        if (!isSupported(appContext)) {
            ShortcutRegistry.complete(token, new ShortcutResult(data.shortcutId, ShortcutStatus.UNSUPPORTED,
                    PinSource.REQUEST, true, "Pinned shortcuts are not supported."));
            return pinToken;
        }
        ShortcutPinRequest.registerReceiver(request, token);
        // A null timeout or 0 posts no task, and the request then waits for the broadcast alone.
        // The builder's default is 45000 ms.
        if (timeout != null && timeout.timeoutMs > 0L) {
            request.timeoutTask = new ShortcutPinTimeoutTask(token, data.shortcutId);
            ShortcutRegistry.handler.postDelayed(request.timeoutTask, timeout.timeoutMs);
        }
        // The result intent names this request in its data, which the receiver's filter matches.
        Intent result = new Intent(ACTION_STANDARD_RESULT)
                .setPackage(appContext.getPackageName())
                .setData(Uri.parse("tapad-shortcut-pin://result/" + token))
                .putExtra(EXTRA_SHORTCUT_ID, data.shortcutId);
        // The data URI differs for each token, so each pending intent is distinct. The token's
        // hash serves only as the request code.
        PendingIntent pending = PendingIntent.getBroadcast(appContext, token.hashCode(), result,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String refused = null;
        try {
            // A false return and a thrown exception both end as FAILED. An exception without a
            // message is named by its class, for example "SecurityException".
            if (!ShortcutPinHelper.requestPinShortcut(appContext, data, pending.getIntentSender())) {
                refused = "Shortcut pin request was not accepted.";
            }
        } catch (Exception e) {
            refused = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        }
        // An accepted request stays pending here; the broadcast or the timeout answers it later.
        if (refused != null) {
            ShortcutRegistry.complete(token, new ShortcutResult(data.shortcutId, ShortcutStatus.FAILED,
                    PinSource.REQUEST, false, refused));
        }
        return pinToken;
    }
}
