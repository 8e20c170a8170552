/*
 * Continuation for RemoteGameLauncher.launchRemoteGame. On resume it stores the result and sets
 * the sign bit of label, then calls launchRemoteGame again with itself. A return other than
 * COROUTINE_SUSPENDED is wrapped in ResultWrapper.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RemoteLaunchContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final RemoteGameLauncher owner;

    public RemoteLaunchContinuation(RemoteGameLauncher launcher, ContinuationImpl completion) {
        super(completion);
        this.owner = launcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object launchResult = this.owner.launchRemoteGame(null, null, null, null, this);
        return launchResult == SuspendSignal.COROUTINE_SUSPENDED ? launchResult : new ResultWrapper(launchResult);
    }
}
