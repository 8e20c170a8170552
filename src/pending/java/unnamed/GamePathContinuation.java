/*
 * Holds the suspended state of RemoteGameLauncher.getGamePath2 across suspension points, including
 * the request, app id, counters and fetched mini-app beans. Each resume stores the outcome and
 * calls that method again with this continuation.
 */
package unnamed;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.MiniAppBean;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class GamePathContinuation extends BaseContinuation {

    public LaunchArgs request;

    public String appId;

    public int pageIndex;

    public int retryCount;

    public MiniAppBean miniAppBean;

    public TapMiniAppInfo miniAppInfo;

    public int resumeLabel;

    public Object pending;

    public Object input;

    public Object cachedResult;

    public Object cachedBean;

    /**
     * Launcher whose getGamePath2 is re-entered on every resume.
     */
    public final RemoteGameLauncher owner;

    public GamePathContinuation(RemoteGameLauncher launcher, BaseContinuation completion) {
        super(completion);
        owner = launcher;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        // The outcome is stored before re-entry, because getGamePath2 receives only this
        // continuation and nulls.
        pending = outcome;
        resumeLabel |= 0x80000000;
        // Sets bit 31 of resumeLabel and re-enters getGamePath2; COROUTINE_SUSPENDED passes
        // through unchanged, any other result is wrapped in ResultWrapper.
        Object gamePath = owner.getGamePath2(null, null, null, null, null, null, this);
        if (gamePath == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return gamePath;
        }
        return new ResultWrapper(gamePath);
    }
}
