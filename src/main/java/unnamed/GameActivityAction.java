package unnamed;

import com.taptap.instantgame.container.InstantGameActivity;
import com.u3d.webglhost.runtime.TJGameHandle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An action of the instant container; kind 7 is the game debug log's flusher (GameLoadListener):
 * the running game's console log is exported into the game's user data.
 */
public final class GameActivityAction implements Function0<Unit> {
    public final InstantGameActivity activity;
    public final int kind;

    public GameActivityAction(InstantGameActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        TJGameHandle handle = activity.gameHandle;
        if (kind == 7 && handle != null) {
            handle.exportVConsoleLogTo("log", "console.log");
        }
        return Unit.INSTANCE;
    }
}
