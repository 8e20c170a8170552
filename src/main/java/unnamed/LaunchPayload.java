package unnamed;

import com.taptap.game.launcher.bean.TapMiniAppInfo;

/**
 * What the launcher registers under a launch ticket (ScopedOwner.logger): the mini-app, the
 * runtime's start answer, the identity the ticket was issued for and the checked evidence.
 */
public final class LaunchPayload {
    public TapMiniAppInfo card;
    public Object context;
    public SdkIdentity target;
    public LaunchEvidence status;
}
