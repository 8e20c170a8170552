/*
 * Captures the manager and the marker's key, event key and click type when built, so a queued run
 * can pass them to sendMarkerValue on whichever thread runs it; run does this for every kind.
 */
package unnamed;

import com.tapsdk.tapad.internal.ionia.IoniaManager;

/** Sends a click marker's value to the security module off the caller's thread. */
public final class MarkerTask implements Runnable {
    public final IoniaManager manager;
    public final String markerKey;
    public final String eventKey;
    public final int clickType;
    public final int kind;

    public MarkerTask(IoniaManager manager, String markerKey, String eventKey, int clickType, int kind) {
        this.manager = manager;
        this.markerKey = markerKey;
        this.eventKey = eventKey;
        this.clickType = clickType;
        this.kind = kind;
    }

    @Override
    public void run() {
        manager.sendMarkerValue(markerKey, eventKey, clickType);
    }
}
