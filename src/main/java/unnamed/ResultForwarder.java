package unnamed;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;

/**
 * The answer hook a ReportCallback gets when a launch asks whether its game may load: the callback
 * invokes it with whether the load may go on and, when it learned it, the game's tap app id, and
 * the launch waiting on the deferred goes on with both.
 */
public final class ResultForwarder implements Function2<Object, String, Unit> {
    private final CompletableDeferred<Pair<Boolean, String>> target;

    /** kind is the lambda variant the launch's caller passes (2, the load check's). */
    public ResultForwarder(CompletableDeferred<Pair<Boolean, String>> target, int kind) {
        this.target = target;
    }

    @Override
    public Unit invoke(Object allowed, String tapAppId) {
        target.complete(new Pair<>((Boolean) allowed, tapAppId));
        return Unit.INSTANCE;
    }
}
