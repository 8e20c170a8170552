package unnamed;

import android.content.SharedPreferences;

import com.melritec.nsh.NshHostReply;

import java.util.UUID;

/**
 * Records the page's privacy answer (lite.privacy) for the configured consent version: an
 * acceptance gets an acceptance id, a decline removes both, and the reply is the privacy state
 * after it. A later answer (a newer timestamp) supersedes this one, which then only reports the
 * state.
 */
public final class ConsentTask implements Runnable {
    public final NativeBridge host;
    public final long timestamp;
    public final boolean accepted;
    public final NshHostReply reply;
    public final long tdidEpoch;

    public ConsentTask(NativeBridge host, long timestamp, boolean accepted, NshHostReply reply, long tdidEpoch) {
        this.host = host;
        this.timestamp = timestamp;
        this.accepted = accepted;
        this.reply = reply;
        this.tdidEpoch = tdidEpoch;
    }

    @Override
    public final void run() {
        boolean current;
        synchronized (host.stateMonitor) {
            if (host.disposed) {
                reply.reject("\u9875\u9762\u5df2\u5173\u95ed");
                return;
            }
            current = timestamp == host.lastTimestamp;
        }
        if (current) {
        SharedPreferences preferences = (SharedPreferences) host.bridgeConfig.secondary;
            SharedPreferences.Editor editor = preferences.edit();
            if (accepted) {
                editor.putBoolean("privacyAccepted", true)
                        .putString("acceptedConsentVersion", host.config.consentVersion)
                        .putString("consentAcceptanceId", UUID.randomUUID().toString());
            } else {
                editor.putBoolean("privacyAccepted", false)
                        .remove("acceptedConsentVersion")
                        .remove("consentAcceptanceId");
            }
            // Written synchronously: the launch and identity checks read it right after.
            if (!editor.commit()) {
                reply.reject("\u9690\u79c1\u8bbe\u7f6e\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                return;
            }
            Runnable withdrawn = null;
            synchronized (host.stateMonitor) {
                if (timestamp == host.lastTimestamp) {
                    host.privacyWithdrawn = !accepted;
                    withdrawn = accepted ? null : host.privacyWithdrawnListener;
                }
            }
            if (withdrawn != null) {
                host.mainHandler.post(withdrawn);
            }
            if (accepted) {
                NshAdsManager.grantConsent();
            }
            host.refreshSession(false, false);
        }
        reply.resolve(host.buildPrivacyState());
    }
}
