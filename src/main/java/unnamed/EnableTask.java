/*
 * Reads the old value, commits the new one, then posts the bridge's listener to the main handler
 * only on a real change, and finally resolves with the rebuilt privacy state.
 */
package unnamed;

import android.content.SharedPreferences;

import com.melritec.nsh.NshHostReply;

/**
 * Saves the page's personalised-recommendation switch (lite.personalized) and replies with the
 * privacy state that carries it; the bridge's listener hears of a change.
 */
public final class EnableTask implements Runnable {
    public final NativeBridge host;
    public final Boolean enabled;
    public final NshHostReply reply;
    public final int kind;

    public EnableTask(NativeBridge host, Boolean enabled, NshHostReply reply, int kind) {
        this.host = host;
        this.enabled = enabled;
        this.reply = reply;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SharedPreferences preferences = (SharedPreferences) host.bridgeConfig.secondary;
        // A missing key counts as enabled, so a first save of false is a change.
        boolean previous = preferences.getBoolean("personalizedEnabled", true);
        // commit is synchronous, so a failed write rejects the reply and skips the listener and
        // resolve.
        if (!preferences.edit().putBoolean("personalizedEnabled", enabled).commit()) {
            reply.reject("\u8bbe\u7f6e\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }
        if (previous != enabled) {
            Runnable listener;
            // Read under stateMonitor but posted outside it.
            synchronized (host.stateMonitor) {
                listener = host.personalizedListener;
            }
            if (listener != null) {
                host.mainHandler.post(listener);
            }
        }
        reply.resolve(host.buildPrivacyState());
    }
}
