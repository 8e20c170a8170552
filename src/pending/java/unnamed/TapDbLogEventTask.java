package unnamed;

import com.zaldetia.sdkbridge.TapOpenSDKInstance;
import com.zaldetia.sdkbridge.tapdb.TapDBDataAnalysisManager;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class TapDbLogEventTask implements Runnable {
    public final EmbedDradaBexGameLauncher launcher;
    public final long callbackId;
    public final String eventName;
    public final String properties;

    public TapDbLogEventTask(EmbedDradaBexGameLauncher launcher, long callbackId, String eventName, String properties) {
        this.launcher = launcher;
        this.callbackId = callbackId;
        this.eventName = eventName;
        this.properties = properties;
    }

    @Override
    public final void run() {
        EmbedDradaBexGameLauncher launcher = this.launcher;
        TapOpenSDKInstance sdkInstance = launcher.l;
        long callbackId = this.callbackId;
        TapDBDataAnalysisManager manager;
        // Reports error 1001 and gives up when TapDB cannot be reached.
        if (sdkInstance == null) {
            launcher.r(1001, callbackId, "TapOpenSDK is not initialized");
            manager = null;
        } else {
            manager = sdkInstance.getTapDBDataAnalysisManager();
            if (manager == null) {
                launcher.r(1001, callbackId, "TapDB host bridge is unavailable");
            }
        }
        if (manager == null) {
            return;
        }
        // A callbackId of 0 means the caller wants no result back, so logEvent gets a null
        // callback. Any other id gets an adapter bound to it.
        ResultCallbackAdapter callback = callbackId != 0L ? new ResultCallbackAdapter(this, callbackId, 1) : null;
        // Properties go through A before logging, and the raw string is never passed to logEvent.
        String eventProperties = EmbedDradaBexGameLauncher.A(properties);
        manager.logEvent(eventName, eventProperties, callback);
    }
}
