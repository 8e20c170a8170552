/*
 * Reports whether the consent version in the given NshConfig has been accepted, as answered by the
 * checker. It answers false when the config or the checker is null.
 */
package unnamed;

import com.taptap.lite.host.AbnormalExitCollector;

import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

public final class ReadyCondition implements BooleanSupplier {
    public final NshConfig state;
    public final HostBridge2 checker;

    public ReadyCondition(HostBridge2 checker, NshConfig scope) {
        this.state = scope;
        this.checker = checker;
    }

    @Override
    public final boolean getAsBoolean() {
        ScheduledExecutorService executor = AbnormalExitCollector.EXECUTOR;
        NshConfig scope = this.state;
        if (scope != null) {
            HostBridge2 checker = this.checker;
            if (checker != null) {
                try {
                    return checker.isConsentAccepted(scope.consentVersion);
                } catch (RuntimeException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
