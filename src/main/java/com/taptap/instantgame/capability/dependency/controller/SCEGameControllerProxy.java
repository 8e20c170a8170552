/*
 * Forwards SCE and DradaBex game operations to a controller set through init and kept in a static
 * field shared across callers. Plain calls are skipped when no controller is set, and startSCEGame
 * returns false. The two callback methods still answer without a controller: the size query gets
 * an empty map, and launch-parameter deletion gets false with a message.
 */
package com.taptap.instantgame.capability.dependency.controller;

import kotlin.Unit;
import kotlin.ResultKt;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import unnamed.CommonUtils;
import unnamed.ContainerLog;
import unnamed.ResultWrapper;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SCEGameControllerProxy implements ISCEGameController {

    private static final String TAG = "SCEGameControllerProxy";
    private static ISCEGameController controller = null;

    private SCEGameControllerProxy() {}

    public static final SCEGameControllerProxy INSTANCE = new SCEGameControllerProxy();

    public final void init(ISCEGameController controller) {
        Intrinsics.checkNotNullParameter(controller, "controller");
        SCEGameControllerProxy.controller = controller;
    }

    @Override
    public boolean startSCEGame(Context context, String appId, Bundle bundle) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        if (controller != null) {
            return controller.startSCEGame(context, appId, bundle);
        }
        return false;
    }

    @Override
    public void stopSCEGame(Context ctx, String appId, Boolean isPaa) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        Intrinsics.checkNotNullParameter(appId, "appId");
        if (controller != null) {
            controller.stopSCEGame(ctx, appId, isPaa);
        }
    }

    @Override
    public void deleteSCEAppCache(Context ctx, String appId) {
        if (controller != null) {
            controller.deleteSCEAppCache(ctx, appId);
        }
    }

    /**
     * This overload has no callback, so with no controller the request is dropped silently; the
     * overload below reports that case instead.
     */
    @Override
    public void deleteSCEOrDradaBexAppCacheByLaunchParams(Context ctx, String sceLaunchParams) {
        if (controller != null) {
            controller.deleteSCEOrDradaBexAppCacheByLaunchParams(ctx, sceLaunchParams);
        }
    }

    @Override
    public void deleteDradaBexAppCache(Context ctx, String appId) {
        if (controller != null) {
            controller.deleteDradaBexAppCache(ctx, appId);
        }
    }

    @Override
    public void getInstalledDradaBexGameSizes(Context ctx, List<String> appIds, Function1<Object, Unit> callback) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        Intrinsics.checkNotNullParameter(appIds, "gameIds");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The empty map is the fallback answer both when no controller is set and when the call
        // fails.
        Map defaultValue = MapsKt.emptyMap();
        if (controller == null) {
            callback.invoke(defaultValue);
            return;
        }
        // On success result is Unit; a throwable from the controller is wrapped by
        // ResultKt.createFailure instead of reaching the caller.
        Object result;
        try {
            controller.getInstalledDradaBexGameSizes(ctx, appIds, callback);
            result = Unit.INSTANCE;
        } catch (Throwable ex) {
            result = ResultKt.createFailure(ex);
        }
        Throwable exception = ResultWrapper.exceptionOrNull(result);
        // Only the failure case is handled; on success the proxy does not invoke the callback
        // itself, having handed it to the controller.
        if (exception != null) {
            // The failure message is logged at ContainerLog.ERROR under this class's tag, then the
            // callback gets the empty map, so the caller still receives an answer.
            CommonUtils.logError("getInstalledDradaBexGameSizes failed: ",
                    exception.getMessage(),
                    ContainerLog.ERROR,
                    TAG);
            callback.invoke(defaultValue);
        }
    }

    @Override
    public void deleteSCEOrDradaBexAppCacheByLaunchParams(
            Context ctx,
            String sceLaunchParams,
            Function2<? super Boolean, ? super String, Unit> callback
    ) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Callers get false plus this message when init has not run, instead of waiting on a
        // callback that never comes.
        if (controller == null) {
            callback.invoke(Boolean.FALSE, "SCE controller is not initialized");
        } else {
            controller.deleteSCEOrDradaBexAppCacheByLaunchParams(ctx, sceLaunchParams, callback);
        }
    }
}
