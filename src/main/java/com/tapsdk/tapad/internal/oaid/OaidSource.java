package com.tapsdk.tapad.internal.oaid;

import android.content.Context;

import unnamed.SourceCallback;

/** One place the OAID can come from: a fetch that reports once, and the value it last found. */
public interface OaidSource {
    void fetch(Context context, SourceCallback callback);

    String getOaid();
}
