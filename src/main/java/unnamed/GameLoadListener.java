/*
 * Turns success and failure callbacks from the webgl host runtime into one of two behaviours
 * chosen by kind. For kind 0 the target is an InstantGameActivity: failure shows an error and
 * tells its page listeners, while success records an event, may install a debug log flusher, then
 * tells the listeners. For any other kind the target is an action label, and the outcome is only
 * logged. The target is cast inside each callback, so the kind given to the constructor must match
 * the target's type or the callback throws ClassCastException.
 */
package unnamed;

import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper;
import com.taptap.instantgame.capability.dependency.utils.GameDebugLogUtil;
import com.taptap.instantgame.container.InstantGameActivity;
import com.u3d.webglhost.runtime.listener.OnTJHandleSimpleListener;

public final class GameLoadListener implements OnTJHandleSimpleListener {
    public final int kind;
    public final Object target;

    public GameLoadListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // com.u3d.webglhost.runtime.listener.OnTJHandleSimpleListener
    public final void onFailure(int code, String message) {
        switch (this.kind) {
            case 0:
                InstantGameActivity instantGameActivity = (InstantGameActivity) this.target;
                InstantGameActivity.showError(instantGameActivity, "play game fail, code: " + code + ", msg: " + message);
                instantGameActivity.pageListeners.onPlayGameFailed(code, message);
                return;
            default:
                String action = (String) this.target;
                // Any kind other than 0 reads target as a String; for example target "pause" with
                // code 3 and message "x" logs "pause failed, code: 3, message: x".
                AppLog.logger.error("InstantGameActivity", action + " failed, code: " + code + ", message: " + message);
                return;
        }
    }

    @Override // com.u3d.webglhost.runtime.listener.OnTJHandleSimpleListener
    public final void onSuccess() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                InstantGameActivity instantGameActivity = (InstantGameActivity) obj;
                ErrorFactory.recordEvent(instantGameActivity, "play game success");
                InstantGameActivityCompanion companion = InstantGameActivity.sharedPool;
                // The helper can be null, in which case no log flusher is installed but the page
                // listeners are still told of success.
                IGameDebugLogHelper orCreateGameDebugLogHelper = GameDebugLogUtil.INSTANCE.getOrCreateGameDebugLogHelper(instantGameActivity, "instant", instantGameActivity.getGameAppId());
                if (orCreateGameDebugLogHelper != null) {
                    orCreateGameDebugLogHelper.initLogFlusher(new GameActivityAction(instantGameActivity, 7));
                }
                instantGameActivity.pageListeners.onPlayGameSuccess();
                return;
            default:
                String action = (String) obj;
                // Success for a label kind is logged at info level, unlike failures, which are
                // logged as errors.
                AppLog.logger.info("InstantGameActivity", action + " success");
                return;
        }
    }
}
