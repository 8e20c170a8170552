/*
 * Exposes a TapMiniAppDatabaseStub as this service's binder. onCreate builds the stub with the
 * service as its argument, and onBind hands that same instance to every client. If onBind were
 * reached before onCreate, the unset stub would throw instead of returning null.
 */
package com.taptap.game.launcher.database.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.TapMiniAppDatabaseStub;
import kotlin.jvm.internal.Intrinsics;

public final class TapMiniAppDatabaseService extends Service {
    public TapMiniAppDatabaseStub stub;

    @Override
    public final IBinder onBind(Intent intent) {
        TapMiniAppDatabaseStub stub = this.stub;
        if (stub == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stub");
            throw null;
        }
        return stub;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        stub = new TapMiniAppDatabaseStub(this);
    }
}
