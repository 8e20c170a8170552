/*
 * Holds the resume label and saved locals for the suspending runtime-start request of the owner;
 * resuming re-enters that request with this object as its continuation.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.taptap.instantgame.net.bean.TapHttpResponseError;

import java.io.Serializable;

public final class CoroutineStateMachine extends ContinuationImpl {
    public Serializable cause;
    public Object context;
    public TapHttpResponseError httpError;
    public int label;
    public final MiniAppRuntimeHelper owner;
    public Object result;
    public Object suspendResult;

    public CoroutineStateMachine(MiniAppRuntimeHelper owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override // ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.suspendResult = result;
        // Setting the sign bit marks the label so the re-entered call can tell it is resuming this
        // frame and not starting fresh.
        this.label |= Integer.MIN_VALUE;
        return this.owner.requestRuntimeStart(null, null, null, null, null, this);
    }
}
