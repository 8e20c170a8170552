/*
 * Forwards instant game queries, launches, stops and cache deletion to a controller set through
 * init and kept in a static field. With no controller, the boolean calls return false and the void
 * calls return without doing anything.
 */
package com.taptap.instantgame.capability.dependency.controller;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class InstantGameControllerProxy implements IInstantGameController {
    private static IInstantGameController controller = null;

    private InstantGameControllerProxy() {}

    public static final InstantGameControllerProxy INSTANCE = new InstantGameControllerProxy();

    public final void init(IInstantGameController controller) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        InstantGameControllerProxy.controller = controller;
    }

    @Override
    public boolean isInstantGameRunning() {
        return controller != null && controller.isInstantGameRunning();
    }

    @Override
    public String getHostCommitId() {
        // Returns an empty string whether or not a controller is set, because this call is never
        // forwarded.
        return "";
    }

    @Override
    public boolean startInstantGame(Context context, String appId, Bundle bundle) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        return controller != null && controller.startInstantGame(context, appId, bundle);
    }

    @Override
    public void stopInstantGame(Context ctx, String appId) {
        // A null ctx is reported under the parameter name context, not ctx.
        Intrinsics.checkNotNullParameter(ctx, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        if (controller != null) {
            controller.stopInstantGame(ctx, appId);
        }
    }

    @Override
    public void stopAllInstantGame() {
        if (controller != null) {
            controller.stopAllInstantGame();
        }
    }

    /**
     * Unlike the start and stop calls, neither argument is null-checked before forwarding.
     */
    @Override
    public void deleteMiniAppCache(Context ctx, String appId) {
        if (controller != null) {
            controller.deleteMiniAppCache(ctx, appId);
        }
    }
}
