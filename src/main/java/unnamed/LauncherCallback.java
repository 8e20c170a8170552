package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A WebGL launch's arm, posted to the main thread: its callback runs only while that launch is
 * still the one the page listener holds, since a newer arm replaces the pair before its own post.
 */
public final class LauncherCallback implements Function0 {
    public final String launchId;
    public final String launchSession;
    public final Function0 callback;

    public LauncherCallback(String launchId, String launchSession, Function0 callback) {
        this.launchId = launchId;
        this.launchSession = launchSession;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        if (launchId.equals(GamePageListener.launchReferrer) && launchSession.equals(GamePageListener.launchExtra)) {
            callback.invoke();
        }
        return Unit.INSTANCE;
    }
}
