package unnamed;

import com.zaldetia.sdkbridge.IHandleResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.achievement.IAchievementCallback;

/**
 * One of an achievement listener's two pooled handles: kind 0 hands the script's answer to the
 * listener's success branch, kind 1 to its failure branch.
 */
public final class CallbackHandleResult implements IHandleResult {
    public final IAchievementCallback callback;
    public final int kind;

    public CallbackHandleResult(IAchievementCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onResult(ResultObject result) {
        if (kind == 0) {
            IAchievementCallback.dispatchSuccess(callback, result);
        } else {
            IAchievementCallback.dispatchFailure(callback, result);
        }
    }
}
