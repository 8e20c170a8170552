/*
 * Continuation frame for the suspending showUserScopeDialog; it keeps the resumed result, the
 * state label and three saved locals between suspensions.
 */
package unnamed;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.openapis.internal.bean.WxScopeItem;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScopeAuthContinuation extends ContinuationImpl {
    public final WxScopePrivacyManager owner;
    public Object result;
    public int label;
    public Context context;
    public IRunningGameInfo runningGame;
    public WxScopeItem scopeItem;

    public ScopeAuthContinuation(WxScopePrivacyManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells showUserScopeDialog it is resuming this frame rather than starting a
        // fresh call, which is why the arguments are passed as null.
        this.label |= Integer.MIN_VALUE;
        return owner.showUserScopeDialog(null, null, null, this);
    }
}
