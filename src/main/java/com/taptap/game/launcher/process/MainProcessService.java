/*
 * Hosts the main-process side of the game-process link. onCreate builds a MainProcessStub and
 * points OfflineDownloadManager's static listener at the stub's callback hub, so offline download
 * events reach that hub. onBind returns the same stub to every client and throws if it is called
 * before onCreate.
 */
package com.taptap.game.launcher.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.CameraManagerBase;
import unnamed.MainProcessStub;
import unnamed.OfflineDownloadManager;
import kotlin.jvm.internal.Intrinsics;

public final class MainProcessService extends Service {
    public MainProcessStub stub;

    @Override
    public final IBinder onBind(Intent intent) {
        MainProcessStub stub = this.stub;
        if (stub == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stub");
            throw null;
        }
        return stub;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        stub = new MainProcessStub();
        CameraManagerBase callbackHub = stub.callbackHub;
        // A static field, so this service's hub replaces any listener set earlier in the process.
        OfflineDownloadManager.listener = callbackHub;
    }
}
