/*
 * Runnable that hands a callback and OAID info to OaidFetchTask, reporting an error for mode 0 and
 * a fetch failure for any other mode.
 */
package unnamed;

public final class OaidTask implements Runnable {
    public final com.tapsdk.tapad.internal.oaid.OaidCallback client;
    public final com.tapsdk.tapad.internal.oaid.OaidInfo handler;
    public final int mode;

    public OaidTask(com.tapsdk.tapad.internal.oaid.OaidCallback client, com.tapsdk.tapad.internal.oaid.OaidInfo handler, int mode) {
        this.mode = mode;
        this.client = client;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Both branches pass the same callback and info pair; only the reporting method
                // differs.
                com.tapsdk.tapad.internal.oaid.OaidFetchTask.reportError(this.client, this.handler);
                return;
            default:
                com.tapsdk.tapad.internal.oaid.OaidFetchTask.reportFetchFailure(this.client, this.handler);
                return;
        }
    }
}
