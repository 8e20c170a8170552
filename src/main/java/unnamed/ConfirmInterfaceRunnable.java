package unnamed;

import android.content.Intent;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.game.launcher.mode.DevelopLaunchMode;
import com.taptap.game.launcher.mode.InstantGameDebugLaunchMode;
import com.taptap.game.launcher.mode.InstantGameTestLaunchMode;
import com.taptap.game.launcher.mode.LaunchMode;
import com.taptap.game.launcher.mode.NormalLaunchMode;
import com.taptap.game.launcher.mode.QuickLaunchMode;
import com.taptap.game.launcher.mode.SceDradabexGameDebugLaunchMode;
import com.taptap.game.launcher.runtime.LoadResult;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.instantgame.capability.dependency.constant.GameRouterConstants;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block MainProcessStub launches on the IO dispatcher for a new launch task: it picks the
 * task's LaunchMode from the container's launch intent and hands it to
 * LaunchTaskBinder.handleLoading. The first commit keeps no code that picks the mode; the choice
 * follows the extras the launcher puts in the intent (LaunchGameCoroutine) and what each mode
 * reads: a local script path is the test mode, the debug environment the debug mode (the SCE
 * one for an SCE game), the develop environment the develop mode, a launch that carries the
 * server's runtime start answer the quick mode, any other launch (from a stored package) the
 * normal mode.
 */
public final class ConfirmInterfaceRunnable implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final LaunchTaskBinder task;

    public ConfirmInterfaceRunnable(LaunchTaskBinder task, Continuation<?> completion) {
        this.task = task;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        LaunchMode mode = selectMode(task.intent);
        if (mode == null) {
            ContainerLog.instance.e("LaunchTask", "no launch mode for this intent: no mini app info");
            task.onLoadResult("LOCAL", new LoadResult(false, -1, null, null, null, "unknown", null));
            return Unit.INSTANCE;
        }
        return LaunchTaskBinder.handleLoading(task, task.intent, mode, continuation);
    }

    /** The runtime start answer the launcher already has (put in the intent), or null. */
    private static RuntimeStartV2Response readResponse(Intent intent) {
        try {
            return intent.getParcelableExtra(GameRouterConstants.RUNTIME_START_RESP);
        } catch (RuntimeException e) {
            ContainerLog.instance.w("LaunchTask", "selectMode: read runtimeStartInfo failed. error=" + e.getMessage());
            return null;
        }
    }

    /** The launch mode for a container's launch intent; null when the intent names no game. */
    public static LaunchMode selectMode(Intent intent) {
        String scriptPath = intent.getStringExtra(GameRouterConstants.CUSTOM_SCRIPT_PATH);
        if (scriptPath != null) {
            return new InstantGameTestLaunchMode(scriptPath, ThemisSdkUtils.createMainScope());
        }
        TapMiniAppInfo info;
        try {
            info = intent.getParcelableExtra(GameRouterConstants.MINI_APP_INFO);
        } catch (RuntimeException e) {
            ContainerLog.instance.w("LaunchTask", "selectMode: read mini_app_info failed. error=" + e.getMessage());
            info = null;
        }
        if (info == null) {
            return null;
        }
        if ("debug".equals(info.getEnv()) && "sce".equals(info.getGameType())) {
            return new SceDradabexGameDebugLaunchMode(info, ThemisSdkUtils.createMainScope());
        }
        if ("debug".equals(info.getEnv())) {
            return new InstantGameDebugLaunchMode(info, ThemisSdkUtils.createMainScope());
        }
        if ("develop".equals(info.getEnv())) {
            return new DevelopLaunchMode(info, ThemisSdkUtils.createMainScope());
        }
        RuntimeStartV2Response response = readResponse(intent);
        if (response != null) {
            return new QuickLaunchMode(info, response, ThemisSdkUtils.createMainScope());
        }
        return new NormalLaunchMode(info, ThemisSdkUtils.createMainScope());
    }
}
