/*
 * Counts, per miniapp and session, how many trackers currently have a foreground ad shown, using a
 * static map shared by all instances. show adds this tracker's count once and logs
 * "foreground_ad_shown" when the key goes from 0 to 1. hide removes it and logs
 * "foreground_ad_hidden" when the count returns to 0. For example, two trackers for the same key
 * that both show and then both hide log one shown and one hidden event.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;

public final class ForegroundAdTracker {
    /**
     * Keyed by GameSessionKey; a key is present only while its count is at least 1.
     */
    public static final LinkedHashMap activeCounts = new LinkedHashMap();

    public final AdData config;
    public GameSessionKey activeKey;
    public final Context context;

    public ForegroundAdTracker(Context context, AdData config) {
        this.context = context;
        this.config = config;
    }

    public final void hide() {
        GameSessionKey key = this.activeKey;
        if (key == null) {
            return;
        }
        this.activeKey = null;
        LinkedHashMap counts = activeCounts;
        Integer initialValue = 1;
        int remaining = ((Number) counts.getOrDefault(key, initialValue)).intValue() - 1;
        if (remaining == 0) {
            counts.remove(key);
            logEvent("foreground_ad_hidden", key);
        } else {
            counts.put(key, Integer.valueOf(remaining));
        }
    }

    /**
     * Reporting failures are logged (ContextFactory.reportException) and never thrown to the caller.
     */
    public final void logEvent(String event, GameSessionKey key) {
        try {
            HostBridge.reportPageEvent(this.context, event, key.miniappId, key.sessionId, "");
        } catch (Throwable error) {
            ContextFactory.reportException(error);
        }
    }

    public final void show() {
        AdData adData = this.config;
        String sessionId = adData.sessionId;
        String miniappId = adData.miniappId;

        // A tracker counts at most once: a second show before hide is ignored, as are blank ids
        // and an invalid config.
        if (this.activeKey != null || miniappId.length() == 0 || sessionId.length() == 0 || !adData.isValid()) {
            return;
        }

        GameSessionKey key = new GameSessionKey(miniappId, sessionId);
        this.activeKey = key;

        LinkedHashMap counts = activeCounts;
        Integer initialValue = 0;
        int current = ((Number) counts.getOrDefault(key, initialValue)).intValue();
        counts.put(key, Integer.valueOf(current + 1));

        if (current == 0) {
            logEvent("foreground_ad_shown", key);
        }
    }
}
