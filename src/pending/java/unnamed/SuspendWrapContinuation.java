/*
 * Keeps the suspended state of downloadGame and re-enters it on resumption, wrapping any finished
 * result.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendWrapContinuation extends ContinuationImpl {
    public final RemoteGameLauncher owner;
    public Object result;
    public int label;

    public SuspendWrapContinuation(RemoteGameLauncher remoteGameLauncher, ContinuationImpl suspendContinuation) {
        super(suspendContinuation);
        this.owner = remoteGameLauncher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit tells downloadGame it is resuming with this continuation.
        this.label |= Integer.MIN_VALUE;
        Object downloadGame = this.owner.downloadGame(null, null, null, null, null, null, this);
        // The suspension marker is passed through unwrapped so the caller stays suspended. Any
        // other value is a finished result and is wrapped in ResultWrapper.
        if (downloadGame == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return downloadGame;
        }
        return new ResultWrapper(downloadGame);
    }
}
