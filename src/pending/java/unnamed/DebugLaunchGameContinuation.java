/*
 * Continuation for the suspend function handleLaunchGame of InstantGameDebugLaunchMode. Its fields
 * hold the locals that are saved across a suspension, and label holds the resume point.
 * invokeSuspend stores the resumed result, flags label, and re-enters handleLaunchGame with this
 * same object.
 */
package unnamed;

import android.content.Context;

import com.taptap.game.launcher.mode.InstantGameDebugLaunchMode;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DebugLaunchGameContinuation extends ContinuationImpl {

    public LaunchArgs launchArgs;

    public Object pending;

    public Context context;

    public String name;

    public Object result;

    public int label;

    public final InstantGameDebugLaunchMode mode;

    public DebugLaunchGameContinuation(InstantGameDebugLaunchMode instantGameDebugLaunchMode, SuspendContinuation continuation) {
        super(continuation);
        this.mode = instantGameDebugLaunchMode;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this as a resumption, so in the Kotlin coroutine convention
        // the callee reuses this object instead of wrapping a new one; the null arguments are
        // ignored because its state lives in the fields.
        this.label |= Integer.MIN_VALUE;
        return this.mode.handleLaunchGame(null, null, this);
    }
}
