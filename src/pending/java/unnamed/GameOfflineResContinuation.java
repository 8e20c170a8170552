/*
 * Holds resume state for DevelopLaunchMode.getInstantGameOfflineRes. invokeSuspend records the
 * value it was resumed with, marks label, then calls that method again, passing itself and null
 * for the other three arguments.
 */
package unnamed;

import com.taptap.game.launcher.mode.DevelopLaunchMode;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

public final class GameOfflineResContinuation extends BaseContinuation {
    public final DevelopLaunchMode mode;
    public Object result;
    public int label;
    public LaunchArgs args;
    public RuntimeStartV2Response response;

    public GameOfflineResContinuation(DevelopLaunchMode developLaunchMode, SuspendContinuation continuation) {
        super(continuation);
        this.mode = developLaunchMode;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only bit 31 and keeps the lower bits, so a label of 1
        // becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.mode.getInstantGameOfflineRes(null, null, null, this);
    }
}
