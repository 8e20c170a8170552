package unnamed;

import com.zaldetia.sdkbridge.tapdb.TapDBDataAnalysisManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Hands the outcome of one TapDB event the engine logged back under its callback id: 0 with the
 * host's message, or 1004 with the host's error number.
 */
public final class TapDbEventCallback implements TapDBDataAnalysisManager.Callback {
    public final EmbedDradaBexGameLauncher launcher;
    public final long callbackId;

    public TapDbEventCallback(EmbedDradaBexGameLauncher launcher, long callbackId) {
        this.launcher = launcher;
        this.callbackId = callbackId;
    }

    @Override
    public void onComplete(int code, String errMsg) {
        launcher.reportHostError(code, callbackId, errMsg);
    }
}
