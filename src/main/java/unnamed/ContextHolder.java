package unnamed;

/**
 * The bridge a TapDB reporter reads its device id through (source), handed over when the bridge
 * builds the reporter.
 */
public final class ContextHolder {
    public final NativeBridge source;

    public ContextHolder(NativeBridge source) {
        this.source = source;
    }
}
