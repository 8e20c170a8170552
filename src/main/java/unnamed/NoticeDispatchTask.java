/*
 * Defers one onNoticeReady call on the settlement so it can be posted as a Runnable. The attempt,
 * notice and fields are passed on exactly as they were given to the constructor.
 */
package unnamed;

import com.tapsdk.tapad.group.ProviderAttempt;
import com.tapsdk.tapad.group.ProviderSettlement;

import java.util.Map;

/** A settled attempt's notice, handed on to its network by the settlement (on the main thread). */
public final class NoticeDispatchTask implements Runnable {
    public final ProviderSettlement settlement;
    public final ProviderAttempt attempt;
    public final Map<String, Object> notice;
    public final Map<String, Object> fields;
    public final int kind;

    public NoticeDispatchTask(ProviderSettlement settlement, ProviderAttempt attempt, Map<String, Object> notice,
            Map<String, Object> fields, int kind) {
        this.settlement = settlement;
        this.attempt = attempt;
        this.notice = notice;
        this.fields = fields;
        this.kind = kind;
    }

    @Override
    public void run() {
        // kind is stored but not read here; every instance makes the same call.
        settlement.onNoticeReady(attempt, notice, fields);
    }
}
