/*
 * Suspension state for GameLaunchSession.stop: invokeSuspend stores the resumed value and calls
 * stop again with this object, with the sign bit of state marking the call as a resumption.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation7 extends ContinuationImpl {
    public ContinuationCallback pending;
    public Object result;
    public int state;
    public final GameLaunchSession session;

    public ResumeContinuation7(GameLaunchSession gameLaunchSession, ContinuationImpl suspendContinuation10) {
        super(suspendContinuation10);
        this.session = gameLaunchSession;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.session.stop(this);
    }
}
