package unnamed;

import android.content.Intent;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.game.launcher.mode.DevelopLaunchMode;
import com.taptap.game.launcher.mode.InstantGameDebugLaunchMode;
import com.taptap.game.launcher.mode.InstantGameTestLaunchMode;
import com.taptap.game.launcher.mode.LaunchMode;
import com.taptap.game.launcher.mode.NormalLaunchMode;
import com.taptap.game.launcher.mode.SceDradabexGameDebugLaunchMode;
import com.taptap.game.launcher.runtime.LoadResult;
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
 * one for an SCE game), the develop environment the develop mode, any other launch the normal
 * mode.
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
            Logger3.instance.e("LaunchTask", "no launch mode for this intent: no mini app info");
            task.onLoadResult("LOCAL", new LoadResult(false, -1, null, null, null, "unknown", null));
            return Unit.INSTANCE;
        }
        return LaunchTaskBinder.handleLoading(task, task.intent, mode, continuation);
    }

    /** The launch mode for a container's launch intent; null when the intent names no game. */
    public static LaunchMode selectMode(Intent intent) {
        String scriptPath = intent.getStringExtra(GameRouterConstants.CUSTOM_SCRIPT_PATH);
        if (scriptPath != null) {
            return new InstantGameTestLaunchMode(scriptPath, ThemisSdkUtils.createIoScope());
        }
        TapMiniAppInfo info;
        try {
            info = intent.getParcelableExtra(GameRouterConstants.MINI_APP_INFO);
        } catch (RuntimeException e) {
            Logger3.instance.w("LaunchTask", "selectMode: read mini_app_info failed. error=" + e.getMessage());
            info = null;
        }
        if (info == null) {
            return null;
        }
        if ("debug".equals(info.getEnv()) && "sce".equals(info.getGameType())) {
            return new SceDradabexGameDebugLaunchMode(info, ThemisSdkUtils.createIoScope());
        }
        if ("debug".equals(info.getEnv())) {
            return new InstantGameDebugLaunchMode(info, ThemisSdkUtils.createIoScope());
        }
        if ("develop".equals(info.getEnv())) {
            return new DevelopLaunchMode(info, ThemisSdkUtils.createIoScope());
        }
        return new NormalLaunchMode(info, ThemisSdkUtils.createIoScope());
    }
}
