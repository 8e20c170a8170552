package unnamed;

import com.tapsdk.tapad.group.ads.SplashAdSession;
import com.tapsdk.tapad.internal.selfrender.ClickBridge;
import com.tapsdk.tapad.internal.selfrender.SplashSelfRenderer;

/**
 * Kind 25: while a self-rendered splash's action surface takes the touches, its provider video is
 * paused; false when the provider cannot pause it.
 */
public final class SessionClickBridge implements ClickBridge {
    public final SplashAdSession session;
    public final int kind;

    public SessionClickBridge(SplashAdSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public boolean setInteractive(boolean interactive) {
        return SplashSelfRenderer.setVideoPaused(session, interactive);
    }
}
