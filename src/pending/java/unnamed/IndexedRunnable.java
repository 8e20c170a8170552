package unnamed;

import java.util.HashMap;

/**
 * The glass tab bar's posted tasks, by kind: 0 fires the pending long press, 1 and 2 record the
 * backdrop again (the scheduled and the late sample), 3 asks the next frame to prewarm the idle
 * shader thumb.
 */
public final class IndexedRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public IndexedRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        ContextBridge bar = (ContextBridge) owner;
        switch (kind) {
            case 0: {
                int index = bar.pendingLongPressIndex;
                bar.pendingLongPressIndex = -1;
                // A finger lifted or moved off the tab cancelled the press before the timeout.
                if (index < 0 || !bar.pressActive) {
                    return;
                }
                // The release that follows then keeps the selection and emits no "select".
                bar.longPressFired = true;
                TabLongPressListener listener = bar.longPressListener;
                if (listener != null) {
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("index", index);
                    ((NshTabBarAdapter) listener).componentContext.emit("longpress", event);
                }
                return;
            }
            case 1:
            case 2:
                if (bar.samplingEnabled) {
                    bar.needsRecord = true;
                    bar.invalidate();
                }
                return;
            default:
                bar.isSettlePosted = false;
                bar.pendingGlassDraw = true;
                bar.invalidate();
        }
    }
}
