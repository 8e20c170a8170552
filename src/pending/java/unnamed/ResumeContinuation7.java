package unnamed;

/**
 * Continuation for session.stop. It keeps the state label, the pending callback and the last
 * result across suspensions.
 */
public final class ResumeContinuation7 extends SuspendContinuation10 {
    public ContinuationCallback pending;
    public Object result;
    public int state;
    public final GameLaunchSession session;

    public ResumeContinuation7(GameLaunchSession gameLaunchSession, SuspendContinuation10 suspendContinuation10) {
        super(suspendContinuation10);
        this.session = gameLaunchSession;
    }

    @Override // unnamed.SuspendContinuation10
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells stop it is being re-entered after a suspension, not called anew.
        this.state |= Integer.MIN_VALUE;
        return this.session.stop(this);
    }
}
