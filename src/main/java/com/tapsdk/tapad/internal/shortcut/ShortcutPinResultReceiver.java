package com.tapsdk.tapad.internal.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The system sends the pin request's result intent only once the shortcut is pinned, so its arrival
 * is the success.
 */
public final class ShortcutPinResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String token = data == null ? null : data.getLastPathSegment();
        ShortcutRegistry.complete(token, new ShortcutResult(intent == null ? null : intent.getStringExtra(ShortcutPinner.EXTRA_SHORTCUT_ID),
                ShortcutStatus.SUCCESS, PinSource.STANDARD_RESULT, true, null));
    }
}
