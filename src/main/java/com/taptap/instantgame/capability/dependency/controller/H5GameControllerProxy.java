/*
 * Forwards H5 game start, stop and cache deletion to a controller installed through init and held
 * in a static field shared by every caller. Until init runs, startH5Game returns false and the
 * other calls do nothing. Calling init again replaces the earlier controller.
 */
package com.taptap.instantgame.capability.dependency.controller;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class H5GameControllerProxy implements IH5GameController {
    private static IH5GameController controller;

    private H5GameControllerProxy() {}

    public static final H5GameControllerProxy INSTANCE = new H5GameControllerProxy();

    public final void init(IH5GameController controller) {
        // Throws on a null controller, so init can never reset the proxy to its uninitialized
        // state.
        Intrinsics.checkNotNullParameter(controller, "controller");
        H5GameControllerProxy.controller = controller;
    }

    @Override
    public boolean startH5Game(Context context, String appId, Bundle bundle) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        if (controller != null) {
            return controller.startH5Game(context, appId, bundle);
        }
        return false;
    }

    @Override
    public void stopH5Game(Context context, String appId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        if (controller != null) {
            controller.stopH5Game(context, appId);
        }
    }

    /**
     * Only userIdMd5 is checked for null here; ctx and appId go to the controller unchecked.
     */
    @Override
    public void deleteH5AppCache(Context ctx, String appId, String userIdMd5) {
        Intrinsics.checkNotNullParameter(userIdMd5, "userIdMd5");
        if (controller != null) {
            controller.deleteH5AppCache(ctx, appId, userIdMd5);
        }
    }
}
