/*
 * A launch mode that starts an instant game from a local file path. When handleLaunchGame has a
 * non-empty path, it initialises the shared mini-app permission manager with the application
 * context and that path. It then always records a load tracked as coming from LOCAL. The coroutine
 * scope is chosen at construction, and the defaults constructor falls back to a main scope.
 */
package com.taptap.game.launcher.mode;

import android.content.Context;
import android.content.Intent;

import com.taptap.game.launcher.GameEngineLauncherSDK;
import com.taptap.instantgame.capability.dependency.IMiniAppPermissionManager;
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource;

import unnamed.AppLog;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.LaunchArgs;
import unnamed.LaunchGameHandler;
import unnamed.MiniAppLaunchHelper;
import unnamed.AppContextHolder2;
import unnamed.ThemisSdkUtils;
import kotlin.Unit;
import unnamed.ApiMarker;
import unnamed.InstantGameTestLaunchModeCompanion;
import kotlin.jvm.internal.Intrinsics;

@ApiMarker
public final class InstantGameTestLaunchMode extends LaunchMode implements LaunchGameHandler {

    public static final InstantGameTestLaunchModeCompanion Companion = new InstantGameTestLaunchModeCompanion();
    public static final String TAG = "InstantGameTestLaunchMode";
    private final String filePath;
    private final CoroutineScope scope;

    public InstantGameTestLaunchMode(String filePath, CoroutineScope scope) {
        super(null);
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.filePath = filePath;
        this.scope = scope;
    }

    public InstantGameTestLaunchMode(String filePath, CoroutineScope scope, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of defaultsMask replaces the scope with a new main scope. Example: mask 2 ignores
        // the passed scope, and mask 0 keeps it.
        this(filePath, (defaultsMask & 2) != 0 ? ThemisSdkUtils.createMainScope() : scope);
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final CoroutineScope getScope() {
        return this.scope;
    }

    @Override
    public Object handleLaunchGame(Intent intent, LaunchArgs launchArgs, Continuation continuation) {
        AppLog.logger.d("InstantGameTestLaunchMode", "handleLaunchGame");
        String filePath = this.filePath;
        // A null or empty path skips permission setup, but the load is still tracked below.
        if (filePath != null && filePath.length() > 0) {
            IMiniAppPermissionManager permissionManager = GameEngineLauncherSDK.INSTANCE.getIMiniAppPermissionManager();
            Context context = AppContextHolder2.mApplicationContext;
            // The application context must already be set; otherwise this throws before the
            // permission manager is touched.
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                throw null;
            } else {
                permissionManager.init(context, filePath);
            }
        }
        MiniAppLaunchHelper helper = MiniAppLaunchHelper.INSTANCE;
        // The load result is labelled "instant" and carries the file path and a true flag. The
        // other slots are null or false.
        helper.trackLoad(launchArgs, LoadedDataSource.LOCAL,
                helper.buildLoadResult("instant", null, null, null, filePath, true, null, null, null, null, null, null, false, null,
                        null), "");
        // Completes without suspending; continuation is never used.
        return Unit.INSTANCE;
    }
}
