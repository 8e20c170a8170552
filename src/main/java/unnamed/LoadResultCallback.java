package unnamed;

import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.page.IGameLoadResult;
import com.taptap.instantgame.capability.dependency.page.IH5GameLoadResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Takes the H5 game's load result to the activity: an H5 result is kept and the game starts once
 * its WebView is ready too (tryStartGame shows a failed result); anything else shows the error page.
 */
public final class LoadResultCallback extends Lambda<Unit> implements Function1<Object, Unit> {
    public final H5GameActivity activity;
    public final int kind;

    public LoadResultCallback(H5GameActivity activity, int kind) {
        super(1);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object result) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return Unit.INSTANCE;
        }
        if (result instanceof IH5GameLoadResult) {
            activity.setLoadResult((IH5GameLoadResult) result);
            activity.tryStartGame();
        } else {
            // tryStartGame judges a failed H5 result itself; anything else cannot start a game.
            if (result instanceof IGameLoadResult) {
                activity.getPageListeners().onLoadEnd((IGameLoadResult) result);
            }
            activity.showError(null);
        }
        return Unit.INSTANCE;
    }
}
