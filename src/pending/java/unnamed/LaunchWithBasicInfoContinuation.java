/*
 * Holds the suspended state of NormalLaunchMode.launchWithBasicInfo so that call can resume where
 * it suspended.
 */
package unnamed;

import android.os.Parcelable;

import com.taptap.game.launcher.mode.NormalLaunchMode;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchWithBasicInfoContinuation extends ContinuationImpl {
    public final NormalLaunchMode mode;
    public int resumeLabel;
    public Object result;
    public Object savedState;
    public Parcelable savedParcelable;
    public boolean savedFlag;

    public LaunchWithBasicInfoContinuation(NormalLaunchMode owner, CompletionContinuation completion) {
        super(completion);
        this.mode = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this call as a resume rather than a fresh start; the null
        // arguments are not used then, since the saved fields carry the state.
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.mode.launchWithBasicInfo(null, null, this);
    }
}
