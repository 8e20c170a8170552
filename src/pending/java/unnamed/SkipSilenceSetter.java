package unnamed;

public final class SkipSilenceSetter implements Parser, com.tapsdk.tapad.internal.runtime.TaskDispatcher.Condition {
    public final boolean skipSilenceEnabled;

    public SkipSilenceSetter(boolean skipSilenceEnabled) {
        this.skipSilenceEnabled = skipSilenceEnabled;
    }

    @Override
    public boolean allows() {
        return com.tapsdk.tapad.internal.runtime.DeviceInfo2.isOaidAllowed(skipSilenceEnabled);
    }

    /**
     * obj must be a SkipSilenceListener, or this throws ClassCastException. It always reports the
     * value fixed at construction.
     */
    @Override
    public void invoke(Object obj) {
        ((SkipSilenceListener) obj).onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }
}
