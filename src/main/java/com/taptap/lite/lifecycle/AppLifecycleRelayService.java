/*
 * A bound Android service that gives every client the same AppLifecycleRelayStub, built with this
 * service, and holds a map from binders to death recipients.
 */
package com.taptap.lite.lifecycle;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

import unnamed.AppLifecycleRelayStub;

public final class AppLifecycleRelayService extends Service {
    public final HashMap<IBinder, IBinder.DeathRecipient> pendingStates = new HashMap<IBinder, IBinder.DeathRecipient>();
    public final AppLifecycleRelayStub binder = new AppLifecycleRelayStub(this);

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind for later clients.
        return true;
    }
}
