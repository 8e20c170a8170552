/*
 * Dispatcher condition that holds one boolean and answers allows() by passing that boolean to
 * DeviceInfoUtils.isOaidAllowed.
 */
package unnamed;

public final class SkipSilenceSetter implements com.tapsdk.tapad.internal.runtime.TaskDispatcher.Condition {
    public final boolean skipSilenceEnabled;

    public SkipSilenceSetter(boolean skipSilenceEnabled) {
        this.skipSilenceEnabled = skipSilenceEnabled;
    }

    @Override
    public boolean allows() {
        return com.tapsdk.tapad.internal.runtime.DeviceInfoUtils.isOaidAllowed(skipSilenceEnabled);
    }
}
