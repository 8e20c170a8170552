/*
 * Defers the static ProviderSettlement.sendNotice call for one attempt and notice until this
 * Runnable is run. kind is held but not consulted by run.
 */
package unnamed;

import com.tapsdk.tapad.group.ProviderAttempt;
import com.tapsdk.tapad.group.ProviderSettlement;

import java.util.Map;

/** Gives the attempt's network its notice (run inside the notice trace's capture). */
public final class NoticeForwardTask implements Runnable {
    public final int kind;
    public final ProviderAttempt attempt;
    public final Map<String, Object> notice;

    public NoticeForwardTask(int kind, ProviderAttempt attempt, Map<String, Object> notice) {
        this.kind = kind;
        this.attempt = attempt;
        this.notice = notice;
    }

    @Override
    public void run() {
        ProviderSettlement.sendNotice(attempt, notice);
    }
}
