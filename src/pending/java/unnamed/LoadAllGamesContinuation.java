/*
 * Resumes a suspended call to loadAllInstalledGameRecords_gIAlu_s on the stored SDK, passing
 * itself as the continuation.
 */
package unnamed;

import com.taptap.game.launcher.GameEngineLauncherSDK;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadAllGamesContinuation extends ContinuationImpl {
    public int label;
    public final GameEngineLauncherSDK sdk;
    public Object result;

    public LoadAllGamesContinuation(GameEngineLauncherSDK sdk, Continuation continuation) {
        super(continuation);
        this.sdk = sdk;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entry. The called method receives this object and
        // can read that bit.
        this.label |= Integer.MIN_VALUE;
        Object loadAllInstalledGameRecords_gIAlu_s = this.sdk.loadAllInstalledGameRecords_gIAlu_s(null, this);
        // COROUTINE_SUSPENDED passes through unchanged; any other result is wrapped in a
        // ResultWrapper.
        return loadAllInstalledGameRecords_gIAlu_s == CoroutineSingletons.COROUTINE_SUSPENDED ? loadAllInstalledGameRecords_gIAlu_s : new ResultWrapper(loadAllInstalledGameRecords_gIAlu_s);
    }
}
