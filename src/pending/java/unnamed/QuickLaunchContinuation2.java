/*
 * Continuation object for QuickLaunchMode.launchInstantGameWithDownload that keeps the response,
 * launch state and suspension label between resumptions. invokeSuspend records the resumed value
 * and re-enters the method with null arguments, passing itself.
 */
package unnamed;

import com.taptap.game.launcher.mode.QuickLaunchMode;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QuickLaunchContinuation2 extends ContinuationImpl {
    public RuntimeStartV2Response response;

    public LaunchState state;

    public Object result;

    public int label;

    public final QuickLaunchMode mode;

    public QuickLaunchContinuation2(QuickLaunchMode quickLaunchMode, CoroutineContinuation continuation) {
        super(continuation);
        this.mode = quickLaunchMode;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label lets the re-entered call recognise this as a resumption of
        // its own continuation, while the lower bits keep the suspension point.
        this.label |= Integer.MIN_VALUE;
        return this.mode.launchInstantGameWithDownload(null, null, null, this);
    }
}
