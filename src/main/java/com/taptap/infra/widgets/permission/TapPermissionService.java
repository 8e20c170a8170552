/*
 * Bound service whose onBind returns the same PermissionServiceStub on every bind, built once with
 * this service.
 */
package com.taptap.infra.widgets.permission;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PermissionServiceStub;
import kotlin.jvm.internal.Intrinsics;

public final class TapPermissionService extends Service {
    public final PermissionServiceStub binder = new PermissionServiceStub(this);

    @Override
    public final IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return this.binder;
    }
}
