/*
 * Continuation for RuntimeLauncher.start. When resumed, it stores the outcome, sets the sign bit
 * of labelState, and calls start again with itself as the continuation and null for the other
 * arguments. Its remaining fields hold the app info, activity, launch path and start response
 * across that re-entry.
 */
package unnamed;

import android.app.Activity;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

public final class StartGameContinuation extends SuspendContinuation {
    public TapMiniAppInfo appInfo;
    public Activity activity;
    public final RuntimeLauncher launcher;
    public int labelState;
    public String launchPath;
    public Object result;
    public RuntimeStartV2Response startResponse;

    public StartGameContinuation(RuntimeLauncher launcher, SuspendContinuation completion) {
        super(completion);
        this.launcher = launcher;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        // Setting the sign bit marks this call to start as a resumption rather than a fresh call.
        this.labelState |= Integer.MIN_VALUE;
        return this.launcher.start(null, null, null, this);
    }
}
