/*
 * Resumes HomeLaunchManager.launch. invokeSuspend stores the result, sets the sign bit of label,
 * and calls launch again with null arguments and this object as the continuation, leaving the J$0
 * and L$ fields for launch to read.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class GameLaunchContinuation extends BaseContinuation {
    public long J$0;
    public Object L$0;
    public String L$1;
    public String L$2;
    public String L$3;
    public int label;
    public final HomeLaunchManager caseGo;
    public Object result;

    public GameLaunchContinuation(HomeLaunchManager gameLaunchManager, Continuation c) {
        super(c);
        this.caseGo = gameLaunchManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.caseGo.launch(null, null, null, this);
    }
}
