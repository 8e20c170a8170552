package unnamed;

import com.taptap.h5game.container.H5GameActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The H5 game activity's zero-argument actions; kind picks one: 0 leaves the game (the before-exit
 * guide's exit), 1 the running game's info, 11 the game's WebView (the bridge APM's session
 * source), 13 reloads the game for a new launch, 15 the first frame is drawn.
 */
public final class H5GameActivityFunction extends Lambda<Object> implements Function0<Object> {
    public final H5GameActivity activity;
    public final int kind;

    public H5GameActivityFunction(H5GameActivity activity, int kind) {
        super(0);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                // The next freeze-frame capture is skipped before the task moves back. With false,
                // moveTaskToBack works only when this is the task's root activity.
                activity.getFreezeFrameHelper().skipNextCapture();
                activity.moveTaskToBack(false);
                return Unit.INSTANCE;
            case 1:
                return activity.getRunningGameInfo();
            case 11:
                return activity.getWebView();
            case 13:
                activity.refresh();
                return Unit.INSTANCE;
            default:
                activity.handleFirstFrameRendered();
                return Unit.INSTANCE;
        }
    }
}
