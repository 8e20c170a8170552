package unnamed;

/**
 * Starts the bridge's TapDB reporter on the host pool, where its consent and device-id lookups
 * may block: kind 0 once the page's handlers are registered, kind 2 on each foreground change,
 * which first opens a new reporter session so the OAID may be fetched again. Without a reporter
 * (TapDB off) there is nothing to do.
 */
public final class OaidFetch implements Runnable {
    public final NativeBridge bridge;
    public final int kind;

    public OaidFetch(NativeBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TapDbReporter reporter = bridge.analyticsBridge;
        if (reporter == null || bridge.isDisposed()) {
            return;
        }
        if (kind == 2) {
            reporter.renewSession();
        }
        reporter.dispatchEvent(new TlsProtocolUiProvider(0));
    }
}
