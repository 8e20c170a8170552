/*
 * Continuation for QuickLaunchMode.handleLaunchGame. On resumption it saves the value in
 * invokeResult, sets the high bit of label to mark the call as a resume, and calls
 * handleLaunchGame again with null arguments and itself.
 */
package unnamed;

import com.taptap.game.launcher.bean.RuntimeFilingInfo;
import com.taptap.game.launcher.mode.QuickLaunchMode;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QuickLaunchContinuation extends ContinuationImpl {

    public Object invokeResult;
    public int label;
    public final QuickLaunchMode mode;
    public Object firstResult;
    public LaunchArgs launchScope;
    public RuntimeFilingInfo filingInfo;

    public QuickLaunchContinuation(QuickLaunchMode mode, Continuation msgResult) {
        super(msgResult);
        this.mode = mode;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        invokeResult = result;
        label |= 0x80000000;

        return mode.handleLaunchGame(null, null, this);
    }
}
