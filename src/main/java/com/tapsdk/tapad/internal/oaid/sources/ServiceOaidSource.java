package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidUtils;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.OaidConnection;

import unnamed.SourceCallback;

/**
 * The Google Play services advertising id, read from its id service (transaction 1 of
 * IAdvertisingIdService). Without Play services the bind fails and the source reports no id.
 */
public final class ServiceOaidSource implements OaidSource {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public volatile String cachedOaid = "";

    @Override
    public void fetch(Context context, final SourceCallback callback) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        OaidConnection.connect(context, intent, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                cachedOaid = OaidUtils.normalize(result);
                callback.onResult(cachedOaid);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                callback.onResult("");
            }
        }, binder -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        });
    }

    @Override
    public String getOaid() {
        return cachedOaid;
    }

    /** Who issued the id this source holds: Google once it has one. */
    public String getManufacturer() {
        return cachedOaid.isEmpty() ? "" : "google";
    }
}
