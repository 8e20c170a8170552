/*
 * Coroutine continuation for QuickLaunchMode.launchGameWithOutDownload. On resume it stores the
 * result, sets the sign bit of label, and calls the method again with itself, so the response,
 * flag and label fields carry state between suspensions.
 */
package unnamed;

import com.taptap.game.launcher.mode.QuickLaunchMode;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchGameContinuation extends ContinuationImpl {
    public RuntimeStartV2Response response;
    public boolean flag;
    public Object result;
    public int label;
    public final QuickLaunchMode launchMode;

    public LaunchGameContinuation(QuickLaunchMode quickLaunchMode, Continuation continuation) {
        super(continuation);
        this.launchMode = quickLaunchMode;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.launchMode.launchGameWithOutDownload(null, null, this);
    }
}
