package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidUtils;

import unnamed.SourceCallback;

/** The OAID a vendor's id provider serves as content (column "value"); none where no provider is. */
public final class ContentOaidSource implements OaidSource {
    private static final Uri PROVIDER = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    public volatile String cachedOaid = "";

    @Override
    public void fetch(Context context, SourceCallback callback) {
        String oaid = "";
        try (Cursor cursor = context.getContentResolver().query(PROVIDER, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("value");
                oaid = column < 0 ? "" : OaidUtils.normalize(cursor.getString(column));
            }
        } catch (RuntimeException unavailable) {
            oaid = "";
        }
        cachedOaid = oaid;
        callback.onResult(oaid);
    }

    @Override
    public String getOaid() {
        return cachedOaid;
    }
}
