/*
 * Continuation for the develop-mode tryLaunchGame suspend call. Its fields hold that call's saved
 * locals and state between suspensions.
 */
package unnamed;

import android.os.Parcelable;

import com.taptap.game.launcher.mode.DevelopLaunchMode;
import kotlin.coroutines.Continuation;

public final class LaunchGameContinuation3 extends BaseContinuation {
    public LaunchArgs host;
    public Parcelable intent;
    public Object context;
    public int stateFlags;
    public Object result;
    public final DevelopLaunchMode mode;

    public LaunchGameContinuation3(DevelopLaunchMode developLaunchMode, Continuation continuation) {
        super(continuation);
        this.mode = developLaunchMode;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit in stateFlags is set before tryLaunchGame is re-entered with null arguments
        // and this continuation, so the value from the previous suspension is available in result.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.mode.tryLaunchGame(null, null, this);
    }
}
