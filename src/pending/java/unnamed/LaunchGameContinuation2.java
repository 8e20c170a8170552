/*
 * Kotlin continuation that resumes a suspended handleLaunchGame call of a NormalLaunchMode.
 */
package unnamed;

import com.taptap.game.launcher.mode.NormalLaunchMode;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchGameContinuation2 extends ContinuationImpl {
    public Object result;
    public int flags;
    public Object state;
    public LaunchArgument argument;
    public final NormalLaunchMode launchMode;

    public LaunchGameContinuation2(NormalLaunchMode normalLaunchMode, SuspendContinuation continuation) {
        super(continuation);
        this.launchMode = normalLaunchMode;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit, which by Kotlin's coroutine convention marks this call as a
        // resumption. Its state comes from these fields instead of the null arguments.
        this.flags |= Integer.MIN_VALUE;
        return launchMode.handleLaunchGame(null, null, this);
    }
}
