/*
 * DispatchTask5 acts as a launch-session callback. Kind 0 passes a new kind-1 task to the
 * session's cancellation function. Kind 1 stops and releases the session unless its inner state
 * has reached the terminal phase.
 */
package unnamed;

import android.util.Log;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// kind 0 hands the cancellation over to the session; any other kind carries it out.
public final class DispatchTask5 implements Function0 {
    public final int kind;
    public final GameLaunchSession session;

    public DispatchTask5(GameLaunchSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                GameLaunchSession gameLaunchSession = this.session;
                gameLaunchSession.cancellation.invoke(new DispatchTask5(gameLaunchSession, 1));
                return Unit.INSTANCE;
            }
            default: {
                GameLaunchSession launchSession = this.session;
                DradabexSession sessionState = launchSession.session;
                // The dispatching flag is read before requestStop, so the log line records it as
                // it was when cancellation arrived.
                if (sessionState.phase != SessionPhase.TERMINAL) {
                    boolean dispatching = sessionState.getDispatching();
                    launchSession.requestStop();
                    Log.i("NshGame", "dradabex_cancelled:dispatching=" + dispatching);
                    launchSession.release();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
