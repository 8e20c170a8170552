/*
 * Runnable that carries an IoniaManager and two strings, and when run passes first and second, in
 * that order, to one of two methods on the manager.
 */
package unnamed;

public final class StringPairTask implements Runnable {
    public final int mode;
    public final com.tapsdk.tapad.internal.ionia.IoniaManager target;
    public final String first;
    public final String second;

    /**
     * Nothing is checked here, so a null target fails only when run is called.
     */
    public StringPairTask(com.tapsdk.tapad.internal.ionia.IoniaManager target, String first, String second, int mode) {
        this.mode = mode;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Mode 0 (show) dispatches the marker. Every other mode (close) closes its path.
        switch(this.mode) {
            case 0:
                this.target.dispatchMarker(this.first, this.second);
                break;
            default:
                this.target.onClosePath(this.first, this.second);
        }
    }
}
