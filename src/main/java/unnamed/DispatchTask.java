/*
 * Runnable that runs one action chosen by its integer kind. Kind 2 sends a charge report through
 * the reporter's reflective SDK bridge, and kind 7 sends a win notice with price for an ad. Any
 * other kind throws. The target, payload and timestamp are cast to the types the chosen kind
 * expects, so a mismatched combination fails with ClassCastException when run.
 */
package unnamed;



import java.util.UUID;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object target;
    public final long timestamp;

    public DispatchTask(Object target, long timestamp, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    /**
     * Sets the same four fields as the other constructor. Only the parameter order of timestamp
     * and payload differs, so callers can use either overload.
     */
    public DispatchTask(Object target, Object payload, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 2: {
                TapDbReporter tapDbReporter = (TapDbReporter) this.target;
                long time = this.timestamp;
                String orderName = (String) this.payload;
                // Started, userId and the activity check are read together under the reporter's
                // lock. The SDK call below runs after the lock is released, so a slow reflective
                // call never holds it.
                synchronized (tapDbReporter.lock) {
                    if (!tapDbReporter.started || tapDbReporter.userId == null || !tapDbReporter.isActive(time)) {
                        return;
                    }
                }
                // Without privacy consent, nothing is sent and no status is logged.
                if (tapDbReporter.consentSdk.isPrivacyAccepted()) {
                    try {
                        HostBridge2 hostBridge = tapDbReporter.reflectSdk;
                        // Invokes static onCharge with a fresh random UUID string, the payload
                        // string, 100L and two fixed strings. Any Throwable, including a missing
                        // method, logs charge_failed and skips the charged status.
                        hostBridge.invokeStatic("onCharge", new Class[]{String.class, String.class, Long.TYPE, String.class, String.class}, new Object[]{UUID.randomUUID().toString(), orderName, 100L, "CNY", "alipay"});
                    } catch (Throwable th) {
                        TapDbReporter.logStatus(tapDbReporter.getConsentState(), "charge_failed");
                        return;
                    }
                    TapDbReporter.logStatus(tapDbReporter.getConsentState(), "charged");
                }
                return;
            }
            case 7:
                com.tapsdk.tapad.group.ads.NoticeReporter.sendWinNoticeWithPrice((com.tapsdk.tapad.group.ads.AdData) this.target, (JSONObject) this.payload, this.timestamp);
                return;
            default:
                // Kinds 0, 1, 4-6 and the ad config kind have no creator; see DROPPED-CASES.md.
                throw new IllegalArgumentException("DispatchTask kind " + this.kind);
        }
    }
}
