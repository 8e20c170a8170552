/*
 * Runs one consent-driven initialisation pass for a TapDbReporter, using the requestId and
 * sessionGen passed at construction. A stale request or a disposed reporter ends with a stale log,
 * and a refused privacy consent withdraws the user. Otherwise the pass either refreshes the OAID
 * on a reporter that has already started, or starts the SDK through reflective calls on
 * reflectSdk. consentState and reportPending are written under reporter.lock. The pass ends by
 * binding userIdToBind when binding is possible.
 */
package unnamed;

import android.content.Context;

import com.tds.tapdb.sdk.TapDB;

public final class ConsentInitTask implements Runnable {
    public final TapDbReporter reporter;
    public final long requestId;
    public final long sessionGen;
    public final String userIdToBind;


    public ConsentInitTask(TapDbReporter tapDbReporter, long requestId, long sessionGen, String userIdToBind) {
        this.reporter = tapDbReporter;
        this.requestId = requestId;
        this.sessionGen = sessionGen;
        this.userIdToBind = userIdToBind;
    }

    @Override
    public final void run() {
        TapDbReporter tapDbReporter = this.reporter;
        long requestId = this.requestId;
        long sessionGen = this.sessionGen;
        String userIdToBind = this.userIdToBind;


        // A stale requestId and a disposed reporter both fall through to the final stale log.
        if (tapDbReporter.isCurrentRequest(requestId)) {
            boolean disposed;
            synchronized (tapDbReporter.lock) {
                // disposed is read under the reporter's lock so that the check sees the value last
                // written there.
                disposed = tapDbReporter.disposed;
            }
            if (!disposed) {
                if (!tapDbReporter.consentSdk.isPrivacyAccepted()) {
                    tapDbReporter.withdrawUser();
                    return;
                }
                // When already started, only the OAID is refreshed. The state goes back to "ready"
                // only if the reporter is still live and active for sessionGen.
                if (tapDbReporter.started) {
                    tapDbReporter.fetchOaid(sessionGen, requestId);
                    synchronized (tapDbReporter.lock) {
                        if (!tapDbReporter.disposed && !tapDbReporter.stopped && tapDbReporter.isActive(sessionGen)) {
                            tapDbReporter.consentState = "ready";
                        }
                    }
                } else {
                    // This flag is set after a missing SDK or a failed init; while it stays set,
                    // later passes stop here without retrying or logging.
                    if (tapDbReporter.reportPending) {
                        return;
                    }
                    // The session is checked before anything is loaded, so a withdrawn session
                    // causes no SDK work.
                    if (!tapDbReporter.isCurrentValid(sessionGen)) {
                        synchronized (tapDbReporter.lock) {
                            tapDbReporter.consentState = "no_consent";
                        }
                        TapDbReporter.logStatus("no_consent", "withdrawn");
                        return;
                    }
                    HostBridge2 bridge = tapDbReporter.reflectSdk;
                    // The probe runs only until the class is cached in bridge.secondary; a
                    // LinkageError means the SDK classes cannot be loaded.
                    if (bridge.secondary == null) {
                        try {
                            // 读取静态字段以确认 TapDB SDK 可用
                            String probe = TapDB.p;
                            bridge.secondary = TapDB.class;
                        } catch (LinkageError e) {
                            synchronized (tapDbReporter.lock) {
                                tapDbReporter.reportPending = true;
                                tapDbReporter.consentState = "missing_sdk";
                            }
                            TapDbReporter.logStatus("missing_sdk", "missing_sdk");
                            return;
                        }
                    }
                    try {
                        // Properties are registered, enableGAID is passed false and
                        // closeFetchTapTapDeviceId is called, all before preInit and init.
                        tapDbReporter.registerProperties();
                        tapDbReporter.reflectSdk.invokeStatic("enableGAID", new Class[]{Boolean.TYPE}, Boolean.FALSE);
                        tapDbReporter.fetchOaid(sessionGen, requestId);
                        tapDbReporter.reflectSdk.invokeStatic("closeFetchTapTapDeviceId", new Class[0]);
                        HostBridge2 bridge3 = tapDbReporter.reflectSdk;
                        bridge3.invokeStatic("preInit", new Class[]{Context.class}, (Context) bridge3.primary);
                        // The session and the request are checked again after the reflective
                        // calls, since either may have moved on while they ran; init is then
                        // skipped.
                        if (!tapDbReporter.isCurrentValid(sessionGen) || !tapDbReporter.isCurrentRequest(requestId)) {
                            synchronized (tapDbReporter.lock) {
                                tapDbReporter.consentState = "no_consent";
                            }
                            TapDbReporter.logStatus("no_consent", "withdrawn");
                            return;
                        }
                        HostBridge2 bridge2 = tapDbReporter.reflectSdk;
                        RequestContext context = (RequestContext) tapDbReporter.eventSink.source;
                        // The channel falls back to "default" when eventSink has no RequestContext
                        // attached.
                        String installChannel = context == null ? "default" : context.store.getPref("installChannel");
                        TelemetryTransport telemetry = tapDbReporter.eventSink;
                        String versionName = "";
                        // versionName stays empty if the package lookup throws or returns null,
                        // and such a failure does not stop init.
                        try {
                            String version = ((Context) telemetry.host).getPackageManager()
                                    .getPackageInfo((String) telemetry.state, 0).versionName;
                            if (version != null) {
                                versionName = version;
                            }
                        } catch (Throwable th) {
                        }
                        bridge2.invokeStatic("init", new Class[]{Context.class, String.class, String.class, String.class}, (Context) bridge2.primary, "YOUR_TAPDB_CLIENT_ID", installChannel, versionName);
                    } catch (Throwable th) {
                        synchronized (tapDbReporter.lock) {
                            tapDbReporter.reportPending = true;
                            tapDbReporter.consentState = "failed";
                        }
                        TapDbReporter.logStatus("failed", "failed");
                        return;
                    }
                    // started is set only after init succeeds, which sends later passes to the
                    // OAID-refresh branch.
                    synchronized (tapDbReporter.lock) {
                        tapDbReporter.started = true;
                        tapDbReporter.consentState = "ready";
                    }
                    TapDbReporter.logStatus("ready", null);
                    tapDbReporter.registerProperties();
                }
                // Binding runs when no user is bound or unbinding succeeds. An empty user id only
                // refreshes properties. Otherwise the request is checked again before binding.
                if ((!tapDbReporter.hasBoundUser() || tapDbReporter.unbindUser())) {
                    if (userIdToBind == null || userIdToBind.length() == 0) {
                        tapDbReporter.registerProperties();
                    } else if (!tapDbReporter.isCurrentRequest(requestId)) {
                        TapDbReporter.logStatus(tapDbReporter.getConsentState(), "stale");
                    } else {
                        tapDbReporter.bindUser(userIdToBind);
                        tapDbReporter.registerProperties();
                    }
                }
                return;
            }
        }
        TapDbReporter.logStatus(tapDbReporter.getConsentState(), "stale");
    }
}
