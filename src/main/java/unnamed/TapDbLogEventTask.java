/*
 * Logs one named analytics event through the TapDB manager of a launcher's SDK instance when run.
 * When the instance or its manager is absent, it reports code 1001 with a reason through
 * reportTapDBResult and stops. Otherwise it calls logEvent. A non-zero callbackId gets a
 * TapDbEventCallback bound to the launcher, and zero means no callback.
 */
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
        // Read when run() executes rather than when the task is built, so the task sees the
        // launcher's current sdkInstance.
        TapOpenSDKInstance sdkInstance = launcher.sdkInstance;
        long callbackId = this.callbackId;
        TapDBDataAnalysisManager manager;
        // Reports error 1001 and gives up when TapDB cannot be reached.
        if (sdkInstance == null) {
            launcher.reportTapDBResult(1001, callbackId, "TapOpenSDK is not initialized");
            // Setting manager to null lets the single check below exit on both failure paths.
            manager = null;
        } else {
            manager = sdkInstance.getTapDBDataAnalysisManager();
            if (manager == null) {
                launcher.reportTapDBResult(1001, callbackId, "TapDB host bridge is unavailable");
            }
        }
        if (manager == null) {
            return;
        }
        // Zero means no callback: id 42 gets a callback bound to the launcher, while id 0 passes
        // null to logEvent.
        TapDbEventCallback callback = callbackId != 0L ? new TapDbEventCallback(launcher, callbackId) : null;
        // An empty properties string is passed on as null, as for a purchase's payload.
        String eventProperties = EmbedDradaBexGameLauncher.nonEmptyOrNull(properties);
        manager.logEvent(eventName, eventProperties, callback);
    }
}
