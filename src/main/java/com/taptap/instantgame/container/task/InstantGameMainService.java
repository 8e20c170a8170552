/*
 * Bound service that, on construction, installs a BridgeAdapter over itself as the process
 * manager's listener and creates the InstantGameServerStub that onBind hands back.
 */
package com.taptap.instantgame.container.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.BridgeAdapter;
import unnamed.InstantGameProcessManager;
import unnamed.InstantGameServerStub;

public final class InstantGameMainService extends Service {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    public final InstantGameServerStub binder;
    public final ConcurrentHashMap pendingRequests = new ConcurrentHashMap();

    public InstantGameMainService() {
        // This is set before the stub exists, so the listener is in place before any client can
        // bind. A later instance overwrites it.
        InstantGameProcessManager.listener = new BridgeAdapter(this, 26);
        binder = new InstantGameServerStub(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The same stub is returned whatever intent binds.
        return binder;
    }
}
