package unnamed;

import org.json.JSONObject;

/**
 * The page's refresh as NativeBridge.runRefresh drives it: the request reads the signed-in
 * profile from the host, apply() moves the bridge's session to it before a staged commit, and
 * complete(false) tells that a staged apply lost to a newer request, whose session is read again.
 */
public final class RefreshCallback {
    public final NativeBridge bridge;

    public RefreshCallback(NativeBridge bridge) {
        this.bridge = bridge;
    }

    public final JSONObject requestRefresh(boolean staged) throws ApiException2 {
        return bridge.transport.getProfile();
    }

    public final void apply() {
        // The binding stays until the commit decides whether this refresh is still current.
        bridge.refreshSession(false, true);
    }

    public final void complete(boolean committed) {
        if (!committed) {
            bridge.refreshSession(false, false);
        }
    }
}
