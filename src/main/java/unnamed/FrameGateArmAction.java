/*
 * Arms a frame gate kept in EventBus's shared static fields. If the gate is already armed and
 * force is not set, it only logs. Otherwise it starts a new generation, records the reason, and
 * stamps each listener host with that generation and with baselines taken from its document id,
 * the shared SequenceCounter and its drawn value. It then reschedules the dispatch tick on the
 * main handler for 400 ms later.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class FrameGateArmAction implements Function0 {
    public final boolean force;
    public final String reason;

    public FrameGateArmAction(boolean force, String reason) {
        this.force = force;
        this.reason = reason;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        GameTaskRunnable tick = EventBus.dispatchTask;
        Handler handler = EventBus.mainHandler;
        boolean armed = EventBus.ready;
        String str = this.reason;
        // Re-arming while armed is ignored unless force is set; the log shows the generation that
        // stays current.
        if (armed && !this.force) {
            Log.i("NshGame", "frame_gate:armed_ignored:gen=" + EventBus.pendingCount + ",reason=" + str);
            return Unit.INSTANCE;
        }
        // Each arm bumps the generation, for example from 3 to 4, and every host below is stamped
        // with the new value.
        EventBus.pendingCount++;
        EventBus.nextId = 0;
        EventBus.pendingText = str;
        EventBus.ready = true;
        // Removing any queued tick before posting again leaves a single pending tick, timed from
        // this arm.
        handler.removeCallbacks(tick);
        int gen = EventBus.pendingCount;
        ArrayList hosts = EventBus.snapshotListeners();
        int size = hosts.size();
        int index = 0;
        while (index < size) {
            GameWebViewImpl host = (GameWebViewImpl) hosts.get(index);
            index++;
            host.generation = gen;
            host.active = true;
            host.handled = false;
            host.reason = str;
            // Each host records the current document id, bridge counter and drawn value as its
            // baselines for this generation.
            host.lastDocumentId = host.documentId;
            host.minBridgeTicks = SequenceCounter.counter.get();
            host.minDrawn = host.drawn;
        }
        Log.i("NshGame", "frame_gate:armed:gen=" + gen + ",reason=" + str + ",hosts=" + hosts.size() + ",window_ms=12000,tick_ms=400");
        handler.postDelayed(tick, 400L);
        return Unit.INSTANCE;
    }
}
